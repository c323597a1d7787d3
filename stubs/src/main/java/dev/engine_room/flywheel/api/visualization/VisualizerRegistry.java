// Stand-in for Flywheel's VisualizerRegistry: which visual each block entity type gets.
package dev.engine_room.flywheel.api.visualization;

import java.util.IdentityHashMap;
import java.util.Map;

import dev.engine_room.flywheel.lib.visualization.SimpleBlockEntityVisualizer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jetbrains.annotations.Nullable;

public final class VisualizerRegistry {
    private static final Map<BlockEntityType<?>, SimpleBlockEntityVisualizer.Factory<?>> VISUALIZERS = new IdentityHashMap<>();

    private VisualizerRegistry() {
    }

    /**
     * Keeps the factory itself, whereas Flywheel's setVisualizer takes a whole
     * BlockEntityVisualizer.
     */
    public static <T extends BlockEntity> void setVisualizer(BlockEntityType<T> type, SimpleBlockEntityVisualizer.Factory<T> visualizer) {
        VISUALIZERS.put(type, visualizer);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public static <T extends BlockEntity> SimpleBlockEntityVisualizer.Factory<T> getVisualizer(BlockEntityType<T> type) {
        return (SimpleBlockEntityVisualizer.Factory<T>) VISUALIZERS.get(type);
    }
}
