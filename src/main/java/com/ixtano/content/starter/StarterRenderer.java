/*
 * Create kinetic renderer for the starter: the base class spins the model returned by
 * getRotatedModel at the block entity's shaft speed and axis.
 */
package com.ixtano.content.starter;

import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.state.BlockState;

public class StarterRenderer extends KineticBlockEntityRenderer<StarterBlockEntity> {

	public StarterRenderer(BlockEntityRendererProvider.Context context) {
		super(context);
	}

	/** A half shaft on the side opposite the starter's facing. */
	@Override
	protected SuperByteBuffer getRotatedModel(StarterBlockEntity be, BlockState state) {
		// Only a half shaft is drawn, pointing opposite the starter's facing, so the spinning stub
		// sits on the back side and not on the facing side.
		return CachedBuffers.partialFacing(AllPartialModels.SHAFT_HALF, state,
				state.getValue(StarterBlock.FACING).getOpposite());
	}
}
