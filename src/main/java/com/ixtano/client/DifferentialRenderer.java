/*
 * Draws a differential's input shaft stub and both output stubs, each turned by Create's kinetic
 * transform, then hands their angles to DifferentialGears to draw the gear train between them.
 * Angles are worked out face by face and stored by direction ordinal, so the gear train sees the
 * same angles as the stubs.
 */
package com.ixtano.client;

import com.ixtano.content.differential.DifferentialBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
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

/**
 * Renders a differential: a half-shaft stub on the input face and on both output faces, turned the way
 * Create turns kinetic shafts, and the gear train of {@code DifferentialGears} driven by those shafts'
 * angles.
 */
public class DifferentialRenderer extends SafeBlockEntityRenderer<DifferentialBlockEntity> {

    public DifferentialRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    protected void renderSafe(DifferentialBlockEntity be, float partialTicks, PoseStack ms,
            MultiBufferSource buffer, int light, int overlay) {
        BlockState state = be.getBlockState();
        BlockPos pos = be.getBlockPos();
        float time = AnimationTickHolder.getRenderTime(be.getLevel());
        Direction input = be.input();
        Direction.Axis outputAxis = be.outputs();
        VertexConsumer solid = buffer.getBuffer(RenderType.solid());

        // Indexed by Direction ordinal; faces skipped below keep 0, and only the input and the two
        // output entries are read.
        float[] angle = new float[Direction.values().length];
        for (Direction facing : Direction.values()) {
            // Only the input face and the two faces on the output axis get a stub.
            if (facing != input && facing.getAxis() != outputAxis) {
                continue;
            }
            Direction.Axis axis = facing.getAxis();
            float offset = KineticBlockEntityRenderer.getRotationOffsetForPosition(be, pos, axis);
            // Degrees: for example, time 100 and speed 32 give 100 × 32 × 3 / 10 = 960, wrapped to
            // 240.
            float value = time * be.getSpeed() * 3f / 10 % 360;
            // Without a source no per-face modifier applies, so each stub turns at the block's own
            // speed.
            float modifier = be.hasSource() ? be.getRotationSpeedModifier(facing) : 1;
            // The modifier scales the angle and the position offset is added before converting to
            // radians, e.g. 240° with modifier 1 and offset 0 gives about 4.19.
            value = ((value * modifier + offset) / 180f) * (float) Math.PI;
            angle[facing.ordinal()] = value;

            SuperByteBuffer buf = CachedBuffers.partialFacing(AllPartialModels.SHAFT_HALF, state, facing);
            // Each stub runs from the block face inward only as far as the gear train.
            DifferentialGears.trim(buf, facing, 8 - (facing == input ? 3.4f : 6.4f), 8, 1);
            KineticBlockEntityRenderer.kineticRotationTransform(buf, be, axis, value, light);
            buf.renderInto(ms, solid);
        }

        DifferentialGears gears = new DifferentialGears(ms, solid, state, light, outputAxis, input);
        // The negative-side output is the left one, matching draw's -U argument; the positive side
        // is +U.
        float left = angle[Direction.get(Direction.AxisDirection.NEGATIVE, outputAxis).ordinal()];
        float right = angle[Direction.get(Direction.AxisDirection.POSITIVE, outputAxis).ordinal()];
        gears.draw(left, right, angle[input.ordinal()]);
    }
}
