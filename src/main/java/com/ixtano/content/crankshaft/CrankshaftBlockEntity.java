package com.ixtano.content.crankshaft;

import com.ixtano.config.CEClientConfig;
import com.ixtano.content.CasingPaint;
import com.ixtano.content.EngineNoteSound;
import com.ixtano.content.GoggleLines;
import com.ixtano.content.PaintedBlockEntity;
import com.ixtano.content.RenderRotation;
import com.ixtano.content.SavedNumbers;
import com.ixtano.content.display.EngineReadout;
import com.ixtano.content.effects.EngineAmbience;
import com.ixtano.content.effects.EngineEffects;
import com.ixtano.content.effects.ExhaustFire;
import com.ixtano.content.effects.MechanicalNoise;
import com.ixtano.content.effects.RumbleReports;
import com.ixtano.engine.Diagnosis;
import com.ixtano.engine.EngineController;
import com.ixtano.engine.EngineState;
import com.ixtano.engine.EngineSummary;
import com.ixtano.engine.GhostRotation;
import com.ixtano.engine.LoadedBlocks;
import com.ixtano.engine.sim.FiringPattern;
import com.ixtano.engine.sim.StatusLine;
import com.ixtano.engine.sim.Thermal;
import com.ixtano.engine.topology.EngineLayout;
import com.ixtano.engine.topology.EngineMember;
import com.ixtano.engine.topology.EngineTopology;
import com.ixtano.registry.CELang;
import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.List;
import java.util.Locale;

import net.createmod.catnip.lang.LangBuilder;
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
 * The heart of an engine: owns the {@link EngineController} (the physics) when it is the
 * engine's primary, publishes rotation onto the Create network, and renders the spinning
 * shaft. Non-primary members hold a pointer to the primary and mirror its speed.
 * <p>
 * The controller ticks on the <em>server</em> only; the client receives the resulting
 * {@link EngineSummary} over the wire and uses it for visuals.
 */
public class CrankshaftBlockEntity extends GeneratingKineticBlockEntity implements EngineMember, PaintedBlockEntity {

	/** The finish the player painted onto this crankshaft. */
	private final PaintedBlockEntity.Cell paint = new PaintedBlockEntity.Cell();
	
	/** Degrees one scroll step turns the throw. */
	public static final int THROW_ANGLE_STEP = 15;

	@Override
	public CasingPaint casingPaint() {
		return paint.get();
	}

	@Override
	public void setCasingPaint(CasingPaint dye) {
		paint.set(dye);
		// The paint is both saved and sent to clients for rendering.
		this.setChanged();
		this.sendData();
	}
	
	/** Number of dial positions on a throw. */
	private static final int MAX_ANGLE_STEPS = 24;
	
	/** The throw's crankpin angle, in {@link #THROW_ANGLE_STEP}s; null on plain shafts. */
	public ScrollValueBehaviour throwAngle;

	/** Throws get a dial for their crankpin angle; changing it re-does the topology. */
	@Override
	public void addBehaviours(java.util.List<BlockEntityBehaviour> behaviours) {
		super.addBehaviours(behaviours);
		// Only throws get the dial; plain shafts leave throwAngle null.
		if (getBlockState().getBlock() instanceof CrankshaftBlock cb && cb.isThrow()) {
			throwAngle = new ScrollValueBehaviour(CELang.translate("value.throw_angle").component(), this, throwAngleBox());
			// Steps run from 0 to 23, so the largest angle is 23 × 15 = 345°.
			throwAngle.between(0, MAX_ANGLE_STEPS - 1);
			// Shows the angle in degrees, e.g. step 6 shows "90°".
			throwAngle.withFormatter(v -> (v * THROW_ANGLE_STEP) + "\u00b0");
			// The crankpin angle is part of the engine's layout, so a change re-evaluates the
			// topology.
			throwAngle.withCallback(v -> EngineTopology.markDirty(level, worldPosition));
			behaviours.add(throwAngle);
		}
	}
	/** Where the throw angle dial sits on the block. */
	protected ValueBoxTransform throwAngleBox() {
		return new SideValueBox(14.5f);
	}
	/** The dialled angle in degrees; 0 without a dial. */
	public double throwAngle() {
		return throwAngle == null ? 0 : throwAngle.getValue() * THROW_ANGLE_STEP;
	}
	
	/** Direction of this member relative to its primary: 1 or -1. */
	private int sense = 1;
	/** The physics — null on non-primary members and bare shafts. */
	@Nullable
	private EngineController controller;
	/** Motion adopted from a broken-apart engine or restored from disk, applied on build. */
	@Nullable
	private EngineController.Motion savedMotion;
	/** The engine's latest readings — mirrored to the client. */
	@Nullable
	private EngineSummary summary;
	
	/** Speed and capacity last published to the Create network. */
	private float publishedSpeed;
	private float publishedCapacity;
	/** Stress this member applies as a brake. */
	private float brakeImpact;
	/** Extra stress applied to this member from outside the engine. */
	private float outsideLoad;
	/** True after {@link #holdForTests}: later publishes are ignored. */
	private boolean held;
	
	/** Where the rotation comes from: our own controller, or the primary we mirror. */
	@Nullable
	private BlockPos primaryPos;

	/** How this member's rotation reaches the screen — on its own clock, or following the primary's. */
	private final RenderRotation rotation = new RenderRotation();
	private final GhostRotation ghost = new GhostRotation();

	@Nullable
	private EngineAmbience ambience;
	public CrankshaftBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	@Override
	public void initialize() {
		super.initialize();
		// A newly loaded member may join, split or extend an engine, so the shape is re-evaluated.
		EngineTopology.markDirty(level, worldPosition);
	}

	@Override
	public void tick() {
		super.tick();
		if (level == null) return;
		if (level.isClientSide) {
			tickClient();
		} else {
			// Only a primary owns a controller. Every server-side member ticks its ghost rotation.
			if (controller != null) controller.tick();
			ghost.tick(this);
		}
	}

	private void tickClient() {
		if (throwAngle != null) dryBearingSparks();
		if (primaryPos != null) RumbleReports.member.near(primaryPos, worldPosition, level);
		// only the primary runs the engine's ambience and sound
		if (summary != null && worldPosition.equals(primaryPos)) {
			RumbleReports.engine.running(worldPosition, summary);
			// Ambience is only ever created here, on the client, so it stays null on the server.
			if (ambience == null) ambience = new EngineAmbience(this);
			// The note is only started while the engine turns; ambience still ticks when stopped.
			if (summary.state().turning()) EngineNoteSound.ensurePlaying(this);
			ambience.tick(summary);
		}
	}

	/** Sparks, and sometimes crankcase smoke, from a throw running short of oil — every other tick. */
	private void dryBearingSparks() {
		// Runs on alternate ticks only, offset by the block position so neighbouring throws take
		// turns. For example, an even position long sparks on even game times and an odd one on
		// odd times.
		if (((level.getGameTime() + worldPosition.asLong()) & 1L) != 0L || !CEClientConfig.particles()) return;
		EngineSummary engine = engineSummary();
		if (engine == null || engine.state() == EngineState.STALLED) return;
		float dryness = MechanicalNoise.squealLevel(engine.rpm(), engine.lubrication());
		// Below 0.05 dryness nothing is emitted. Above it the chance per run is half the dryness,
		// so a dryness of 0.4 gives a 20% chance.
		if (dryness <= 0.05f || level.random.nextFloat() >= 0.5f * dryness) return;
		Vec3 at = Vec3.atCenterOf(worldPosition).add((level.random.nextDouble() - 0.5) * 0.5,
				(level.random.nextDouble() - 0.5) * 0.5, (level.random.nextDouble() - 0.5) * 0.5);
		ExhaustFire.sparks(level, at, Vec3.ZERO, 1 + level.random.nextInt(2), 0.16);
		if (level.random.nextFloat() < MechanicalNoise.crankcaseSmoke(engine.rpm(), engine.lubrication()))
			EngineEffects.crankcaseSmoke(level, at);
	}

	/** Hands an intake position to the engine's ambience, on this member or its primary. */
	public void offerIntake(Vec3 mouth) {
		// On the server ambience is always null and no primary has one, so the intake is dropped.
		// On a client it goes to a loaded primary, or is dropped if that primary is unloaded.
		if (ambience != null) {
			ambience.offerIntake(mouth);
		} else if (primaryPos != null && !primaryPos.equals(worldPosition) && level != null
				&& LoadedBlocks.blockEntity(level, primaryPos) instanceof CrankshaftBlockEntity primary
				&& primary.ambience != null) {
			primary.ambience.offerIntake(mouth);
		}
	}

	public boolean catching() {
		// False whenever neither this member nor a loaded primary holds an ambience.
		if (ambience != null) return ambience.catching();
		return primaryPos != null && !primaryPos.equals(worldPosition) && level != null
				&& LoadedBlocks.blockEntity(level, primaryPos) instanceof CrankshaftBlockEntity primary
				&& primary.ambience != null && primary.ambience.catching();
	}

	@Override
	public void onSpeedChanged(float previousSpeed) {
		super.onSpeedChanged(previousSpeed);
		// starting or stopping changes the engine's shape
		if (level != null && !level.isClientSide && (previousSpeed == 0) != (getSpeed() == 0))
			EngineTopology.markDirty(level, worldPosition);
	}

	/** Fresh controller from a new shape. Carry over post-split state, else restore the saved motion. */
	public void adoptLayout(EngineLayout layout, @Nullable EngineController.Motion carried) {
		// Re-running the topology on an unchanged layout keeps the live controller, so its physics
		// state is not reset.
		if (controller != null && controller.layout().equals(layout)) return;
		// Motion is taken from the carried split state first, then the current controller, then
		// what was read from disk.
		EngineController.Motion m = carried != null ? carried : controller != null ? controller.motion() : savedMotion;
		// Saved motion is applied to one build only; later rebuilds use the live controller's
		// motion.
		savedMotion = null;
		controller = new EngineController(this, layout, m);
		
		setPrimary(worldPosition, 1);
	}
	/** Rebuild the controller in place on the same layout, carrying its motion. */
	public void rebuildEngine() {
		if (controller == null) return;
		controller = new EngineController(this, controller.layout(), controller.motion());
		setPrimary(worldPosition, 1);
	}

	@Nullable public EngineController controller() { return controller; }

	/** Current motion — live controller, else what a broken assembly would hand over. */
	@Nullable
	public EngineController.Motion captureMotion() {
		if (controller != null) return controller.motion();
		return savedMotion;
	}

	/** Drop the controller, its saved motion and the summary. */
	public void releaseEngine() {
		// The controller is shut down before being dropped. The packet that follows has no
		// summary, which clears it on clients.
		if (controller != null) controller.shutDown();
		controller = null;
		savedMotion = null;
		summary = null;
		sendData();
	}
	@Override
	public void detachFromEngine() {
		// The controller must be released first. stopGenerating does nothing while a controller
		// exists, so the zero publishes would otherwise be skipped.
		if (controller != null) releaseEngine();
		stopGenerating();
		if (primaryPos != null) { primaryPos = null; sendData(); }
	}

	@Nullable
	public BlockPos primaryPos() { return primaryPos; }

	public void setPrimary(BlockPos primary, int sense) {
		// a new primary means someone else drives: step out of generator status
		if (!primary.equals(worldPosition)) stopGenerating();
		// Same primary and sense: nothing changed, so no packet is sent.
		if (primary.equals(primaryPos) && sense == this.sense) return;
		primaryPos = primary;
		this.sense = sense;
		sendData();
	}
	/** Publish zero brake, capacity and speed, unless we own a controller. */
	private void stopGenerating() {
		// The owner of a controller keeps publishing whatever its controller sets.
		if (controller != null) return;
		publishBrake(0);
		publishCapacity(0);
		publishSpeed(0);
	}
	
	/** Server-only: readings worth putting on the wire, sent on change (not every tick). */
	public void updateSummary(EngineSummary next) {
		// The first summary is always sent. Later ones only go out when they differ, which keeps
		// per-tick updates off the wire.
		if (summary != null && !next.differsFrom(summary)) return;
		summary = next;
		sendData();
	}

	/** Publish the given speed and capacity, then ignore any later publishes. */
	public void holdForTests(float speed, float capacity) {
		// Held is cleared so these two publishes get through. Setting it afterwards blocks every
		// later publish, including stopGenerating's.
		held = false;
		publishSpeed(speed);
		publishCapacity(capacity);
		held = true;
	}

	/** Speed this member generates on the Create network. */
	public void publishSpeed(float rpm) {
		// A repeated value is skipped, so calling this every tick does not re-trigger the network
		// rotation update.
		if (held ? true : rpm == publishedSpeed) return;
		publishedSpeed = rpm;
		this.updateGeneratedRotation();
	}
	public void publishCapacity(float su) {
		if (held ? true : su == publishedCapacity) return;
		publishedCapacity = su;
		// While the published speed is 0, a new capacity is only stored. The network is told only
		// when this member is already turning on a network.
		if (this.hasNetwork() && publishedSpeed != 0)
			this.notifyStressCapacityChange(this.calculateAddedStressCapacity());
	}

	/** The capacity last published to the network. */
	public float publishedCapacity() {
		return publishedCapacity;
	}

	/** Set the brake stress this member applies to the network. */
	public void publishBrake(float su) {
		// Nothing to change when brake and applied stress are already zero. A non-zero outside
		// load keeps lastStressApplied above zero, so the update still goes through.
		if (su == 0 && brakeImpact == 0 && lastStressApplied == 0) return;
		brakeImpact = su;
		if (this.hasNetwork())
			this.getOrCreateNetwork().updateStressFor(this, this.calculateStressApplied());
	}

	/** Set the outside load this member applies to the network. */
	public void publishOutsideLoad(float su) {
		if (su == outsideLoad) return;
		outsideLoad = su;
		if (this.hasNetwork())
			this.getOrCreateNetwork().updateStressFor(this, this.calculateStressApplied());
	}

	// -- readbacks for the tooltip: the network's own figures, not a re-derivation --
	public float outsideLoad() { return outsideLoad; }
	public float brakeImpact() { return brakeImpact; }
	public float networkCapacity() { return capacity; }
	public float networkStress() { return stress; }

	@Override
	public float getGeneratedSpeed() {
		return publishedSpeed;
	}
	/** Capacity this member adds to the network. */
	public float calculateAddedStressCapacity() {
		// Also records the figure in the base class's lastCapacityProvided on every call.
		lastCapacityProvided = publishedCapacity;
		return publishedCapacity;
	}
	/** Stress this member applies to the network: brake plus outside load. */
	public float calculateStressApplied() {
		// The applied stress is the sum, e.g. a brake of 8 plus an outside load of 4 gives 12. It
		// is stored in lastStressApplied, which publishBrake's early exit reads.
		lastStressApplied = brakeImpact + outsideLoad;
		return lastStressApplied;
	}

	/** Angle to draw this member's throw at, following its primary. */
	public double rotation(float partialTick) {
		float speed = getTheoreticalSpeed();
		// follow the primary's clock while turning in step with it; otherwise keep our own
		if (primaryPos != null && !primaryPos.equals(worldPosition) && level != null
				&& LoadedBlocks.blockEntity(level, primaryPos) instanceof CrankshaftBlockEntity primary
				&& primary.getTheoreticalSpeed() * sense == speed) {
			// A sense of -1 means this member turns opposite to the primary, so the primary's
			// angle is negated before following it.
			return rotation.follow(partialTick, sense * primary.rotation.alignedAt(partialTick, primary.getTheoreticalSpeed()));
		}
		return rotation.alignedAt(partialTick, speed);
	}

	/** The engine's latest readings, or null off-engine. */
	@Nullable
	public EngineSummary summary() {
		return summary;
	}

	@Override
	protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		paint.write(tag);
		tag.putFloat("EngineSpeed", publishedSpeed);
		tag.putFloat("EngineCapacity", publishedCapacity);
		if (primaryPos != null) tag.put("Primary", NbtUtils.writeBlockPos(primaryPos));
		tag.putInt("Sense", sense);
		// save the engine's motion so it resumes after a save/reload
		EngineController.Motion m = captureMotion();
		// Motion goes only into saved data, never into client packets. Clients get the summary
		// instead.
		if (m != null && !clientPacket) {
			net.minecraft.nbt.CompoundTag mt = new net.minecraft.nbt.CompoundTag();
			mt.putDouble("Angle", m.angle());
			mt.putDouble("Omega", m.omega());
			mt.putInt("Direction", m.direction());
			mt.putDouble("Film", m.film());
			mt.putDouble("Dilution", m.dilution());
			mt.putDouble("Condition", m.condition());
			mt.putDouble("Temperature", m.temperature());
			tag.put("Motion", mt);
		}
		// The summary only travels in client packets; saves rebuild it from the live controller.
		if (clientPacket && summary != null) tag.put("Summary", summary.write());
		// The base class writes after our fields.
		super.write(tag, registries, clientPacket);
	}
	/** Corrupt NaNs degrade to rest instead of reaching the solver. */
	private static double finite(double value, double fallback) {
		return Double.isFinite(value) ? value : fallback;
	}

	@Override
	protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		paint.read(tag, level, worldPosition, this.getBlockState());
		publishedSpeed = SavedNumbers.read(tag, "EngineSpeed", 0);
		publishedCapacity = SavedNumbers.read(tag, "EngineCapacity", 0);
		// A missing Primary tag leaves the member with no primary.
		primaryPos = NbtUtils.readBlockPos(tag, "Primary").orElse(null);
		// Any negative stored sense reads as -1. A missing, zero or positive value reads as 1,
		// e.g. -3 becomes -1 and 0 becomes 1.
		sense = tag.contains("Sense") && tag.getInt("Sense") < 0 ? -1 : 1;
		// Without a Motion tag the earlier savedMotion is kept. Condition defaults to 1 and
		// Temperature to 0.7 when absent or non-finite.
		if (tag.contains("Motion")) {
			net.minecraft.nbt.CompoundTag mt = tag.getCompound("Motion");
			// non-finite values from a corrupted save fall back to defaults
			savedMotion = new EngineController.Motion(
					finite(mt.getDouble("Angle"), 0), finite(mt.getDouble("Omega"), 0),
					mt.getInt("Direction"), finite(mt.getDouble("Film"), 0),
					finite(mt.getDouble("Dilution"), 0),
					mt.contains("Condition") ? finite(mt.getDouble("Condition"), 1) : 1,
					mt.contains("Temperature") ? finite(mt.getDouble("Temperature"), 0.7) : 0.7,
					null);
		}
		// A client packet without a summary clears it, so a released engine stops showing
		// readings.
		if (clientPacket)
			summary = tag.contains("Summary") ? EngineSummary.read(tag.getCompound("Summary")) : null;
		// The base class reads after our fields are restored.
		super.read(tag, registries, clientPacket);
	}

	/** Readings to show: our own, else the loaded primary's, or null if there is none. */
	@Nullable
	public EngineSummary engineSummary() {
		// Own readings win. Otherwise the primary's are used, but only while that primary is
		// loaded.
		if (summary != null) return summary;
		if (primaryPos != null && level != null
				&& LoadedBlocks.blockEntity(level, primaryPos) instanceof CrankshaftBlockEntity p) {
			return p.summary;
		}
		return null;
	}
	@Override
	public boolean addToGoggleTooltip(java.util.List<Component> tooltip, boolean isPlayerSneaking) {
		// the engine first, the shaft after
		EngineSummary engine = engineSummary();
		if (engine != null) addEngineTooltip(tooltip, engine, isPlayerSneaking);
		boolean kinetics = super.addToGoggleTooltip(tooltip, isPlayerSneaking);
		// if EITHER source had something to say, the tooltip should show
		return engine != null || kinetics;
	}
	private static void addEngineTooltip(List<Component> tooltip, EngineSummary engine, boolean isPlayerSneaking) {
		CELang.translate("goggles.engine").forGoggles(tooltip);
		ChatFormatting stateColour = switch (engine.state()) {
			case RUNNING -> ChatFormatting.GREEN;
			case CRANKING -> ChatFormatting.YELLOW;
			case COASTING -> ChatFormatting.GRAY;
			case OVERLOADED -> ChatFormatting.GOLD;
			case INCOMPLETE, STALLED, BROKEN -> ChatFormatting.RED;
		};
		GoggleLines.add(CELang.translate(engine.state().langKey()).style(stateColour), tooltip, 1);
		// a broken engine reports nothing measurable — the wrecked state is the whole story
		if (engine.state() == EngineState.BROKEN) {
			GoggleLines.add(CELang.translate("goggles.broken.hint").style(ChatFormatting.GRAY), tooltip, 1);
			return;
		}
		if (engine.lines() > 1) GoggleLines.add(CELang.translate("goggles.coupled", engine.lines()).style(ChatFormatting.GRAY), tooltip, 1);
		// -- health, oil and heat: an incomplete engine has no physics to fill these --
		if (engine.state() != EngineState.INCOMPLETE) {
			addHealth(tooltip, engine, isPlayerSneaking);
			// Lubrication 0.25 rounds to 25, which shows red. Below 70 shows gold, 70 or more
			// green.
			int oil = Math.round(engine.lubrication() * 100);
			GoggleLines.add(CELang.translate("goggles.lubrication", oil).style(oil < 30 ? ChatFormatting.RED : oil < 70 ? ChatFormatting.GOLD : ChatFormatting.GREEN), tooltip, 1);
			if (oil < 30) GoggleLines.add(CELang.translate("goggles.lubrication.dry").style(ChatFormatting.GRAY), tooltip, 2);
			// Oil condition bands: below 30 red, below 60 gold, otherwise green.
			int fresh = Math.round(engine.condition() * 100);
			GoggleLines.add(CELang.translate("goggles.oil_condition", fresh).style(fresh < 30 ? ChatFormatting.RED : fresh < 60 ? ChatFormatting.GOLD : ChatFormatting.GREEN), tooltip, 1);
			if (fresh < 30 && isPlayerSneaking) GoggleLines.add(CELang.translate("goggles.oil_condition.hint").style(ChatFormatting.DARK_GRAY), tooltip, 2);
			if (engine.oilPerMinute() >= 0.05) GoggleLines.add(CELang.translate("goggles.oil_use", format(engine.oilPerMinute())).style(ChatFormatting.GRAY), tooltip, 2);
			if (engine.filtered()) GoggleLines.add(CELang.translate("goggles.oil_filtered").style(ChatFormatting.GRAY), tooltip, 2);
			addTemperature(tooltip, engine, isPlayerSneaking);
			// -1000 marks "no intake temperature"
			if (engine.intakeCelsius() != -1000f) GoggleLines.add(CELang.translate("goggles.intake_temperature", Math.round(engine.intakeCelsius())).style(ChatFormatting.GRAY), tooltip, 1);
			int dirt = Math.round(engine.intakeDirt() * 100);
			if (dirt >= 1) {
				GoggleLines.add(CELang.translate("goggles.intake_air", dirt).style(ChatFormatting.GOLD), tooltip, 1);
				if (isPlayerSneaking) GoggleLines.add(CELang.translate("goggles.intake_air.hint").style(ChatFormatting.DARK_GRAY), tooltip, 2);
			}
			// Muffling is shown as a percentage, e.g. 0.35 shows 35.
			if (engine.muffling() > 0f) GoggleLines.add(CELang.translate("goggles.muffled", Math.round(engine.muffling() * 100)).style(ChatFormatting.GRAY), tooltip, 2);
			int dilution = Math.round(engine.thinning() * 100);
			// Thinning under 5% is not shown.
			if (dilution >= 5) {
				GoggleLines.add(CELang.translate("goggles.lubrication.thinned", dilution).style(ChatFormatting.GOLD), tooltip, 1);
				if (isPlayerSneaking) GoggleLines.add(CELang.translate("goggles.lubrication.thinned.hint").style(ChatFormatting.DARK_GRAY), tooltip, 2);
			}
		}
		// With no cylinders and no source lines there is nothing more to report, so the remaining
		// sections are skipped.
		if (engine.cylinders() == 0 && engine.sourceLines().isEmpty()) {
			GoggleLines.add(CELang.translate("goggles.no_cylinders").style(ChatFormatting.GRAY), tooltip, 1);
			return;
		}
		// -- performance needs something to be performing: STALLED has nothing to report --
		if (engine.state() != EngineState.STALLED) {
			pair(tooltip, "goggles.speed", ChatFormatting.AQUA, CELang.translate("goggles.rpm", Math.round(engine.rpm())));
			pair(tooltip, "goggles.available_torque", ChatFormatting.AQUA,
				 CELang.translate("goggles.su_per_rpm", format(engine.availableTorque())));
			// Load above available torque turns both this line and the horsepower line gold.
			pair(tooltip, "goggles.load", engine.loadTorque() > engine.availableTorque() ? ChatFormatting.GOLD : ChatFormatting.AQUA,
				 CELang.translate("goggles.su_per_rpm", format(engine.loadTorque())));
			pair(tooltip, "goggles.horsepower", engine.loadTorque() > engine.availableTorque() ? ChatFormatting.GOLD : ChatFormatting.AQUA,
				 CELang.translate("goggles.hp", EngineReadout.hp(EngineReadout.output(engine)), EngineReadout.hp(EngineReadout.capacity(engine))));
			pair(tooltip, "goggles.fuel_use", ChatFormatting.AQUA, CELang.translate("goggles.mb_per_minute", format(engine.fuelPerMinute())));
		}
		// -- lines reported by the engine's sources --
		addSourceLines(tooltip, engine);
		// Source lines were still shown above; firing, ripple and flex need cylinders.
		if (engine.cylinders() == 0) {  // no cylinders: only the inertia is left to report
			GoggleLines.add(CELang.translate("goggles.inertia", format(engine.inertia())).style(ChatFormatting.DARK_GRAY), tooltip, 1);
			return;
		}
		GoggleLines.add(CELang.translate("goggles.firing", engine.firing(), engine.cylinders())
					.style(engine.firing() == engine.cylinders() ? ChatFormatting.GREEN : ChatFormatting.GOLD), tooltip, 1);
		float[] intervals = engine.firingIntervals();
		// With no intervals the line is left out.
		if (intervals.length > 0)
			GoggleLines.add(CELang.translate("goggles.firing_intervals", FiringPattern.describe(intervals)).style(ChatFormatting.GRAY), tooltip, 1);
		if (engine.state() != EngineState.STALLED) {
			int ripple = Math.round(engine.ripple() * 100);
			// Ripple above 15% shows gold.
			GoggleLines.add(CELang.translate("goggles.ripple", ripple).style(ripple > 15 ? ChatFormatting.GOLD : ChatFormatting.GRAY), tooltip, 1);
			int lost = Math.round(engine.roughness() * 100);
			// Roughness under 2% is not shown.
			if (lost >= 2)
				GoggleLines.add(CELang.translate("goggles.roughness", lost).style(ChatFormatting.GOLD), tooltip, 1);
		}
		int flexed = Math.round(engine.flex() * 100);
		// Flex rounding to 0% shows nothing.
		if (flexed >= 1) {
			GoggleLines.add(CELang.translate("goggles.flex", flexed, engine.longestLine()).style(ChatFormatting.GOLD), tooltip, 1);
			if (isPlayerSneaking)
				GoggleLines.add(CELang.translate("goggles.flex.hint", 8).style(ChatFormatting.DARK_GRAY), tooltip, 2);
		}
		GoggleLines.add(CELang.translate("goggles.inertia", format(engine.inertia())).style(ChatFormatting.DARK_GRAY), tooltip, 1);
		if (engine.starterEngaged()) GoggleLines.add(CELang.translate("goggles.starter_engaged").style(ChatFormatting.YELLOW), tooltip, 1);
	}
	/** The engine's own status lines, each coloured by its tone. */
	private static void addSourceLines(List<Component> tooltip, EngineSummary engine) {
		for (StatusLine line : engine.sourceLines()) {
			ChatFormatting colour = switch (line.tone()) {
				case NOTE -> ChatFormatting.GRAY;
				case GOOD -> ChatFormatting.GREEN;
				case WARN -> ChatFormatting.GOLD;
				case BAD -> ChatFormatting.RED;
			};
			GoggleLines.add(CELang.builder()
					.add(Component.translatable(line.key(), line.args().toArray()))
					.style(colour), tooltip, 1);
		}
	}
	/** One line: grey label, then the value in its colour. */
	private static void pair(List<Component> tooltip, String labelKey, ChatFormatting valueColour, LangBuilder value) {
		GoggleLines.add(CELang.builder().add(CELang.translate(labelKey).style(ChatFormatting.GRAY)).space().add(value.style(valueColour)), tooltip, 1);
	}

	private static void addHealth(List<Component> tooltip, EngineSummary engine, boolean isPlayerSneaking) {
		ChatFormatting colour = switch (engine.health()) {
			case HEALTHY -> ChatFormatting.GREEN;
			case ROUGH -> ChatFormatting.GOLD;
			case FAILING -> ChatFormatting.RED;
		};
		GoggleLines.add(CELang.translate("goggles.health.line", CELang.translate(engine.health().langKey()).string()).style(colour), tooltip, 1);
		if (engine.cause() != Diagnosis.Cause.NONE && (engine.health() == Diagnosis.Health.FAILING || isPlayerSneaking)) {
			GoggleLines.add(CELang.translate(engine.cause().langKey()).style(ChatFormatting.GRAY), tooltip, 2);
		}
	}
	/** Temperature line, coloured by its band. */
	private static void addTemperature(List<Component> tooltip, EngineSummary engine, boolean isPlayerSneaking) {
		float temperature = engine.temperature();
		// While cooling, the band colour, coolant use and pilot line are all skipped.
		if (engine.cooling()) {  // cooling takes precedence over the heat band
			GoggleLines.add(CELang.translate("goggles.temperature.cooling", Thermal.degrees(temperature)).style(ChatFormatting.AQUA), tooltip, 1);
			if (isPlayerSneaking) GoggleLines.add(CELang.translate("goggles.temperature.cooling.hint").style(ChatFormatting.DARK_GRAY), tooltip, 2);
			return;
		}
		Thermal.Band band = Thermal.band(temperature);
		ChatFormatting colour = switch (band) {
			case COLD -> ChatFormatting.AQUA;
			case COOL -> ChatFormatting.BLUE;
			case WARM -> ChatFormatting.GREEN;
			case HOT -> ChatFormatting.GOLD;
			case OVERHEATING -> ChatFormatting.RED;
			// Critical flashes between red and dark red every half second of wall-clock time.
			case CRITICAL -> (System.currentTimeMillis() / 500) % 2 == 0 ? ChatFormatting.RED : ChatFormatting.DARK_RED;
		};
		GoggleLines.add(CELang.translate(band.langKey(), Thermal.degrees(temperature)).style(colour), tooltip, 1);
		// Coolant use replaces the hint. The hint appears only when no coolant flows and the
		// temperature is at least 0.65.
		if (engine.coolantRate() > 0f) {
			GoggleLines.add(CELang.translate("goggles.coolant_use", format(engine.coolantRate())).style(ChatFormatting.GRAY), tooltip, 2);
		} else if (isPlayerSneaking && temperature >= 0.65)
			GoggleLines.add(CELang.translate("goggles.temperature.hint").style(ChatFormatting.DARK_GRAY), tooltip, 2);
		if (engine.pilot()) GoggleLines.add(CELang.translate("goggles.pilot_lit").style(ChatFormatting.YELLOW), tooltip, 1);
	}

	public static String format(double value) {
		// Magnitudes of 100 or more are rounded to whole numbers, e.g. 123.6 gives "124" and
		// -150.2 gives "-150". Smaller values keep one decimal, e.g. 12.34 gives "12.3".
		if (Math.abs(value) >= 100) return String.valueOf(Math.round(value));
		// Locale.ROOT keeps "." as the decimal separator whatever the player's locale.
		return String.format(Locale.ROOT, "%.1f", value);
	}

}
