// Stand-in for Minecraft's WorldBorder: a square limit round the origin.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private final double size = 59_999_968;

    /** Whether the whole block lies inside the border. */
    public boolean isWithinBounds(BlockPos pos) {
        double half = size / 2;
        return pos.getX() >= -half && pos.getX() + 1 <= half && pos.getZ() >= -half && pos.getZ() + 1 <= half;
    }
}
