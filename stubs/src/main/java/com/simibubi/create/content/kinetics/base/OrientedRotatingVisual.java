// Stand-in for Create's OrientedRotatingVisual: a model authored facing one way, turned to face another, spinning about that axis.
package com.simibubi.create.content.kinetics.base;

import java.util.function.Consumer;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.visual.AbstractBlockEntityVisual;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

import net.minecraft.core.Direction;

public class OrientedRotatingVisual<T extends KineticBlockEntity> extends AbstractBlockEntityVisual<T> {
    protected final TransformedInstance rotatingModel;
    private final Direction from;
    private final Direction to;

    public OrientedRotatingVisual(VisualizationContext context, T blockEntity, float partialTick, Direction from, Direction to,
            Model model) {
        super(context, blockEntity, partialTick);
        this.from = from;
        this.to = to;
        this.rotatingModel = instancerProvider().instancer(InstanceTypes.TRANSFORMED, model).createInstance();
        pose();
    }

    protected void pose() {
        // The angle is worked out only when pose runs, so it holds until the next update, unlike
        // Create, whose rotating instances are spun by the shader from their speed.
        float angle = KineticBlockEntityRenderer.getAngleForBe(blockEntity, pos, to.getAxis());
        Direction positive = Direction.get(Direction.AxisDirection.POSITIVE, to.getAxis());
        Quaternionf orient = new Quaternionf().rotationTo(
            new Vector3f(from.getStepX(), from.getStepY(), from.getStepZ()),
            new Vector3f(to.getStepX(), to.getStepY(), to.getStepZ()));
        rotatingModel.setIdentityTransform()
            .translate(getVisualPosition())
            .mul(new Matrix4f().translate(.5f, .5f, .5f)
                .rotate(angle, positive.getStepX(), positive.getStepY(), positive.getStepZ())
                .rotate(orient)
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
