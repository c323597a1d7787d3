// Stand-in for Create's EncasedCogVisual: a small or large cog (without shaft) turning inside its casing.
package com.simibubi.create.content.kinetics.simpleRelays.encased;

import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.base.SingleAxisRotatingVisual;

import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.model.Models;

public class EncasedCogVisual extends SingleAxisRotatingVisual<KineticBlockEntity> {

    private EncasedCogVisual(VisualizationContext context, KineticBlockEntity blockEntity, float partialTick, boolean large) {
        // Only the cog instance is made here, whereas Create's visual also adds a half-shaft
        // instance on each end whose shaft property is set.
        super(context, blockEntity, partialTick,
            Models.partial(large ? AllPartialModels.SHAFTLESS_LARGE_COGWHEEL : AllPartialModels.SHAFTLESS_COGWHEEL));
    }

    public static EncasedCogVisual small(VisualizationContext context, KineticBlockEntity blockEntity, float partialTick) {
        return new EncasedCogVisual(context, blockEntity, partialTick, false);
    }

    public static EncasedCogVisual large(VisualizationContext context, KineticBlockEntity blockEntity, float partialTick) {
        return new EncasedCogVisual(context, blockEntity, partialTick, true);
    }
}
