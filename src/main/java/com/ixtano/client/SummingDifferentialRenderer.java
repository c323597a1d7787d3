/*
 * Draws the summing differential's moving parts each frame: an output shaft half on the output
 * axis, a shaft stub on each side of the input axis that has a plain input, and the gear set
 * between them. The output turns at the block's own speed, each stub at its side's speed, and the
 * gears receive both side angles plus the output angle. Time comes from the animation render
 * clock, so all parts stay in step across blocks.
 */
package com.ixtano.client;

import com.ixtano.content.differential.SummingDifferentialBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;
import com.simibubi.create.foundation.blockEntity.renderer.SafeBlockEntityRenderer;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class SummingDifferentialRenderer extends SafeBlockEntityRenderer<SummingDifferentialBlockEntity> {
    /**
     * The context is not used; nothing is cached here.
     */
    public SummingDifferentialRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    protected void renderSafe(SummingDifferentialBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light, int overlay) {
        BlockState state = be.getBlockState();
        BlockPos pos = be.getBlockPos();
        float time = AnimationTickHolder.getRenderTime(be.getLevel());
        Direction output = be.output();
        Direction.Axis shaft = output.getAxis();

        float offset = KineticBlockEntityRenderer.getRotationOffsetForPosition(be, pos, shaft);
        // Degrees are time × speed × 0.3, wrapped to 360, plus the position offset, then converted
        // to radians. Example: time 100, speed 32 gives 960, wrapped to 240, which with offset 0
        // is about 4.19 radians. The offset is added after wrapping, so the result can exceed 2π.
        float angle = (time * be.getSpeed() * 3.0F / 10.0F % 360.0F + offset) / 180.0F * 3.1415927F;
        // Output shaft half, trimmed and turned at the block's own speed.
        SuperByteBuffer shaftHalf = CachedBuffers.partialFacing(AllPartialModels.SHAFT_HALF, state, output);
        DifferentialGears.trim(shaftHalf, output, 4.6F, 8.0F, 1.0F);
        KineticBlockEntityRenderer.kineticRotationTransform(shaftHalf, be, shaft, angle, light);
        shaftHalf.renderInto(ms, buffer.getBuffer(RenderType.solid()));

        Direction.Axis inPlane = be.inputs();
        for (Direction.AxisDirection sign : Direction.AxisDirection.values()) {
            // Sides without a plain input get no stub, though the gears below still use both side
            // speeds.
            if (!be.hasPlainInput(sign)) {
                continue;
            }
            Direction side = Direction.get(sign, inPlane);
            // turn carries no position offset, so the offset is converted from degrees to radians
            // here and added separately.
            float sideAngle = turn(time, be.sideSpeed(sign))
                    + KineticBlockEntityRenderer.getRotationOffsetForPosition(be, pos, inPlane) / 180.0F * 3.1415927F;
            SuperByteBuffer stub = CachedBuffers.partialFacing(AllPartialModels.SHAFT_HALF, state, side);
            DifferentialGears.trim(stub, side, 4.6F, 8.0F, 1.0F);
            KineticBlockEntityRenderer.kineticRotationTransform(stub, be, inPlane, sideAngle, light);
            stub.renderInto(ms, buffer.getBuffer(RenderType.solid()));
        }

        // Gears driven by both side speeds and the output angle.
        new DifferentialGears(ms, buffer.getBuffer(RenderType.solid()), state, light, inPlane, output)
                .draw(turn(time, be.sideSpeed(Direction.AxisDirection.NEGATIVE)),
                      turn(time, be.sideSpeed(Direction.AxisDirection.POSITIVE)), angle);
    }

    /**
     * Same formula as the output angle minus the offset. Java's % keeps the sign, so speed −16 at
     * time 50 gives −240 degrees, about −4.19 radians.
     */
    private static float turn(float time, float speed) {
        return (float) Math.toRadians(time * speed * 3.0F / 10.0F % 360);
    }
}
