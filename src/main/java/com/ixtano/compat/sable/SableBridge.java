package com.ixtano.compat.sable;

import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.sublevel.water_occlusion.WaterOcclusionContainer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The contact with Sable's own API. Everything through here is reached only
 * once {@link SableCompat#installed} has proved Sable is installed, so if its
 * jar is gone from the modpack there is no class here, anywhere, to resolve.
 */
final class SableBridge {
    private SableBridge() {
    }

    /**
     * Maps a point on a moving structure into world coordinates. Whatever Sable throws goes up to
     * the caller, which catches it and turns the bridge off.
     */
    static Vec3 project(Level level, Vec3 position) {
        return SableCompanion.INSTANCE.projectOutOfSubLevel(level, position);
    }

    /**
     * True when the block lies in Sable's plot grid. Any exception goes up to the caller.
     */
    static boolean inPlot(Level level, BlockPos pos) {
        return SableCompanion.INSTANCE.isInPlotGrid(level, pos);
    }

    /** True when Sable keeps water out of this point; false without an occlusion container. */
    static boolean occluded(Level level, Vec3 at) {
        WaterOcclusionContainer<?> container = WaterOcclusionContainer.getContainer(level);
        return container != null && container.isOccluded(at);
    }
}
