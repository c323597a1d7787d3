/*
 * Draws the rain cap's flap partial model each frame. It asks RainCaps for the opening angle at
 * this position and the fractional game time. It then builds one matrix that turns the model onto
 * the block's facing and swings the flap about the fixed hinge. That matrix is applied to both the
 * pose and the normal of the pose stack before the flap is drawn as cutout.
 */
package com.ixtano.content.raincap;

import com.ixtano.client.RainCaps;
import com.ixtano.content.WallSheetJoins;
import com.ixtano.registry.CEPartialModels;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;

import net.createmod.catnip.render.CachedBuffers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/** Draws a rain cap's flap, hinged open as far as the exhaust pulses last lifted it. */
public class RainCapRenderer extends SafeBlockEntityRenderer<RainCapBlockEntity> {
    /** The hinge, in model space: the back edge of the flap's top. */
    private static final float HINGE_Y = 3 / 16f, HINGE_Z = 12.5f / 16f;

    /**
     * The context is not needed, and nothing is kept from it.
     */
    public RainCapRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    protected void renderSafe(RainCapBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffer,
            int light, int overlay) {
        BlockState state = be.getBlockState();
        // A state whose block is no longer a RainCapBlock has no FACING to read. An entity with no
        // level has no game time. In both cases nothing is drawn.
        if (!(state.getBlock() instanceof RainCapBlock) || be.getLevel() == null) return;
        Direction facing = state.getValue(RainCapBlock.FACING);
        // Adding partialTicks to the game time gives a fractional tick, so the angle moves
        // smoothly between ticks.
        float degrees = RainCaps.degrees(be.getBlockPos(), be.getLevel().getGameTime() + partialTicks);
        // Model space faces +Y; stand it on the cap's face, then swing the flap about its hinge.
        Matrix4f pose = new Matrix4f().translate(0.5f, 0.5f, 0.5f)
                .rotateY((float) -Math.toRadians(WallSheetJoins.turnY(facing)))
                .rotateX((float) -Math.toRadians(WallSheetJoins.turnX(facing)))
                .translate(-0.5f, -0.5f, -0.5f)
                .translate(0, HINGE_Y, HINGE_Z)
                .rotateX((float) -Math.toRadians(degrees))
                .translate(0, -HINGE_Y, -HINGE_Z);
        ms.pushPose();
        ms.last().pose().mul(pose);
        // The normal matrix comes from the same transform, so the flap's lighting follows its
        // rotation.
        ms.last().normal().mul(new Matrix3f(pose).normal());
        CachedBuffers.partial(CEPartialModels.RAIN_CAP_FLAP, state)
                .light(light)
                .renderInto(ms, buffer.getBuffer(RenderType.cutout()));
        // Popping restores the stack for whatever is rendered next.
        ms.popPose();
    }
}
