// Stand-in for Create's SingleAxisRotatingVisual: one model instance turned about the block's rotation axis.
package com.simibubi.create.content.kinetics.base;

import java.util.function.Consumer;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.visual.AbstractBlockEntityVisual;

import org.joml.Matrix4f;

import net.minecraft.core.Direction;

public class SingleAxisRotatingVisual<T extends KineticBlockEntity> extends AbstractBlockEntityVisual<T> {
    protected final TransformedInstance rotatingModel;
    protected final Direction.Axis axis;

    public SingleAxisRotatingVisual(VisualizationContext context, T blockEntity, float partialTick, Model model) {
        super(context, blockEntity, partialTick);
        this.axis = blockState.getBlock() instanceof IRotate rotate ? rotate.getRotationAxis(blockState) : Direction.Axis.Y;
        this.rotatingModel = instancerProvider().instancer(InstanceTypes.TRANSFORMED, model).createInstance();
        pose();
    }

    /** Turns the instance to the block entity's current angle. */
    protected void pose() {
        // The angle is worked out only when pose runs, in the constructor and on update, unlike
        // Create, whose rotating instances are spun by the shader from their speed.
        float angle = KineticBlockEntityRenderer.getAngleForBe(blockEntity, pos, axis);
        Direction positive = Direction.get(Direction.AxisDirection.POSITIVE, axis);
        rotatingModel.setIdentityTransform()
            .translate(getVisualPosition())
            .mul(new Matrix4f().translate(.5f, .5f, .5f)
                .rotate(angle, positive.getStepX(), positive.getStepY(), positive.getStepZ())
                .translate(-.5f, -.5f, -.5f));
    }

    @Override
    public void update(float partialTick) {
        pose();
    }

    @Override
    public void updateLight(float partialTick) {
        relight(rotatingModel);
    }

    @Override
    protected void _delete() {
        rotatingModel.delete();
    }

    @Override
    public void collectCrumblingInstances(Consumer<Instance> consumer) {
        consumer.accept(rotatingModel);
    }
}
