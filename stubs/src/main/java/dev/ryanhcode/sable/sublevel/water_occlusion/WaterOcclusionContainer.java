// Stand-in for Sable's WaterOcclusionContainer: the spaces a level's moving hulls keep dry.
package dev.ryanhcode.sable.sublevel.water_occlusion;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class WaterOcclusionContainer<T> {
    private static final Map<Level, WaterOcclusionContainer<?>> CONTAINERS = new WeakHashMap<>();

    private final Predicate<Vec3> occluded;

    public WaterOcclusionContainer(Predicate<Vec3> occluded) {
        this.occluded = occluded;
    }

    /** The level's container, or null when nothing in it keeps water out. */
    public static synchronized WaterOcclusionContainer<?> getContainer(Level level) {
        return CONTAINERS.get(level);
    }

    public static synchronized void setContainer(Level level, WaterOcclusionContainer<?> container) {
        CONTAINERS.put(level, container);
    }

    public boolean isOccluded(Vec3 point) {
        return occluded.test(point);
    }
}
