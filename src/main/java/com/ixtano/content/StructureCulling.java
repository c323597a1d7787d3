package com.ixtano.content;

import com.ixtano.compat.sable.SableCompat;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.FrustumIntersection;

/**
 * Visibility decisions for structure-body pieces. A piece riding a Sable structure is always
 * drawn; anywhere else the plot's own visibility decides.
 */
public final class StructureCulling {
    /** Sphere radius, in blocks, around the piece's world position. */
    private static final float RADIUS = 1.2f;

    private StructureCulling() {
    }

    /** True on a Sable structure, otherwise {@code plotVisible}. */
    public static boolean visible(Level level, BlockPos pos, FrustumIntersection frustum,
            boolean plotVisible) {
        return visible(level, pos, Vec3i.ZERO, frustum, plotVisible);
    }

    public static boolean visible(Level level, BlockPos pos, Vec3i renderOrigin,
            FrustumIntersection frustum, boolean plotVisible) {
        // A null level skips the Sable check and falls through to the plot's answer.
        if (level != null && SableCompat.onStructure(level, pos))
            return true;
        return plotVisible;
    }

    /** Tests a sphere around {@code world}, relative to {@code renderOrigin}, against the frustum. */
    public static boolean inView(Vec3 world, Vec3i renderOrigin, FrustumIntersection frustum) {
        // Subtracting the origin in double before the float cast keeps precision for positions far
        // from zero.
        return frustum.testSphere(
                (float) (world.x - renderOrigin.getX()),
                (float) (world.y - renderOrigin.getY()),
                (float) (world.z - renderOrigin.getZ()),
                RADIUS);
    }
}
