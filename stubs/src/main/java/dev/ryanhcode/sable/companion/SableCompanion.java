// Stand-in for Sable's SableCompanion: where blocks on moving structures really are (no sub-levels exist here).
package dev.ryanhcode.sable.companion;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public interface SableCompanion {
    /** With no sub-levels every point is already in world space and no block is in a plot grid. */
    SableCompanion INSTANCE = new SableCompanion() {
        @Override public Vec3 projectOutOfSubLevel(Level level, Vec3 position) { return position; }
        @Override public boolean isInPlotGrid(Level level, BlockPos pos) { return false; }
    };

    Vec3 projectOutOfSubLevel(Level level, Vec3 position);

    boolean isInPlotGrid(Level level, BlockPos pos);
}
