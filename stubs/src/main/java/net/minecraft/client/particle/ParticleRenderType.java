// Stand-in for Minecraft's ParticleRenderType: how a group of particles begins its buffer; GL state is a no-op here.
package net.minecraft.client.particle;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.texture.TextureManager;

import org.jetbrains.annotations.Nullable;

public interface ParticleRenderType {
    /**
     * Minecraft also has terrain, lit and custom types.
     */
    ParticleRenderType PARTICLE_SHEET_OPAQUE = sheet("PARTICLE_SHEET_OPAQUE", false);
    ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = sheet("PARTICLE_SHEET_TRANSLUCENT", true);
    ParticleRenderType NO_RENDER = new ParticleRenderType() {
        @Override
        public BufferBuilder begin(Tesselator tesselator, TextureManager textureManager) {
            return null;
        }

        @Override
        public String toString() {
            return "NO_RENDER";
        }
    };

    @Nullable
    BufferBuilder begin(Tesselator tesselator, TextureManager textureManager);

    private static ParticleRenderType sheet(String name, boolean translucent) {
        return new ParticleRenderType() {
            @Override
            public BufferBuilder begin(Tesselator tesselator, TextureManager textureManager) {
                // No texture or shader is bound here; Minecraft's sheets bind the particle atlas
                // first.
                RenderSystem.depthMask(true);
                if (translucent) {
                    RenderSystem.enableBlend();
                    RenderSystem.defaultBlendFunc();
                }
                return tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
            }

            @Override
            public String toString() {
                return name;
            }
        };
    }
}
