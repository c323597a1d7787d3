package com.ixtano.client.particle;

import com.ixtano.content.effects.ParticleLayerOrder;
import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Locale;

import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureManager;

/**
 * The mod's own particle render types, one per {@link ParticleLayerOrder}. The instances are
 * created first and arranged by {@link ParticleLayerOrder#inDrawOrder}; each layer then takes the
 * instance at its ordinal.
 */
final class ParticleLayer implements ParticleRenderType {

	/**
	 * There is one instance per ParticleLayerOrder constant. of() indexes this array by ordinal,
	 * so the counts must match.
	 */
	private static final ParticleLayer[] DRAWN = ParticleLayerOrder.inDrawOrder(new ParticleLayer[] {
			new ParticleLayer(), new ParticleLayer(), new ParticleLayer()
	});

	/**
	 * These must stay below DRAWN; static fields initialise in textual order, and of() reads
	 * DRAWN.
	 */
	static final ParticleLayer GAS = of(ParticleLayerOrder.GAS);
	static final ParticleLayer FLAME = of(ParticleLayerOrder.FLAME);
	static final ParticleLayer GLOW = of(ParticleLayerOrder.GLOW);

	private ParticleLayerOrder layer;

	private ParticleLayer() {
	}

	private static ParticleLayer of(ParticleLayerOrder layer) {
		ParticleLayer type = DRAWN[layer.ordinal()];
		// begin() and toString() read this field, so only instances reached through of() can be
		// used.
		type.layer = layer;

		return type;
	}

	@Override
	public BufferBuilder begin(Tesselator tesselator, TextureManager textures) {
		// Whether this layer writes depth is decided by the layer.
		RenderSystem.depthMask(this.layer.writesDepth());

		RenderSystem.setShader(GameRenderer::getParticleShader);
		RenderSystem.setShaderTexture(0, TextureAtlas.LOCATION_PARTICLES);
		RenderSystem.enableBlend();
		// Additive layers add their light onto what is behind them; others blend normally.
		if (this.layer.additive()) {
			// Source times alpha is added onto the destination, so overlapping motes brighten.
			RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
		} else {
			RenderSystem.defaultBlendFunc();
		}

		return tesselator.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.PARTICLE);
	}

	@Override
	public String toString() {
		// For example, the GAS layer is named "create_engines:gas".
		return "create_engines:" + this.layer.name().toLowerCase(Locale.ROOT);
	}
}
