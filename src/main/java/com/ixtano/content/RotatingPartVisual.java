/*
 * Poses one transformed instance of a partial model about the block's axis, and that instance is
 * the only one light, crumbling and deletion act on. The constructor builds it and poses it at
 * once, then each frame, when the piece is visible, the subclass's angle for the current render
 * time is turned into a fresh transform. A frame whose angle matches the last one by raw bits
 * leaves the instance untouched.
 */
package com.ixtano.content;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.FlatLit;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.model.Models;
import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import dev.engine_room.flywheel.lib.visual.AbstractBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.SimpleDynamicVisual;

import java.util.function.Consumer;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** Spins one part-model about the shaft. */
public abstract class RotatingPartVisual<T extends KineticBlockEntity> extends AbstractBlockEntityVisual<T>
        implements SimpleDynamicVisual {

    protected final TransformedInstance part;
    protected final Direction.Axis axis;
    /** Skips re-posing when the angle has not changed. */
    private boolean posed;
    /**
     * Compared by raw bits, so a repeated NaN counts as unchanged, while 0.0 and -0.0 count as
     * different.
     */
    private float lastAngle;

    protected RotatingPartVisual(VisualizationContext context, T blockEntity, float partialTick, PartialModel model) {
        super(context, blockEntity, partialTick);
        this.axis = blockState.getValue(BlockStateProperties.AXIS);
        this.part = instancerProvider().instancer(InstanceTypes.TRANSFORMED, Models.partial(model)).createInstance();
        // This calls the subclass's angle from inside this constructor, so an override runs before
        // any of its own fields are assigned.
        animate();
    }

    /** The angle to spin it to this frame, in degrees. */
    protected abstract float angle(float renderTime);

    @Override
    public void beginFrame(DynamicVisual.Context context) {
        // A hidden piece is not re-posed and keeps whatever pose it last had.
        if (!StructureCulling.visible(level, pos, context.frustum(), isVisible(context.frustum())))
            return;
        animate();
    }

    private void animate() {
        float angle = angle(AnimationTickHolder.getRenderTime(level));
        // The posed flag forces the first pose even when the angle happens to equal the default of
        // 0.
        if (posed && Float.floatToRawIntBits(angle) == Float.floatToRawIntBits(lastAngle))
            return;
        posed = true;
        lastAngle = angle;
        // The transform is rebuilt from identity each time, translated to the visual position and
        // then rotated, so no earlier pose builds up.
        part.setIdentityTransform()
                .translate(getVisualPosition())
                .mul(EnginePoses.rotatingPart(axis, angle))
                .setChanged();
    }

    @Override
    public void updateLight(float partialTick) {
        relight(new FlatLit[] { part });
    }

    @Override
    protected void _delete() {
        part.delete();
    }

    @Override
    public void collectCrumblingInstances(Consumer<Instance> consumer) {
        consumer.accept(part);
    }
}
