/*
 * Draws the crankshaft as a rotating part model, picked from the block state when the visual is
 * created. Each frame the rotation angle comes from EnginePoses.crankAngle for this block entity
 * at the given render time.
 */
package com.ixtano.content.crankshaft;

import com.ixtano.content.EnginePoses;
import com.ixtano.content.RotatingPartVisual;
import com.ixtano.registry.CEPartialModels;

import dev.engine_room.flywheel.api.visualization.VisualizationContext;

/**
 * The rotating crankshaft, posed by {@link EnginePoses#crankAngle}.
 */
public class CrankshaftVisual extends RotatingPartVisual<CrankshaftBlockEntity> {

    public CrankshaftVisual(VisualizationContext context, CrankshaftBlockEntity blockEntity, float partialTick) {
        super(context, blockEntity, partialTick, CEPartialModels.crank(blockEntity.getBlockState()));
    }

    @Override
    protected float angle(float renderTime) {
        return EnginePoses.crankAngle(blockEntity, renderTime);
    }
}
