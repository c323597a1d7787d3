/*
 * Draws a cylinder head's moving valve stems and its fault overlays with Flywheel instances. The
 * two stems share one partial model, and the three overlays show a wrecked head, a blown gasket or
 * a warped head. The constructor and beginFrame both run animate, though beginFrame skips it when
 * StructureCulling hides the block. animate first refreshes the overlays only when the shown fault
 * flags change, then moves the stems only when the valve pose changes. Overlays follow the block's
 * FACING frame, and stems follow the pose matrices from EnginePoses.
 */
package com.ixtano.content.head;

import com.ixtano.content.EnginePoses;
import com.ixtano.content.StructureCulling;
import com.ixtano.registry.CEPartialModels;

import dev.engine_room.flywheel.api.instance.Instance;
import dev.engine_room.flywheel.api.visual.DynamicVisual;
import dev.engine_room.flywheel.api.visualization.VisualizationContext;
import dev.engine_room.flywheel.lib.instance.InstanceTypes;
import dev.engine_room.flywheel.lib.instance.TransformedInstance;
import dev.engine_room.flywheel.lib.model.Models;
import dev.engine_room.flywheel.lib.visual.AbstractBlockEntityVisual;
import dev.engine_room.flywheel.lib.visual.SimpleDynamicVisual;

import java.util.Objects;
import java.util.function.Consumer;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.minecraft.core.BlockPos;

import org.joml.Matrix4f;

public class CylinderHeadVisual extends AbstractBlockEntityVisual<CylinderHeadBlockEntity> implements SimpleDynamicVisual {

	private final TransformedInstance intake;
	private final TransformedInstance exhaust;
	private final TransformedInstance wreck;
	private final TransformedInstance flap;
	private final TransformedInstance warp;
	/**
	 * This is a boxed Boolean so that null can mean the overlays have never been applied, which
	 * forces the first overlay call through.
	 */
	private Boolean lastBroken;
	private boolean lastBlown, lastWarped;
	/**
	 * Needed because a null pose would otherwise equal the initial null lastPose and skip the
	 * first update.
	 */
	private boolean posed;
	// Last applied valve pose; animate() skips the update while it is unchanged.
	private EnginePoses.ValvePose lastPose;

	public CylinderHeadVisual(VisualizationContext context, CylinderHeadBlockEntity blockEntity, float partialTick) {
		super(context, blockEntity, partialTick);
		this.intake = instancerProvider().instancer(InstanceTypes.TRANSFORMED, Models.partial(CEPartialModels.VALVE_STEM)).createInstance();
		this.exhaust = instancerProvider().instancer(InstanceTypes.TRANSFORMED, Models.partial(CEPartialModels.VALVE_STEM)).createInstance();
		this.wreck = instancerProvider().instancer(InstanceTypes.TRANSFORMED, Models.partial(CEPartialModels.HEAD_WRECK)).createInstance();
		this.flap = instancerProvider().instancer(InstanceTypes.TRANSFORMED, Models.partial(CEPartialModels.HEAD_BLOWN_GASKET)).createInstance();
		this.warp = instancerProvider().instancer(InstanceTypes.TRANSFORMED, Models.partial(CEPartialModels.HEAD_WARPED)).createInstance();
		animate();
	}

	@Override
	public void beginFrame(DynamicVisual.Context context) {
		if (!StructureCulling.visible(level, pos, context.frustum(), isVisible(context.frustum())))
			return;
		animate();
	}

	/** Shows the wreck, warped or blown-gasket overlay; a broken head hides
	 * the other two. */
	private void overlay() {
		boolean broken = blockEntity.showsBroken();
		// A broken head hides the blown and warped overlays, matching the entity's tooltip
		// precedence.
		boolean blown = blockEntity.showsBlown() && !broken;
		boolean warped = blockEntity.showsWarped() && !broken;
		if (lastBroken != null && lastBroken == broken && lastBlown == blown && lastWarped == warped) {
			return;
		}
		lastWarped = warped;
		lastBroken = broken;
		lastBlown = blown;
		BlockPos origin = getVisualPosition();
		// All three overlays share one rotation taken from the block's FACING.
		Matrix4f structure = EnginePoses.facingFrame(blockEntity.getBlockState().getValue(CylinderHeadBlock.FACING));
		wreck.setVisible(broken);
		wreck.setIdentityTransform().translate(origin).mul(structure).setChanged();
		warp.setVisible(warped);
		warp.setIdentityTransform().translate(origin).mul(structure).setChanged();
		flap.setVisible(blown);
		flap.setIdentityTransform().translate(origin).mul(structure).setChanged();
	}

	private void animate() {
		overlay();
		// A null pose hides both stems and skips their transforms.
		var pose = EnginePoses.valves(blockEntity, AnimationTickHolder.getRenderTime(level));
		if (posed && Objects.equals(pose, lastPose)) {
			return;
		}
		posed = true;
		lastPose = pose;
		intake.setVisible(pose != null);
		exhaust.setVisible(pose != null);
		if (pose == null) {
			return;
		}

		BlockPos origin = getVisualPosition();
		intake.setIdentityTransform().translate(origin).mul(pose.intake()).setChanged();
		exhaust.setIdentityTransform().translate(origin).mul(pose.exhaust()).setChanged();
	}

	@Override
	public void updateLight(float partialTick) {
		// Relights all five instances.
		relight(intake, exhaust, wreck, flap, warp);
	}

	@Override
	protected void _delete() {
		// Each instance must be deleted here, or it stays in the instancer.
		intake.delete();
		exhaust.delete();
		wreck.delete();
		flap.delete();
		warp.delete();
	}

	@Override
	public void collectCrumblingInstances(Consumer<Instance> consumer) {
		consumer.accept(intake);
		consumer.accept(exhaust);
		consumer.accept(wreck);
		consumer.accept(flap);
	}
}
