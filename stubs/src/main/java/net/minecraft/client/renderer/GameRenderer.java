// Stand-in for Minecraft's GameRenderer: owns the main camera; shaders are named placeholders.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;

public class GameRenderer {
    private static final ShaderInstance PARTICLE_SHADER = new ShaderInstance("particle");
    private final Camera mainCamera = new Camera();

    public Camera getMainCamera() {
        return mainCamera;
    }

    public static ShaderInstance getParticleShader() {
        return PARTICLE_SHADER;
    }
}
