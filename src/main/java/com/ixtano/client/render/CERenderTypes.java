package com.ixtano.client.render;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.OptionalDouble;

import net.minecraft.client.renderer.RenderType;

/**
 * Position-colour render types for the chamber gas: an additive glow and a translucent haze,
 * both without face culling and without depth writes; and lines that show through blocks.
 */
public final class CERenderTypes extends RenderType {

    /** Additive blend, no culling, colour writes only. */
    private static final RenderType.CompositeState GLOW_STATE = RenderType.CompositeState.builder()
            .setShaderState(RenderType.POSITION_COLOR_SHADER)
            .setTransparencyState(RenderType.LIGHTNING_TRANSPARENCY)
            .setCullState(RenderType.NO_CULL)
            .setWriteMaskState(RenderType.COLOR_WRITE)
            .createCompositeState(false);

    /** Translucent blend, no culling, colour writes only. */
    private static final RenderType.CompositeState HAZE_STATE = RenderType.CompositeState.builder()
            .setShaderState(RenderType.POSITION_COLOR_SHADER)
            .setTransparencyState(RenderType.TRANSLUCENT_TRANSPARENCY)
            .setCullState(RenderType.NO_CULL)
            .setWriteMaskState(RenderType.COLOR_WRITE)
            .createCompositeState(false);

    /** The chamber gas glow -- additive. */
    public static final RenderType GAS_GLOW = RenderType.create("create_engines_gas_glow",
            DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 1536, false, false,
            GLOW_STATE);

    /** The chamber gas haze -- plain translucent. */
    public static final RenderType GAS_HAZE = RenderType.create("create_engines_gas_haze",
            DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 1536, false, false,
            HAZE_STATE);

    /** Lines as the plain lines type draws them, but without the depth test, so blocks never hide them. */
    public static final RenderType LINES_THROUGH_WALLS = RenderType.create("create_engines_lines_through_walls",
            DefaultVertexFormat.POSITION_COLOR_NORMAL, VertexFormat.Mode.LINES, 1536, false, false,
            RenderType.CompositeState.builder()
                    .setShaderState(RenderType.RENDERTYPE_LINES_SHADER)
                    .setLineState(new RenderType.LineStateShard(OptionalDouble.empty()))
                    .setTransparencyState(RenderType.TRANSLUCENT_TRANSPARENCY)
                    .setCullState(RenderType.NO_CULL)
                    .setDepthTestState(RenderType.NO_DEPTH_TEST)
                    .createCompositeState(false));

    /**
     * The arguments only satisfy RenderType's constructor. No instance exists to use them.
     */
    private CERenderTypes() {
        // Never instantiated; extending RenderType only grants access to its states and factory.
        super("", DefaultVertexFormat.POSITION_COLOR, VertexFormat.Mode.QUADS, 0, false, false, () -> {
        }, () -> {
        });
    }
}
