/*
 * Debug logging for the cylinder animation, gated by a JVM system property read once when the
 * class loads. frame logs one line per call with positions, render time, speed and visibility, and
 * reports moved when the pose differs from last by equals. camera logs the viewer's position and
 * look vector. Neither method checks ENABLED itself, so the gate lies with the callers.
 */
package com.ixtano.content;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs what the cylinder animation sees each frame, for chasing animation faults. Off unless the
 * {@code create_engines.animationDiagnostic} system property is set.
 */
public final class AnimationDiagnostic {
    /**
     * Boolean.getBoolean is true only when the property's text is true, in any case; setting the
     * property after class load has no effect.
     */
    public static final boolean ENABLED = Boolean.getBoolean("create_engines.animationDiagnostic");

    private static final Logger LOGGER = LoggerFactory.getLogger("IxtaNo");

    private AnimationDiagnostic() {}

    public static void frame(Level level, BlockPos pos, BlockPos visualPos, boolean plotVisible, boolean structureVisible,
            float renderTime, double speed, double shaft, EnginePoses.CylinderPose now, EnginePoses.CylinderPose last) {
        LOGGER.info("[animation diagnostic] cylinder {} (visual {}) t={} speed={} shaft={} plot={} structure={} moved={}",
                pos, visualPos, renderTime, speed, shaft, plotVisible, structureVisible, !now.equals(last));
    }

    public static void camera(Vec3 position, Vector3f look) {
        LOGGER.info("[animation diagnostic] camera at {} looking {}", position, look);
    }
}
