// Stand-in for Ponder's SceneBuilder: what a storyboard calls to build its scene.
package net.createmod.ponder.api.scene;

import java.util.function.Consumer;

import net.createmod.ponder.foundation.PonderScene;

public interface SceneBuilder {
    OverlayInstructions overlay();

    WorldInstructions world();

    EffectInstructions effects();

    /** The scene this builder records into. */
    PonderScene getScene();

    void title(String sceneId, String title);

    void configureBasePlate(int xOffset, int zOffset, int basePlateSize);

    void scaleSceneView(float factor);

    void setSceneOffsetY(float yOffset);

    void idle(int ticks);

    void markAsFinished();

    void addInstruction(Consumer<PonderScene> callback);
}
