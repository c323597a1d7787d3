/*
 * Draws the alternator as a plain shaft model on the non-instanced rendering path. The model is
 * picked by the block entity's rotation axis, and the inherited kinetic renderer turns it to
 * follow the shaft's speed.
 */
package com.ixtano.content.alternator;

import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.world.level.block.state.BlockState;

/** Rotates the shaft model to match the shaft's spin. */
public class AlternatorRenderer extends KineticBlockEntityRenderer<AlternatorBlockEntity> {

    public AlternatorRenderer(BlockEntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected SuperByteBuffer getRotatedModel(AlternatorBlockEntity be, BlockState state) {
        // The shaft block model is fetched from the shared buffer cache, so no alternator-specific
        // model is built here.
        return CachedBuffers.block(shaft(getRotationAxisOf(be)));
    }
}
