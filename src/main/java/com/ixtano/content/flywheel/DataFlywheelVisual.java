/*
 * Builds the data flywheel's visual by spinning the block's own model inside Create's single-axis
 * rotating visual.
 */
package com.ixtano.content.flywheel;

import com.simibubi.create.content.kinetics.base.SingleAxisRotatingVisual;

import dev.engine_room.flywheel.api.visual.BlockEntityVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.model.Models;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class DataFlywheelVisual {

    private DataFlywheelVisual() {}

    public static BlockEntityVisual<? super CastFlywheelBlockEntity> create(VisualizationContext context,
            CastFlywheelBlockEntity blockEntity, float partialTick) {
        // The model is fetched from the block state with AXIS forced to Y, so one model serves
        // whatever axis the block stands on.
        return new SingleAxisRotatingVisual<>(context, blockEntity, partialTick,
                Models.block(blockEntity.getBlockState().setValue(BlockStateProperties.AXIS, Direction.Axis.Y)));
    }
}
