// Stand-in for Create's ShaftVisual: the shaft model turning with the block entity.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.AllPartialModels;

import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.model.Models;

public class ShaftVisual extends SingleAxisRotatingVisual<KineticBlockEntity> {

    public ShaftVisual(VisualizationContext context, KineticBlockEntity blockEntity, float partialTick) {
        super(context, blockEntity, partialTick, Models.partial(AllPartialModels.SHAFT));
    }
}
