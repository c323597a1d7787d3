// Stand-in for Ponder's PonderElement: anything a scene shows.
package net.createmod.ponder.api.element;

public interface PonderElement {
}
