// Stand-in for Flywheel's VisualizationContext: where a visual gets its instancers.
package dev.engine_room.flywheel.api.visualization;

import dev.engine_room.flywheel.api.instance.InstancerProvider;
import net.minecraft.core.Vec3i;

public interface VisualizationContext {
    InstancerProvider instancerProvider();

    /** The origin instances are placed relative to. */
    Vec3i renderOrigin();
}
