// Stand-in for Create's SplitShaftRenderer: a half shaft per shaft face, each turned at its face's ratio.
package com.simibubi.create.content.kinetics.transmission;

import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public class SplitShaftRenderer extends KineticBlockEntityRenderer<SplitShaftBlockEntity> {

    public SplitShaftRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected void renderSafe(SplitShaftBlockEntity be, float partialTicks, PoseStack ms, MultiBufferSource buffer, int light,
            int overlay) {
        BlockState state = be.getBlockState();
        if (!(state.getBlock() instanceof IRotate rotate))
            return;
        for (Direction face : Direction.values()) {
            if (!rotate.hasShaftTowards(be.getLevel(), be.getBlockPos(), state, face))
                continue;
            float modifier = be.hasSource() ? be.getRotationSpeedModifier(face) : 1;
            // The whole angle, position offset included, is scaled by the ratio here, whereas
            // Create scales only the time-based angle and adds the offset after.
            float angle = getAngleForBe(be, be.getBlockPos(), face.getAxis()) * modifier;
            SuperByteBuffer half = CachedBuffers.partialFacing(AllPartialModels.SHAFT_HALF, state, face);
            kineticRotationTransform(half, be, face.getAxis(), angle, light).renderInto(ms, buffer.getBuffer(RenderType.solid()));
        }
    }
}
