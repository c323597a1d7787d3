/*
 * Keeps the latest charge, cut and added figures an engine reports, plus a mixture target the
 * player sets with a scroll value, and shows them through goggles. The engine calls reading on
 * each report. That marks the sensor as on an engine and refreshes the display only when a figure
 * moved by more than 0.005. detachFromEngine zeroes everything, once. The four fields go through
 * write and read, so they survive saving and reach the client packet. targetMixture turns the
 * scroll setting into a fraction for the engine side.
 */
package com.ixtano.content.airflow;

import com.ixtano.content.GoggleLines;
import com.ixtano.content.SavedNumbers;
import com.ixtano.registry.CELang;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A {@link SensorBlockEntity} that also holds the mixture target the engine
 * should aim for, set through a clamped scroll value.
 */
public class MafSensorBlockEntity extends SensorBlockEntity {

	/**
	 * The scroll value counts in 5 percent steps, so the range 16 to 25 means 80% to 125%, and the
	 * default 20 means 100%.
	 */
	public static final int TARGET_STEP = 5;
	public static final int MIN_TARGET = 16;
	public static final int MAX_TARGET = 25;
	public static final int DEFAULT_TARGET = 20;

	/**
	 * Returned by the scroll behaviour's getType, so this value has its own key among the block
	 * entity's behaviours.
	 */
	private static final BehaviourType<ScrollValueBehaviour> TARGET_TYPE = new BehaviourType<>("maf_target");

	/**
	 * A cut or added amount below 0.02 (under 2% once rounded) counts as on target in the tooltip.
	 */
	private static final float SHIFT_SHOWN = 0.02f;

	public ScrollValueBehaviour target;

	/**
	 * onEngine stays false until the first reading. The three figures are only meaningful while it
	 * is true.
	 */
	private boolean onEngine;
	private float charge, cut, added;

	public MafSensorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	@Override
	public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
		// PipeValueBox puts the value box only on faces with no pipe connection.
		target = new ScrollValueBehaviour(CELang.translate("value.maf_target").component(), this, new PipeValueBox()) {
			@Override
			public BehaviourType<?> getType() {
				return TARGET_TYPE;
			}
		};
		target.between(MIN_TARGET, MAX_TARGET);
		target.value = DEFAULT_TARGET;
		// The raw value is shown as a percentage: 21 becomes 21 * 5 = "105%".
		target.withFormatter(v -> (v * TARGET_STEP) + "%");
		behaviours.add(target);
	}

	public double targetMixture() {
		// The max guards against a value below the range, which is read as 16, giving 0.8.
		// Dividing by 100.0 makes the result a double: 21 * 5 / 100.0 = 1.05.
		return Math.max(MIN_TARGET, target.getValue()) * TARGET_STEP / 100.0;
	}

	@Override
	public boolean onEngine() {
		return onEngine;
	}

	/**
	 * Takes what the engine reported.
	 *
	 * @param charge
	 *            the charge reading
	 * @param cut
	 *            how much is being cut
	 * @param added
	 *            how much is being added
	 */
	public void reading(float charge, float cut, float added) {
		heard();

		// The first reading after a detach always counts as a change, so the display refreshes
		// even if the new figures equal the zeros left by detachFromEngine.
		boolean changed = !onEngine
				|| Math.abs(charge - this.charge) > 0.005f
				|| Math.abs(cut - this.cut) > 0.005f
				|| Math.abs(added - this.added) > 0.005f;

		onEngine = true;
		this.charge = charge;
		this.cut = cut;
		this.added = added;

		setSignal(0);

		if (changed)
			displayChanged();
	}

	@Override
	public void detachFromEngine() {
		// A repeat detach does nothing, so it triggers no extra display update.
		if (!onEngine)
			return;

		onEngine = false;
		charge = 0;
		cut = 0;
		added = 0;

		setSignal(0);
		displayChanged();
	}

	@Override
	protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		super.write(tag, registries, clientPacket);
		tag.putBoolean("OnEngine", onEngine);
		tag.putFloat("Charge", charge);
		tag.putFloat("Cut", cut);
		tag.putFloat("Added", added);
	}

	@Override
	protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		super.read(tag, registries, clientPacket);
		onEngine = tag.getBoolean("OnEngine");
		// Each figure is read with 0 passed as its fallback, which matches the value
		// detachFromEngine leaves.
		charge = SavedNumbers.read(tag, "Charge", 0.0f);
		cut = SavedNumbers.read(tag, "Cut", 0.0f);
		added = SavedNumbers.read(tag, "Added", 0.0f);
	}

	@Override
	public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
		CELang.translate("goggles.maf").forGoggles(tooltip);

		if (!onEngine) {
			GoggleLines.add(CELang.translate("goggles.sensor.no_engine").style(ChatFormatting.RED), tooltip, 1);
		} else {
			// Charge is shown as a rounded percentage: 0.874 shows as 87. In the lines below, cut
			// is tested before added, so if both reach 0.02 only the cutting line appears.
			GoggleLines.add(CELang.translate("goggles.maf.charge", Math.round(charge * 100))
					.style(ChatFormatting.AQUA), tooltip, 1);

			// Show whether the mixture is being cut, added to, or left alone.
			if (cut >= SHIFT_SHOWN)
				GoggleLines.add(CELang.translate("goggles.maf.cutting", Math.round(cut * 100))
						.style(ChatFormatting.GOLD), tooltip, 1);
			else if (added >= SHIFT_SHOWN)
				GoggleLines.add(CELang.translate("goggles.maf.adding", Math.round(added * 100))
						.style(ChatFormatting.GREEN), tooltip, 1);
			else
				GoggleLines.add(CELang.translate("goggles.maf.within")
						.style(ChatFormatting.GRAY), tooltip, 1);
		}

		// The target line is shown whether or not an engine is attached: 1.05 from targetMixture
		// shows as 105.
		GoggleLines.add(CELang.translate("goggles.maf.target", Math.round(targetMixture() * 100))
				.style(ChatFormatting.DARK_AQUA), tooltip, 1);

		if (isPlayerSneaking)
			GoggleLines.add(CELang.translate("goggles.maf.hint")
					.style(ChatFormatting.DARK_GRAY), tooltip, 2);

		// Returning true means the goggle tooltip is always shown.
		return true;
	}

}
