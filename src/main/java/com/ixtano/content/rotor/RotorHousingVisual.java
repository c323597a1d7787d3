/*
 * Flywheel visual for the rotor housing. The constructor creates one eccentric instance, one
 * instance per rotor model and one wreck instance. It then lays the wreck and runs a first animate
 * so the opening frame is already posed. Each frame, beginFrame checks structure culling and calls
 * animate. animate turns the eccentric by the crank angle, poses every rotor but shows only the
 * fitted one, and re-lays the wreck only when the apex-failed state flips. The instances live
 * until _delete removes all of them.
 */
package com.ixtano.content.rotor;

import com.ixtano.content.EnginePoses;
import com.ixtano.content.StructureCulling;
import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.registry.CEPartialModels;

import dev.engine_room.flywheel.api.instance.Instance;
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

/**
 * Draws the rotor housing's eccentric, the fitted rotor and, once the apex has failed,
 * the wreck model.
 */
public class RotorHousingVisual extends AbstractBlockEntityVisual<RotorHousingBlockEntity>
		implements SimpleDynamicVisual {

	private final TransformedInstance eccentric;
	private final TransformedInstance[] rotors;
	private final TransformedInstance wreck;
	/**
	 * Read once from the AXIS property and used by every pose, so the axis never changes for the
	 * life of this visual.
	 */
	private final Direction.Axis axis;
	/**
	 * Cached copy of showsApexFailed; animate compares the two each frame to detect a change.
	 */
	private boolean wrecked;

	public RotorHousingVisual(VisualizationContext context, RotorHousingBlockEntity blockEntity,
			float partialTick) {
		super(context, blockEntity, partialTick);

		axis = blockState.getValue(BlockStateProperties.AXIS);

		eccentric = instancerProvider().instancer(InstanceTypes.TRANSFORMED, Models.partial(CEPartialModels.ROTOR_ECCENTRIC))
				.createInstance();
		// Every rotor variant is loaded; only the one the housing holds is shown.
		rotors = new TransformedInstance[CEPartialModels.rotors().length];
		for (int i = 0; i < rotors.length; i++) {
			rotors[i] = instancerProvider().instancer(InstanceTypes.TRANSFORMED, Models.partial(CEPartialModels.rotors()[i]))
					.createInstance();
		}
		wreck = instancerProvider().instancer(InstanceTypes.TRANSFORMED, Models.partial(CEPartialModels.ROTOR_WRECK))
				.createInstance();

		// Set before layWreck, because layWreck takes the wreck's visibility from this field.
		wrecked = blockEntity.showsApexFailed();
		layWreck();
		animate();
	}

	private void layWreck() {
		wreck.setVisible(wrecked);
		// The wreck sits in the axis frame with no rotation, so one transform holds until the
		// failed state flips.
		wreck.setIdentityTransform().translate(getVisualPosition()).mul(EnginePoses.axisFrame(axis)).setChanged();
	}

	@Override
	public void beginFrame(DynamicVisual.Context context) {
		// When culled, animate is skipped and the instances keep their last pose.
		if (!StructureCulling.visible(level, pos, context.frustum(), isVisible(context.frustum()))) return;
		animate();
	}

	private void animate() {
		// Re-lay the wreck only when the failed state changes, not every frame.
		if (wrecked != blockEntity.showsApexFailed()) {
			wrecked = !wrecked;
			layWreck();
			// Relight the wreck after re-laying it, so a newly shown wreck gets current light.
			relight(wreck);
		}

		// Animation time passed to both the eccentric and rotor poses below.
		float partialTicks = AnimationTickHolder.getRenderTime(level);

		eccentric.setIdentityTransform().translate(getVisualPosition())
				.mul(EnginePoses.rotatingPart(axis, EnginePoses.crankAngle((CrankshaftBlockEntity) blockEntity, partialTicks)))
				.setChanged();

		boolean fitted = blockEntity.getBlockState().getValue(RotorHousingBlock.HAS_ROTOR);
		int which = CEPartialModels.rotorIndex(blockEntity.getBlockState());
		for (int i = 0; i < rotors.length; i++) {
			// All rotors hidden when none is fitted. With three models and which = 1, only
			// rotors[1] shows. An index outside the array hides every rotor.
			rotors[i].setVisible(fitted && i == which);
			// Hidden rotors are posed too, so a swapped rotor appears already in step.
			rotors[i].setIdentityTransform().translate(getVisualPosition())
					.mul(EnginePoses.rotor(blockEntity, partialTicks))
					.setChanged();
		}
	}

	@Override
	public void updateLight(float partialTick) {
		relight(eccentric, wreck);
		// Relights hidden rotors as well, keeping their light current for when they show.
		relight(rotors);
	}

	@Override
	protected void _delete() {
		eccentric.delete();
		for (TransformedInstance rotor : rotors) rotor.delete();
		wreck.delete();
	}

	@Override
	public void collectCrumblingInstances(Consumer<Instance> consumer) {
		consumer.accept(eccentric);
		// Hands over every instance, hidden ones included.
		for (TransformedInstance rotor : rotors) consumer.accept(rotor);
		consumer.accept(wreck);
	}
}
