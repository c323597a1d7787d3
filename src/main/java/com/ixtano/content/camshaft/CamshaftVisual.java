/*
 * Draws a camshaft section with Flywheel: the shaft model spins by the cam angle from EnginePoses.
 * A CamLobeBlock also gets intake, exhaust and injector lobe instances, each posed by its own
 * angle. Lobes are posed at construction and on each visible frame, but their transforms are
 * rewritten only when an angle has changed. They share the shaft's lighting, deletion and
 * crumbling handling.
 */
package com.ixtano.content.camshaft;

import com.ixtano.content.EnginePoses;
import com.ixtano.content.RotatingPartVisual;
import com.ixtano.content.StructureCulling;
import com.ixtano.registry.CEPartialModels;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.model.Models;
import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import java.util.Arrays;
import java.util.function.Consumer;

import net.createmod.catnip.animation.AnimationTickHolder;

/**
 * Spins the camshaft and, on a lobe block, poses its intake, exhaust and
 * injector lobes.
 */
public class CamshaftVisual extends RotatingPartVisual<CamshaftBlockEntity> {
    /** Empty for a plain camshaft. */
    private final TransformedInstance[] lobes;
    private boolean lobesPosed;
    /**
     * Two arrays are swapped back and forth: scratch takes each frame's angles and last keeps the
     * last posed ones, so the comparison needs no new arrays.
     */
    private float[] lastLobeAngles = new float[3];
    private float[] scratchLobeAngles = new float[3];

    public CamshaftVisual(VisualizationContext context, CamshaftBlockEntity blockEntity, float partialTick) {
        super(context, blockEntity, partialTick,
                blockEntity.getBlockState().getBlock() instanceof CamLobeBlock
                        ? CEPartialModels.CAM_LOBE_SHAFT
                        : CEPartialModels.CAMSHAFT);

        // Uses the same block check as the model choice above, so the lobe shaft model always gets
        // its three lobes. The order here matches the angle slots: 0 intake, 1 exhaust, 2
        // injector.
        if (blockEntity.getBlockState().getBlock() instanceof CamLobeBlock) {
            lobes = new TransformedInstance[]{
                    lobe(CEPartialModels.CAM_LOBE_INTAKE),
                    lobe(CEPartialModels.CAM_LOBE_EXHAUST),
                    lobe(CEPartialModels.CAM_LOBE_INJECTOR),
            };
        } else {
            lobes = new TransformedInstance[0];
        }

        // Runs after lobes is set; the angle arrays are ready because field initializers run once
        // the superclass constructor returns.
        poseLobes();
    }

    private TransformedInstance lobe(PartialModel model) {
        return instancerProvider().instancer(InstanceTypes.TRANSFORMED, Models.partial(model)).createInstance();
    }

    @Override
    protected float angle(float renderTime) {
        return EnginePoses.camAngle(blockEntity, renderTime);
    }

    @Override
    public void beginFrame(DynamicVisual.Context context) {
        // A culled block skips both the shaft update and the lobe posing.
        if (!StructureCulling.visible(level, pos, context.frustum(), isVisible(context.frustum()))) {
            return;
        }

        super.beginFrame(context);
        poseLobes();
    }

    private void poseLobes() {
        if (lobes.length == 0) {
            return;
        }

        EnginePoses.LobeAngles angles = EnginePoses.lobeAngles(blockEntity, AnimationTickHolder.getRenderTime(level));
        float[] each = scratchLobeAngles;
        each[0] = angles.intake();
        each[1] = angles.exhaust();
        each[2] = angles.injector();

        // nothing to update while the lobe angles stay the same.
        if (lobesPosed && Arrays.equals(each, lastLobeAngles)) {
            return;
        }

        lobesPosed = true;
        // The swap makes the new angles last and reuses the old array as the next frame's scratch.
        scratchLobeAngles = lastLobeAngles;
        lastLobeAngles = each;

        // Each lobe is reset, moved to the visual position and turned about the shaft axis by its
        // own angle.
        for (int i = 0; i < lobes.length; i++) {
            lobes[i].setIdentityTransform()
                    .translate(getVisualPosition())
                    .mul(EnginePoses.rotatingPart(axis, each[i]))
                    .setChanged();
        }
    }

    @Override
    public void updateLight(float partialTick) {
        super.updateLight(partialTick);

        for (TransformedInstance lobe : lobes) {
            relight(lobe);
        }
    }

    @Override
    protected void _delete() {
        super._delete();

        for (TransformedInstance lobe : lobes) {
            lobe.delete();
        }
    }

    @Override
    public void collectCrumblingInstances(Consumer<Instance> consumer) {
        super.collectCrumblingInstances(consumer);

        for (TransformedInstance lobe : lobes) {
            consumer.accept(lobe);
        }
    }
}
