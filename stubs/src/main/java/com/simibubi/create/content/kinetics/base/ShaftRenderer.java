// Stand-in for Create's ShaftRenderer: draws the shaft model turning along the block's axis.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.AllPartialModels;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.state.BlockState;

public class ShaftRenderer extends KineticBlockEntityRenderer<KineticBlockEntity> {

    public ShaftRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected SuperByteBuffer getRotatedModel(KineticBlockEntity be, BlockState state) {
        return CachedBuffers.partial(AllPartialModels.SHAFT, state);
    }
}
