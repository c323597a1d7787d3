// Stand-in for Flywheel's VisualizationManager: there is no GPU backend here, so no level is visualized.
package dev.engine_room.flywheel.api.visualization;

import net.minecraft.world.level.LevelAccessor;

public final class VisualizationManager {
    private VisualizationManager() {
    }

    /** False: without a GPU backend block entity renderers draw everything. */
    public static boolean supportsVisualization(LevelAccessor level) {
        // Flywheel itself answers true while a backend runs.
        return false;
    }
}
