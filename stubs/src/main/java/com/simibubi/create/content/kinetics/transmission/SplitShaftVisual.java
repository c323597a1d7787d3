// Stand-in for Create's SplitShaftVisual: a half shaft on each face with a shaft, each at its face's speed.
package com.simibubi.create.content.kinetics.transmission;

import com.simibubi.create.AllPartialModels;
import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.model.Models;
import dev.engine_room.flywheel.lib.visual.AbstractBlockEntityVisual;

import org.joml.Matrix4f;

import net.minecraft.core.Direction;

public class SplitShaftVisual extends AbstractBlockEntityVisual<SplitShaftBlockEntity> {
    private final List<TransformedInstance> halves = new ArrayList<>();
    private final List<Direction> faces = new ArrayList<>();

    public SplitShaftVisual(VisualizationContext context, SplitShaftBlockEntity blockEntity, float partialTick) {
        super(context, blockEntity, partialTick);
        if (blockState.getBlock() instanceof IRotate rotate)
            for (Direction face : Direction.values())
                if (rotate.hasShaftTowards(level, pos, blockState, face)) {
                    faces.add(face);
                    halves.add(instancerProvider().instancer(InstanceTypes.TRANSFORMED, Models.partial(AllPartialModels.SHAFT_HALF))
                        .createInstance());
                }
        pose();
    }

    /**
     * The angle is worked out on the CPU on every update here, whereas Create gives each half a
     * rotating instance at its face's speed and keeps the position offset apart from that speed.
     */
    private void pose() {
        for (int i = 0; i < faces.size(); i++) {
            Direction face = faces.get(i);
            float modifier = blockEntity.hasSource() ? blockEntity.getRotationSpeedModifier(face) : 1;
            float angle = KineticBlockEntityRenderer.getAngleForBe(blockEntity, pos, face.getAxis()) * modifier;
            Direction positive = Direction.get(Direction.AxisDirection.POSITIVE, face.getAxis());
            halves.get(i).setIdentityTransform().translate(getVisualPosition())
                .mul(new Matrix4f().translate(.5f, .5f, .5f)
                    .rotate(angle, positive.getStepX(), positive.getStepY(), positive.getStepZ())
                    .translate(-.5f, -.5f, -.5f));
        }
    }

    @Override
    public void update(float partialTick) {
        pose();
    }

    @Override
    public void updateLight(float partialTick) {
        relight(halves.toArray(new TransformedInstance[0]));
    }

    @Override
    protected void _delete() {
        halves.forEach(TransformedInstance::delete);
    }

    @Override
    public void collectCrumblingInstances(Consumer<Instance> consumer) {
        halves.forEach(consumer);
    }
}
