// Stand-in for Sable's DimensionPhysicsData: the air pressure of a dimension at a world position, 1.0 at sea level,
// falling with height (one barometric curve for every dimension here).
package dev.ryanhcode.sable.physics.config.dimension_physics;

import net.minecraft.world.level.Level;

import org.joml.Vector3dc;

public final class DimensionPhysicsData {
    /** The height of the sea, where the air pressure is 1.0. */
    private static final double SEA_LEVEL = 63;
    /** Blocks of climb over which the pressure falls by a factor of e. */
    private static final double SCALE_HEIGHT = 500;

    private DimensionPhysicsData() {
    }

    /** The air pressure at the world position, relative to sea level. */
    public static double getAirPressure(Level level, Vector3dc position) {
        return Math.exp(-(position.y() - SEA_LEVEL) / SCALE_HEIGHT);
    }
}
