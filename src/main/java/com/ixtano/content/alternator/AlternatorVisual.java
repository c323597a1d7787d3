/*
 * Provides the instanced visual for the alternator by reusing the generic single-axis rotating
 * visual with the standard shaft partial model.
 */
package com.ixtano.content.alternator;

import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.SingleAxisRotatingVisual;

import dev.engine_room.flywheel.api.visual.BlockEntityVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.model.Models;

/** Instanced rotating shaft visual for the alternator. */
public final class AlternatorVisual {

    /**
     * The class cannot be instantiated; it exists only to hold the static factory.
     */
    private AlternatorVisual() {}

    public static BlockEntityVisual<? super AlternatorBlockEntity> create(
            VisualizationContext context, AlternatorBlockEntity blockEntity, float partialTick) {
        // The partial tick is passed to the shared rotating visual unchanged.
        return new SingleAxisRotatingVisual<>(context, blockEntity, partialTick, Models
                .partial(AllPartialModels.SHAFT));
    }
}
