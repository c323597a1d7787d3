/*
 * Creates the client-side visual for a supercharger. It is Create's single-axis rotating visual
 * drawn with the rotor partial model, so the rotor turns with the block entity's kinetic speed
 * about its axis.
 */
package com.ixtano.content.supercharger;

import com.ixtano.registry.CEPartialModels;
import com.simibubi.create.content.kinetics.base.SingleAxisRotatingVisual;

import dev.engine_room.flywheel.api.visual.BlockEntityVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.model.Models;

/**
 * Client-side visual: the rotor model spins with the shaft.
 */
public final class SuperchargerVisual {
    private SuperchargerVisual() {
    }

    /**
     * Factory passed the context, entity and partial tick when its visual is made.
     */
    public static BlockEntityVisual<? super SuperchargerBlockEntity> create(VisualizationContext context,
                                                                            SuperchargerBlockEntity blockEntity, float partialTick) {
        return new SingleAxisRotatingVisual(context, blockEntity, partialTick, Models.partial(CEPartialModels.SUPERCHARGER_ROTOR));
    }
}
