// Stand-in for DataFixerUpper's Type: only the type is named (block entity types pass null; nothing is upgraded here).
package com.mojang.datafixers.types;

/**
 * Has no members here, unlike DataFixerUpper's Type, which declares many abstract and default
 * methods.
 */
public abstract class Type<A> {
}
