// Stand-in for Flywheel's DynamicVisual: a visual posed again every frame.
package dev.engine_room.flywheel.api.visual;

import org.joml.FrustumIntersection;

public interface DynamicVisual extends Visual {

    /** What a frame gives the visual. */
    interface Context {
        FrustumIntersection frustum();

        float partialTick();
    }
}
