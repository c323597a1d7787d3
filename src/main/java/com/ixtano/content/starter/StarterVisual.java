/*
 * Builds the rendered visual for a starter block entity, a half shaft that turns with it. The
 * shaft sits on the side opposite the block's facing.
 */
package com.ixtano.content.starter;

import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.OrientedRotatingVisual;

import dev.engine_room.flywheel.api.visual.BlockEntityVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.model.Models;

import net.minecraft.core.Direction;

/** The starter's half shaft, turning on the side opposite its facing. */
public final class StarterVisual {

    private StarterVisual() {
    }

    public static BlockEntityVisual<? super StarterBlockEntity> create(VisualizationContext context,
                                                                       StarterBlockEntity blockEntity, float partialTick) {
        // The shaft goes on the side opposite FACING, so a starter facing north shows its shaft on
        // its south face.
        Direction input = blockEntity.getBlockState().getValue(StarterBlock.FACING).getOpposite();
        return new OrientedRotatingVisual<>(context, blockEntity, partialTick, Direction.SOUTH, input,
                Models.partial(AllPartialModels.SHAFT_HALF));
    }
}
