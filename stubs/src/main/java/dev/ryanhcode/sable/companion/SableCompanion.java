// Stand-in for Sable's SableCompanion: where blocks on moving structures really are. A sub-level here is a box of the
// level (its plot) carried at an offset into the world; with none, every point is already in world space.
package dev.ryanhcode.sable.companion;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public interface SableCompanion {
    /** One moving structure: the blocks from min to max (inclusive), seen in the world moved by offset. */
    record SubLevel(BlockPos min, BlockPos max, Vec3 offset) {
        boolean holds(Vec3 p) {
            return p.x >= min.getX() && p.x < max.getX() + 1 && p.y >= min.getY() && p.y < max.getY() + 1
                    && p.z >= min.getZ() && p.z < max.getZ() + 1;
        }
    }

    /** The sub-levels of the game (the host adds them). */
    List<SubLevel> SUB_LEVELS = new CopyOnWriteArrayList<>();

    SableCompanion INSTANCE = new SableCompanion() {
        @Override
        public Vec3 projectOutOfSubLevel(Level level, Vec3 position) {
            for (SubLevel sub : SUB_LEVELS) if (sub.holds(position)) return position.add(sub.offset());
            return position;
        }

        @Override
        public boolean isInPlotGrid(Level level, BlockPos pos) {
            for (SubLevel sub : SUB_LEVELS) if (sub.holds(Vec3.atCenterOf(pos))) return true;
            return false;
        }
    };

    Vec3 projectOutOfSubLevel(Level level, Vec3 position);

    boolean isInPlotGrid(Level level, BlockPos pos);
}
