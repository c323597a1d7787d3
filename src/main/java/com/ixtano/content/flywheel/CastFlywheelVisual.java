/*
 * Builds the flywheel's instanced visual, Create's single-axis rotating visual spinning the
 * flywheel disc partial model at the block entity's speed.
 */
package com.ixtano.content.flywheel;

import com.ixtano.registry.CEPartialModels;
import com.simibubi.create.content.kinetics.base.SingleAxisRotatingVisual;

import dev.engine_room.flywheel.api.visual.BlockEntityVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.model.Models;

public final class CastFlywheelVisual {

    /**
     * Only the static factory is used, so no instances are made.
     */
    private CastFlywheelVisual() {}

    public static BlockEntityVisual<? super CastFlywheelBlockEntity> create(VisualizationContext context,
            CastFlywheelBlockEntity blockEntity, float partialTick) {
        return new SingleAxisRotatingVisual<>(context, blockEntity, partialTick,
                Models.partial(CEPartialModels.FLYWHEEL_DISC));
    }
}
