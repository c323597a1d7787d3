/*
 * Draws the dual-mass flywheel as two transformed instances, a primary and a secondary disc,
 * turning about the block's axis. Each frame, when StructureCulling reports the block visible,
 * animate() takes the primary angle from the kinetic angle. It takes the secondary from
 * DualMassPose, which lags it by a spring pack twist worked out from the nearest crankshaft's
 * engine summary and render time. Transforms are rewritten only when an angle changes. Both
 * instances are relit, deleted and given for crumbling together.
 */
package com.ixtano.content.flywheel;

import com.ixtano.content.EnginePoses;
import com.ixtano.content.StructureCulling;
import com.ixtano.registry.CEPartialModels;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visual.BlockEntityVisual;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.model.Models;
import dev.engine_room.flywheel.lib.visual.AbstractBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.SimpleDynamicVisual;

import java.util.function.Consumer;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public class DualMassFlywheelVisual extends AbstractBlockEntityVisual<CastFlywheelBlockEntity>
        implements SimpleDynamicVisual {

    private final TransformedInstance primary;
    private final TransformedInstance secondary;
    /**
     * Read once in the constructor and used for every pose.
     */
    private final Direction.Axis axis;
    /**
     * False until the first pose, so the first animate() always writes transforms even when both
     * angles equal the fields' default 0.
     */
    private boolean posed;
    private float lastPrimary;
    private float lastSecondary;

    public static BlockEntityVisual<? super CastFlywheelBlockEntity> create(VisualizationContext context,
            CastFlywheelBlockEntity blockEntity, float partialTick) {
        return new DualMassFlywheelVisual(context, blockEntity, partialTick);
    }

    private DualMassFlywheelVisual(VisualizationContext context, CastFlywheelBlockEntity blockEntity, float partialTick) {
        super(context, blockEntity, partialTick);
        axis = blockState.getValue(BlockStateProperties.AXIS);
        primary = instancerProvider().instancer(InstanceTypes.TRANSFORMED, Models.partial(CEPartialModels.DUAL_MASS_PRIMARY)).createInstance();
        secondary = instancerProvider().instancer(InstanceTypes.TRANSFORMED, Models.partial(CEPartialModels.DUAL_MASS_SECONDARY)).createInstance();
        // Posing in the constructor gives both instances a transform before the first frame runs.
        animate();
    }

    @Override
    public void beginFrame(DynamicVisual.Context context) {
        // Off-screen frames skip animation, leaving the discs at their last pose.
        if (!StructureCulling.visible(level, pos, context.frustum(), isVisible(context.frustum())))
            return;
        animate();
    }

    private void animate() {
        float primaryAngle = DualMassPose.primary(blockEntity, axis);
        // Render time feeds the secondary's twist, so it can move while the primary holds still;
        // the raw-bit check below treats NaN as equal to itself and -0.0 as differing from 0.0.
        float secondaryAngle = DualMassPose.secondary(blockEntity, primaryAngle, AnimationTickHolder.getRenderTime(level));
        // Skip the instance update when neither angle changed since the last pose.
        if (posed && Float.floatToRawIntBits(primaryAngle) == Float.floatToRawIntBits(lastPrimary)
                && Float.floatToRawIntBits(secondaryAngle) == Float.floatToRawIntBits(lastSecondary))
            return;
        posed = true;
        lastPrimary = primaryAngle;
        lastSecondary = secondaryAngle;
        // Each instance is reset, moved to the visual position, then turned by the axis and angle
        // rotation; setChanged flags the new transform for upload.
        primary.setIdentityTransform().translate(getVisualPosition()).mul(EnginePoses.rotatingPart(axis, primaryAngle)).setChanged();
        secondary.setIdentityTransform().translate(getVisualPosition()).mul(EnginePoses.rotatingPart(axis, secondaryAngle)).setChanged();
    }

    @Override
    public void updateLight(float partialTick) {
        // Both discs take the same light from the block's position.
        relight(primary, secondary);
    }

    @Override
    protected void _delete() {
        primary.delete();
        secondary.delete();
    }

    @Override
    public void collectCrumblingInstances(Consumer<Instance> consumer) {
        // Both instances are passed so the block-breaking overlay covers both discs.
        consumer.accept(primary);
        consumer.accept(secondary);
    }
}
