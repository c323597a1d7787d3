// Stand-in for Create's NumericSingleLineDisplaySource: a single line holding a number.
package com.simibubi.create.content.redstone.displayLink.source;

public abstract class NumericSingleLineDisplaySource extends SingleLineDisplaySource {
}
