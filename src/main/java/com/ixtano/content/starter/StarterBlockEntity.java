package com.ixtano.content.starter;

import com.ixtano.config.CEClientConfig;
import com.ixtano.content.GoggleLines;
import com.ixtano.content.SavedNumbers;
import com.ixtano.content.effects.ExhaustFire;
import com.ixtano.engine.Signals;
import com.ixtano.engine.sim.Balance;
import com.ixtano.engine.topology.EngineMember;
import com.ixtano.registry.CELang;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.crank.HandCrankBlockEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * A starter cranks the engine it is attached to, either driven by a shaft or electrically.
 * While cranking it loads its kinetic network with the crank drag.
 */
public class StarterBlockEntity extends KineticBlockEntity implements EngineMember {

	/** Ticks a cranking starter keeps turning after the last tick it met cranking stress. */
	private static final int ENGAGED_GRACE = 10;

	/** Electric cranking speed, before scaling by {@link Balance#electricStarterSpeed}. */
	public static final double ELECTRIC_RPM = 48.0;

	/** The engine this starter is attached to, or null when detached. */
	@Nullable
	private BlockPos primaryPos;

	/** Stress applied to the kinetic network. */
	private float drag;
	/** The smoothed target that {@link #drag} follows. */
	private float smoothedDrag;
	/** Whether the engine is cranking through this starter. */
	private boolean cranking;
	/** Whether the pinion is engaged and turning; drives the whir and sparks. */
	private boolean turning;
	/** Whether the battery supply is too weak to crank. */
	private boolean batteryWeak;
	/** Whether the starter is drawing charge. */
	private boolean drawingCharge;
	/** Whether electric power is available to crank without a shaft. */
	private boolean electricReady;
	/** While set, the shaft's rotation does not count as driving the starter. */
	private boolean unfed;
	/** Ticks since the last update that cranked with stress ({@link #updateCranking}). */
	private int idleTicks;

	public StarterBlockEntity(BlockEntityType<?> type, BlockPos worldPosition, BlockState state) {
		super(type, worldPosition, state);
	}

	/** Whether the starter is signalled and has something to crank with. */
	public boolean wantsToCrank() {
		if (level == null) return false;
		// A hand crank cranks without a signal. A driving shaft or electric power needs one.
		if (isShaftDriven()) return Signals.hasNeighbour(level, worldPosition) || isHandCranked();
		return electricReady && Signals.hasNeighbour(level, worldPosition);
	}

	/** Cranking speed: the shaft's speed, or the electric speed. */
	public double crankRpm() {
		if (isShaftDriven()) return Math.abs(getSpeed());
		// For example, an electricStarterSpeed of 0.5 gives 24 RPM. Without electric power the
		// speed is 0.
		return electricReady ? ELECTRIC_RPM * Balance.electricStarterSpeed : 0;
	}

	/** Signalled without a driving shaft, so only electric power can crank. */
	public boolean awaitsBatteries() {
		return level != null && !isShaftDriven() && Signals.hasNeighbour(level, worldPosition);
	}

	/** Cranking electrically rather than by shaft. */
	public boolean isElectric() {
		return !isShaftDriven() && electricReady;
	}

	private boolean isShaftDriven() {
		// While unfed, a turning shaft counts as not driving, so the electric checks apply
		// instead.
		return getSpeed() != 0 && !unfed;
	}

	public boolean isUnfed() {
		return unfed;
	}

	public void setUnfed(boolean unfed) {
		// This and the other setters only send data on an actual change, because they may be
		// called every tick.
		if (unfed == this.unfed) return;
		this.unfed = unfed;
		sendData();
	}

	public void setElectricReady(boolean ready) {
		if (ready == electricReady) return;
		electricReady = ready;
		sendData();
	}

	public boolean isHandCranked() {
		// The loaded check comes first, so the lookup never reaches into an unloaded chunk.
		return level != null && source != null && level.isLoaded(source)
				&& level.getBlockEntity(source) instanceof HandCrankBlockEntity;
	}

	public double strength() {
		// A block that is not a StarterBlock gets strength 1.
		return getBlockState().getBlock() instanceof StarterBlock starter ? starter.strength() : 1;
	}

	public boolean warmsColdEngines() {
		return getBlockState().getBlock() instanceof StarterBlock starter && starter.warmsColdEngines();
	}

	/** -1 when driven by a shaft turning backwards, otherwise 1. */
	public int crankDirection() {
		return isShaftDriven() && getSpeed() < 0 ? -1 : 1;
	}

	/**
	 * Called by the engine with the stress spent cranking this tick. Smooths that into the
	 * drag on the network and syncs to clients when the visible state changes.
	 */
	public void updateCranking(BlockPos primary, double crankingStress, boolean active) {
		// Only an active update with stress resets the count. Every other update adds one.
		idleTicks = crankingStress > 0 && active ? 0 : idleTicks + 1;
		// With ENGAGED_GRACE at 10, turning stays set for nine more active updates without stress
		// after the last stressed one, and clears on the tenth.
		boolean findsNothing = active && idleTicks < ENGAGED_GRACE;
		// Compared before the fields are overwritten. Only these visible states cause a sync; drag
		// changes alone do not.
		boolean moved = !primary.equals(primaryPos)
				|| active != cranking || findsNothing != turning;
		primaryPos = primary;
		cranking = active;
		turning = findsNothing;

		// Release goes faster than engagement.
		smoothedDrag += (crankingStress * Balance.starterStress - smoothedDrag) * (active ? 0.05f : 0.3f);
		// Snap a small tail to zero once released.
		if (!active && crankingStress == 0 && smoothedDrag < 0.05f) smoothedDrag = 0;

		// With the rates above, a target of 10 reaches 0.5 after one engaged tick. Released from
		// 10, the drag goes to 7, then 4.9. The network only hears of a change larger than
		// max(0.1, 5% of drag), e.g. 0.5 at drag 10. The zero case makes sure the release always
		// lands on exactly 0.
		if (Math.abs(smoothedDrag - drag) > Math.max(0.1f, drag * 0.05f) || smoothedDrag == 0 && drag != 0) {
			drag = smoothedDrag;
			if (hasNetwork()) getOrCreateNetwork().updateStressFor(this, calculateStressApplied());
		}
		if (moved) sendData();
	}

	public boolean isDrawingCharge() {
		return drawingCharge;
	}

	public void setDrawingCharge(boolean drawing) {
		if (drawing == drawingCharge) return;
		drawingCharge = drawing;
		sendData();
	}

	@Nullable
	public BlockPos primaryPos() {
		return primaryPos;
	}

	public boolean isBatteryWeak() {
		return batteryWeak;
	}

	public void setBatteryWeak(boolean weak) {
		if (weak == batteryWeak) return;
		batteryWeak = weak;
		sendData();
	}

	public boolean isTurning() {
		return turning;
	}

	@Override
	public void tick() {
		super.tick();
		// Client side: whir and sparks while the pinion turns.
		if (turning && level != null && level.isClientSide) {
			StarterWhirSound.ensurePlaying(this);
			// Sparks on about one tick in four.
			if (CEClientConfig.particles() && level.random.nextInt(4) == 0) pinionSparks();
		}
	}

	/** Sparks thrown from the pinion on the starter's facing side. */
	private void pinionSparks() {
		Vec3 out = Vec3.atLowerCornerOf(getBlockState().getValue(StarterBlock.FACING).getNormal());
		// Half a block out on the facing side, jittered by up to 0.25 on each axis, with sparks
		// thrown back toward the block.
		Vec3 at = Vec3.atCenterOf(worldPosition).add(out.scale(0.5))
				.add((level.random.nextDouble() - 0.5) * 0.5, (level.random.nextDouble() - 0.5) * 0.5,
						(level.random.nextDouble() - 0.5) * 0.5);
		ExhaustFire.sparks(level, at, out.scale(-0.05), 1, 0.08);
	}

	public float drag() {
		return drag;
	}

	@Override
	public float calculateStressApplied() {
		// Kept in step with drag for the kinetic network's own bookkeeping.
		lastStressApplied = drag;
		return drag;
	}

	// ---- EngineMember ----

	@Override
	public void detachFromEngine() {
		primaryPos = null;
		cranking = false;
		turning = false;
		drawingCharge = false;
		electricReady = false;
		unfed = false;
		drag = 0;
		smoothedDrag = 0;
		// Removes this starter's stress at once instead of letting it smooth down.
		if (hasNetwork()) getOrCreateNetwork().updateStressFor(this, 0f);
		sendData();
	}

	// ---- save/load ----

	@Override
	protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		super.write(tag, registries, clientPacket);
		tag.putFloat("Drag", drag);
		tag.putBoolean("Cranking", cranking);
		tag.putBoolean("Turning", turning);
		tag.putBoolean("BatteryWeak", batteryWeak);
		tag.putBoolean("DrawingCharge", drawingCharge);
		tag.putBoolean("ElectricReady", electricReady);
		tag.putBoolean("Unfed", unfed);
		if (primaryPos != null) tag.put("Primary", NbtUtils.writeBlockPos(primaryPos));
	}

	@Override
	protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		super.read(tag, registries, clientPacket);
		drag = SavedNumbers.read(tag, "Drag", 0f);
		// The smoothed target is not saved, so it restarts from the saved drag and nothing jumps
		// after loading.
		smoothedDrag = drag;
		cranking = tag.getBoolean("Cranking");
		turning = tag.getBoolean("Turning");
		batteryWeak = tag.getBoolean("BatteryWeak");
		drawingCharge = tag.getBoolean("DrawingCharge");
		electricReady = tag.getBoolean("ElectricReady");
		unfed = tag.getBoolean("Unfed");
		// A missing Primary tag means detached.
		primaryPos = NbtUtils.readBlockPos(tag, "Primary").orElse(null);
	}

	@Override
	public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
		CELang.translate("goggles.starter").forGoggles(tooltip);
		String line;
		ChatFormatting color;
		// The first matching case wins, so the order sets which state is shown.
		if (primaryPos == null) {
			line = "goggles.starter.no_engine";
			color = ChatFormatting.RED;
		} else if (batteryWeak && wantsToCrank()) {
			line = "goggles.starter.weak";
			color = ChatFormatting.GOLD;
		} else if (cranking && isHandCranked() && !Signals.hasNeighbour(level, worldPosition)) {
			line = "goggles.starter.by_hand";
			color = ChatFormatting.YELLOW;
		} else if (cranking && isElectric()) {
			line = "goggles.starter.electric";
			color = ChatFormatting.AQUA;
		} else if (unfed && !cranking) {
			line = "goggles.starter.unfed";
			color = ChatFormatting.RED;
		} else if (cranking && warmsColdEngines()) {
			line = "goggles.starter.warming";
			color = ChatFormatting.GOLD;
		} else if (cranking) {
			line = "goggles.starter.cranking";
			color = ChatFormatting.YELLOW;
		} else if (wantsToCrank()) {
			line = "goggles.starter.overrun";
			color = ChatFormatting.GREEN;
		} else {
			line = "goggles.starter.idle";
			color = ChatFormatting.GRAY;
		}
		GoggleLines.add(CELang.translate(line).style(color), tooltip, 1);
		if (drawingCharge) {
			GoggleLines.add(CELang.translate("goggles.starter.drawing").style(ChatFormatting.AQUA),
					tooltip, 1);
		}
		super.addToGoggleTooltip(tooltip, isPlayerSneaking);
		// Always true, so the goggle tooltip is always shown.
		return true;
	}
}
