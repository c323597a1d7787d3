// Stand-in for Minecraft's BooleanOp: the joins the stand-in Shapes performs.
package net.minecraft.world.phys.shapes;

/**
 * Only four of the game's sixteen operations.
 */
public enum BooleanOp { OR, AND, ONLY_FIRST, ONLY_SECOND }
