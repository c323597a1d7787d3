package com.ixtano.content.rotor;

import com.ixtano.config.CEClientConfig;
import com.ixtano.content.ChargeReadout;
import com.ixtano.content.EffectRate;
import com.ixtano.content.EngineNoteSound;
import com.ixtano.content.EnginePoses;
import com.ixtano.content.GoggleLines;
import com.ixtano.content.PartCompression;
import com.ixtano.content.SoundProbe;
import com.ixtano.content.WearReadout;
import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.content.effects.EngineEffects;
import com.ixtano.content.effects.GlowParticleOptions;
import com.ixtano.content.effects.Pitches;
import com.ixtano.content.head.GalleryMember;
import com.ixtano.content.head.MeteringFollow;
import com.ixtano.engine.CylinderStatus;
import com.ixtano.engine.EngineSummary;
import com.ixtano.engine.sim.CamProfile;
import com.ixtano.engine.sim.CycleResult;
import com.ixtano.engine.sim.Muffling;
import com.ixtano.engine.sim.Tuning;
import com.ixtano.engine.sim.Wear;
import com.ixtano.engine.topology.CylinderFault;
import com.ixtano.engine.topology.EngineTopology;
import com.ixtano.registry.CEComponents;
import com.ixtano.registry.CEDataMaps;
import com.ixtano.registry.CEFluids;
import com.ixtano.registry.CELang;
import com.ixtano.registry.CESounds;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.fluid.SmartFluidTankBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;
import com.simibubi.create.foundation.fluid.CombinedTankWrapper;
import com.simibubi.create.foundation.fluid.SmartFluidTank;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.createmod.catnip.lang.LangBuilder;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Rotary engine housing block entity. Builds on the crankshaft block entity and adds its own fuel
 * and oil tanks, a fuel-metering dial, apex-seal and spark-plug wear, and client effects for its
 * three combustion chambers.
 */
public class RotorHousingBlockEntity extends CrankshaftBlockEntity implements GalleryMember {
	/**
	 * A behaviour type separate from the fuel tank's, so the two tanks don't share a key.
	 */
	private static final BehaviourType<SmartFluidTankBehaviour> OIL_TYPE = new BehaviourType<>("rotor_oil_tank");
	/**
	 * Own type, apart from the inherited scroll behaviour.
	 */
	private static final BehaviourType<ScrollValueBehaviour> METERING_TYPE
			= new BehaviourType<>("rotor_fuel_metering");
	/** NBT and clipboard key for the metering dial. */
	private static final String METERING_KEY = "Metering";

	/** Cycle angle at which a chamber's firing effects play. */
	private static final double FIRING_CYCLE_ANGLE = 360;

	/** Cycle angle at which a chamber's intake draught plays. */
	private static final double DRAUGHT_CYCLE_ANGLE = 30;

	/**
	 * Fuel tank, 250 mB, accepting only fluids CEDataMaps counts as fuel.
	 */
	protected SmartFluidTankBehaviour tank;
	/** Lubricant tank. */
	protected SmartFluidTankBehaviour oil;
	/** The fuel-metering dial: 10%..200%. */
	public ScrollValueBehaviour metering;
	/** Fuel tank and oil tank combined into one fluid handler. */
	private IFluidHandler combined;

	/** Last status each chamber reported; null until reported, and cleared again on detach. */
	@Nullable
	private final CylinderStatus[] chambers = new CylinderStatus[3];

	/** Each chamber's cycle angle from the previous client tick, read back to find crossings. */
	private final double[] lastCycle = { Double.NaN, Double.NaN, Double.NaN };

	/** Rate limiters for each chamber's firing effects. */
	private final EffectRate[] bangs = rates(3);

	/** Rate limiters for each chamber's exhaust puffs. */
	private final EffectRate[] puffs = rates(2);

	/** Rate limiters for each chamber's intake draughts. */
	private final EffectRate[] draughts = rates(2);

	private static EffectRate[] rates(int interval) {
		EffectRate[] rates = new EffectRate[3];
		// Each chamber gets its own limiter, all three sharing one interval.
		for (int i = 0; i < rates.length; i++) rates[i] = new EffectRate(interval);

		return rates;
	}

	/** Apex-seal wear shared by all three chambers. */
	private double apexWear;

	/** Whether the apex seals have failed; cleared by fitting new seals. */
	private boolean apexFailed;

	/** Whether an injector assist is fitted. */
	private boolean assist;

	/** Spark-plug wear. */
	private double plugWear;

	public RotorHousingBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	@Override
	public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
		super.addBehaviours(behaviours);

		tank = SmartFluidTankBehaviour.single(this, 250);
		tank.getPrimaryHandler().setValidator(CEDataMaps::isFuel);
		behaviours.add(tank);
		oil = new SmartFluidTankBehaviour(OIL_TYPE, this, 1, 250, false);
		oil.getPrimaryHandler().setValidator(CEFluids::isLubricant);
		behaviours.add(oil);

		// Fuel-metering dial, stored under its own key.
		metering = new ScrollValueBehaviour(CELang.translate("value.fuel_metering").component(), this,
				new RotorValueBox(4.5)) {
			@Override
			public BehaviourType<?> getType() {
				return METERING_TYPE;
			}

			@Override
			public int netId() {
				return 1;
			}

			@Override
			public String getClipboardKey() {
				return METERING_KEY;
			}

			@Override
			public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
				// Persist under METERING_KEY instead of the default ScrollValue key.
				CompoundTag scratch = new CompoundTag();
				// Let the parent write into a scratch tag, then copy its value out under
				// METERING_KEY.
				super.write(scratch, registries, clientPacket);
				nbt.putInt(METERING_KEY, scratch.getInt("ScrollValue"));
			}

			@Override
			public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
				CompoundTag scratch = new CompoundTag();
				// A tag without the key falls back to 10, that is 100%.
				scratch.putInt("ScrollValue", nbt.contains(METERING_KEY) ? nbt.getInt(METERING_KEY) : 10);
				super.read(scratch, registries, clientPacket);
			}
		};
		// 1..20 steps, shown ×10 as 10%..200%.
		metering.between(1, 20);
		metering.value = 10;
		metering.withFormatter(i -> (i * 10) + "%");
		// Runs on every dial change. Level may be null while the block entity is loading.
		metering.withCallback(value -> MeteringFollow.onChanged(level, worldPosition, value));
		behaviours.add(metering);
	}

	@Override
	protected ValueBoxTransform throwAngleBox() {
		return new RotorValueBox(11.5);
	}

	/** The dial setting as a fraction; 1.0 = 100%. */
	@Override
	public double meteringFraction() {
		// Dial steps are tenths. Example: 15 gives 1.5. The max keeps a zero value at 0.1 rather
		// than 0.
		return Math.max(1, metering.getValue()) * 10 / 100d;
	}

	/** The fuel tank alone, never the combined handler. */
	@Override
	public SmartFluidTank tank() {
		return tank.getPrimaryHandler();
	}

	@Override
	public SmartFluidTank oilTank() {
		return oil.getPrimaryHandler();
	}

	/** Fuel and oil tanks as a single handler, built once on first use. */
	public IFluidHandler fluidCapability() {
		// Built lazily. Tank and oil exist only after addBehaviours has run, so this must not be
		// called before then.
		if (combined == null) {
			combined = new CombinedTankWrapper(tank.getCapability(), oil.getCapability());
		}

		return combined;
	}

	public boolean hasAssist() {
		return assist;
	}

	public void setAssist(boolean fitted) {
		// Setting the same value does nothing: no save, no sync, no topology rebuild.
		if (assist == fitted) return;
		assist = fitted;
		setChanged();
		sendData();

		// Fitting or removing the assist changes the engine's layout, so topology is recomputed.
		if (level != null) EngineTopology.markDirty(level, worldPosition);
	}

	/** Spark-plug wear. */
	public double plugWear() {
		return plugWear;
	}

	/** Adds plug wear, syncing only when the readout visibly changes. */
	public void addPlugWear(double amount) {
		double was = plugWear;
		plugWear = Wear.clamp(plugWear + amount);
		setChanged();

		if (WearReadout.moved(was, plugWear)) sendData();
	}

	/** Sets the wear of a newly fitted plug. */
	public void fitPlug(double wear) {
		double fresh = Wear.clamp(wear);
		// Exact equality skips a sync when the same wear is fitted again.
		if (fresh == plugWear) return;

		plugWear = fresh;
		setChanged();
		sendData();
	}

	/** Apex-seal wear; 0 = fresh. */
	public double apexWear() {
		return apexWear;
	}

	/** Whether the apex seals have failed. */
	public boolean apexFailed() {
		return apexFailed;
	}

	/** The failure as shown to players: only in wear mode. */
	public boolean showsApexFailed() {
		return Tuning.wearMode && apexFailed;
	}

	/** Adds apex wear; true when the readout visibly changed, in which case it has been synced. */
	public boolean addApexWear(double amount) {
		double was = apexWear;
		apexWear = Wear.clamp(apexWear + amount);
		setChanged();
		boolean visible = WearReadout.moved(was, apexWear);
		if (visible) sendData();
		return visible;
	}

	/** First failure only: an already-failed apex stays failed. */
	public void failApex() {
		if (apexFailed) return;
		apexFailed = true;
		setChanged();
		sendData();
		EngineTopology.wearChanged(level, worldPosition);
	}

	/**
	 * Fits a fresh apex-seal set, clearing both wear and failure.
	 *
	 * @return false when the seals were already fresh and intact
	 */
	public boolean fitSeals() {
		// Nothing to do, so no save or sync happens.
		if (apexWear == 0 && !apexFailed) return false;

		boolean failureCleared = apexFailed;
		apexWear = 0;
		apexFailed = false;
		setChanged();
		sendData();

		// Only clearing a failure changes engine wear state. A wear reset on intact seals does
		// not.
		if (failureCleared) EngineTopology.wearChanged(level, worldPosition);
		return true;
	}

	/**
	 * Services the apex seals (if intact and repairable) and the spark plug (if fitted and
	 * repairable). False when neither applies.
	 */
	public boolean service() {
		// Failed seals cannot be serviced. Only fitSeals clears a failure.
		boolean seals = !apexFailed && Wear.repairable(apexWear);
		// Plug service needs a plug present in the block state.
		boolean plug = getBlockState().getValue(RotorHousingBlock.HAS_SPARK_PLUG) && Wear.repairable(plugWear);
		if (!seals && !plug) return false;

		if (seals) apexWear = Wear.repaired(apexWear);
		if (plug) plugWear = Wear.repaired(plugWear);
		setChanged();
		sendData();

		return true;
	}

	// --- break-drop inheritance ---
	// Apex wear and failure ride out on the dropped item and come back when it is placed.

	@Override
	protected void collectImplicitComponents(DataComponentMap.Builder components) {
		super.collectImplicitComponents(components);
		// Zero wear and intact seals put nothing on the item.
		if (apexWear > 0) components.set(CEComponents.WEAR.get(), apexWear);
		if (apexFailed) components.set(CEComponents.FAILED.get(), true);
	}

	@Override
	protected void applyImplicitComponents(BlockEntity.DataComponentInput components) {
		super.applyImplicitComponents(components);

		// Only overwrite when the item carries wear or failure.
		Double carried = components.get(CEComponents.WEAR.get());
		boolean failed = Boolean.TRUE.equals(components.get(CEComponents.FAILED.get()));
		// An item without either component leaves this housing's current values alone.
		if (carried == null && !failed) return;

		apexWear = carried == null ? 0 : Wear.clamp(carried);
		apexFailed = failed;
		setChanged();
		sendData();
	}

	@Override
	public void removeComponentsFromTag(CompoundTag tag) {
		super.removeComponentsFromTag(tag);
		// These two travel as item components, so they are stripped from the item's saved tag.
		tag.remove("ApexWear");
		tag.remove("ApexFailed");
	}

	/** Latest status for a chamber, or null if none has been reported. */
	@Nullable
	public CylinderStatus chamber(int index) {
		return chambers[index];
	}

	/** Stores a chamber's status, syncing only when it differs from the last one. */
	public void updateChamber(int index, CylinderStatus next) {
		// `next` must be non-null. The stored entry may be null, and a first report always
		// differs.
		if (!next.differsFrom(chambers[index])) return;

		chambers[index] = next;
		sendData();
	}

	/** Detaching drops all chamber readings. */
	@Override
	public void detachFromEngine() {
		super.detachFromEngine();
		clearChambers();
	}

	/** Clears all three chambers, syncing if any were set. */
	public void clearChambers() {
		boolean any = false;
		for (int i = 0; i < chambers.length; i++) {
			any |= chambers[i] != null;
			chambers[i] = null;
		}
		if (any) sendData();
	}

	// --- persistence ---

	@Override
	protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		super.write(tag, registries, clientPacket);
		// Only non-default values are written. The read below gets 0 and false back for missing
		// keys.
		if (apexWear > 0) tag.putDouble("ApexWear", apexWear);
		if (apexFailed) tag.putBoolean("ApexFailed", true);
		if (plugWear > 0) tag.putDouble("PlugWear", plugWear);
		if (assist) tag.putBoolean("Assist", true);

		// Chambers ride the sync packet only.
		if (!clientPacket) return;

		for (int i = 0; i < chambers.length; i++) {
			if (chambers[i] != null) tag.put("Chamber" + i, chambers[i].write());
		}
	}

	@Override
	protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		super.read(tag, registries, clientPacket);

		apexWear = Wear.clamp(tag.getDouble("ApexWear"));
		apexFailed = tag.getBoolean("ApexFailed");
		plugWear = Wear.clamp(tag.getDouble("PlugWear"));
		assist = tag.getBoolean("Assist");

		// Chamber readings are sent only in sync packets. A disk load leaves them unreported.
		if (!clientPacket) return;

		for (int i = 0; i < chambers.length; i++) {
			// An absent key clears the entry, so chambers cleared on the server clear on the
			// client too.
			chambers[i] = tag.contains("Chamber" + i) ? CylinderStatus.read(tag.getCompound("Chamber" + i)) : null;
		}
	}

	@Override
	public void tick() {
		super.tick();

		// Effects are client-only.
		if (level == null || !level.isClientSide) return;

		tickClient();
	}

	/** Smoke and the odd spark from a housing whose apex seals have failed. */
	private void wearEffects() {
		// Roughly one tick in 8 gives smoke. A spark adds 1 in 6 of those, about 1 in 48 ticks.
		if (!showsApexFailed() || level.random.nextInt(8) != 0) return;

		double x = worldPosition.getX() + 0.2D + level.random.nextDouble() * 0.6D;
		double y = worldPosition.getY() + 0.8D + level.random.nextDouble() * 0.3D;
		double z = worldPosition.getZ() + 0.2D + level.random.nextDouble() * 0.6D;
		level.addParticle(ParticleTypes.SMOKE, x, y, z, 0, 0.04D, 0);

		if (level.random.nextInt(6) == 0) {
			level.addParticle(ParticleTypes.ELECTRIC_SPARK, x, y - 0.3D, z, 0, 0.02D, 0);
		}
	}

	/**
	 * Client-side effects: port openings for the engine note, the heat glow, and each chamber's
	 * firing, intake and exhaust cues as its cycle angle crosses their marks.
	 */
	private void tickClient() {
		wearEffects();

		for (CylinderStatus chamber : chambers) {
			if (chamber != null) EngineNoteSound.reportOpenings(chamber);
		}

		// Every fourth tick, staggered by position.
		if ((level.getGameTime() + worldPosition.asLong() & 3) == 0) {
			// The test above masks the whole sum, because + binds tighter than &. Housings at
			// different positions therefore glow on different ticks.
			EngineEffects.heat(level, worldPosition, engineSummary());
		}

		// Stopped: forget the last angles so a restart does not register crossings.
		if (getTheoreticalSpeed() == 0) {
			// NaN makes the first tick after a restart only record angles. Without it, the jump
			// from the stale angle could look like a crossing.
			Arrays.fill(lastCycle, Double.NaN);
			return;
		}

		float renderTime = AnimationTickHolder.getRenderTime(level);

		// Each chamber's cycle angle runs at 2/3 of the drawn shaft, offset 240 apart.
		double shaft = Math.abs(EnginePoses.drawnShaft(this, renderTime));
		for (int chamber = 0; chamber < chambers.length; chamber++) {
			CylinderStatus current = chambers[chamber];
			// Maps the drawn shaft onto each chamber's 0..720 cycle. The shaft repeats every 1080
			// degrees, which is 720 × 3/2, and chambers sit 360 × 2/3 = 240 apart. Example: shaft
			// 900 gives 600 for chamber 0, 840 → 120 after the wrap for chamber 1, and 1080 → 360
			// for chamber 2.
			double cycle = (shaft % 1080) * (2.0 / 3.0) + chamber * FIRING_CYCLE_ANGLE * (2.0 / 3.0);

			// The chamber offset can push the cycle past 720.
			cycle %= 720;
			double previous = lastCycle[chamber];
			// Store the angle before the skip below, so a chamber that reports later already has a
			// previous angle.
			lastCycle[chamber] = cycle;

			// Crossings need both a reading and a previous angle.
			if (current == null || Double.isNaN(previous)) continue;

			// Forward travel since last tick, wrapped into 0..720. Example: previous 700 and cycle
			// 10 give (10 − 700 + 720) % 720 = 30.
			double travelled = (cycle - previous + 720) % 720;

			// A step past half a cycle counts as a full cycle, so every mark is crossed.
			if (travelled > 360) travelled = 720;

			// Underwater effects, from the first chamber only.
			if (chamber == 0 && CylinderFault.underwater(current.faults())
					&& ((level.getGameTime() & 3) == 0)) {
				// Only every fourth game tick, and only for chamber 0, so three chambers don't
				// triple the effect.
				EngineEffects.flooded(level, current);
				EngineEffects.submerged(level, worldPosition);
			}

			// Offer the open intake mouth, from the first chamber only.
			if (chamber == 0 && (level.getGameTime() & 3) == 0
					&& !current.intakeInlets().isEmpty()) {
				// May be null; then nothing is offered.
				Vec3 mouth = EngineEffects.openMouth(level, current);
				if (mouth != null) offerIntake(mouth);
			}

			// SoundProbe hears every firing crossing. The bang itself is rate-limited inside
			// ignite.
			if (current.result() == CycleResult.FIRED && crosses(previous, travelled, FIRING_CYCLE_ANGLE)) {
				SoundProbe.firing(primaryPos());
				ignite(chamber);
			}

			// The rate limiter is reached only after the inlet and crossing tests pass, because &&
			// short-circuits.
			if (!current.intakeInlets().isEmpty() && crosses(previous, travelled, DRAUGHT_CYCLE_ANGLE)
					&& draughts[chamber].allow(level)) {
				EngineEffects.draught(level, current, engineSummary());
			}

			if (!current.exhaustOutlets().isEmpty()
					&& crosses(previous, travelled, CamProfile.ROTARY.exhaustOpen()) && puffs[chamber].allow(level)) {
				EngineEffects.exhaust(level, current, this);
			}
		}
	}

	/** Whether advancing {@code to} degrees from {@code from} on the 720-degree cycle passes {@code angle}. */
	private static boolean crosses(double from, double to, double angle) {
		// Distance forward from `from` to the mark. A mark exactly at `from` gives 0 and is not
		// counted, so it fires once, on the tick that lands on it. With `to` forced to 720, every
		// other mark counts. Example: from 350, to 20, angle 360 gives delta 10, which is crossed.
		double delta = (angle - from + 720) % 720;
		return delta > 0 && delta <= to;
	}

	/** Firing bang and flash for a chamber, rate-limited and only with a player nearby. */
	private void ignite(int chamber) {
		// Checked before the player search, so a limited tick does no lookup.
		if (!bangs[chamber].allow(level)) return;

		// Needs a player within 48 blocks of the block centre.
		if (level.getNearestPlayer(worldPosition.getX() + 0.5D, worldPosition.getY() + 0.5D,
				worldPosition.getZ() + 0.5D, 48, EngineEffects.SPECTATORS_TOO) == null) return;

		RandomSource random = level.random;
		EngineSummary engine = engineSummary();

		// Without an engine summary, muffling counts as 0.
		float volume = CEClientConfig.bangVolume() * Muffling.volume(engine == null ? 0 : engine.muffling());

		// Skip the bang when the engine note is already heard for this engine.
		boolean inTheNote = primaryPos() != null && EngineNoteSound.heard(primaryPos());

		if (volume > 0 && !inTheNote) {
			level.playLocalSound(worldPosition, CESounds.CYLINDER_FIRE.get(), SoundSource.BLOCKS, volume,
					Pitches.near(1.13F, random.nextFloat()), false);
		}

		// Particles off or photosensitive mode stops the flash only. The bang above has already
		// played.
		if (!CEClientConfig.particles() || CEClientConfig.photosensitive()) return;

		for (int i = 0; i < 6; i++) {
			// Spawn inside the middle 0.3..0.7 of the block, with drift of at most ±0.02 per axis.
			double x = worldPosition.getX() + 0.3D + random.nextDouble() * 0.4D;
			double y = worldPosition.getY() + 0.3D + random.nextDouble() * 0.4D;
			double z = worldPosition.getZ() + 0.3D + random.nextDouble() * 0.4D;
			double dx = (random.nextDouble() - 0.5D) * 0.04D;
			double dy = (random.nextDouble() - 0.5D) * 0.04D;
			double dz = (random.nextDouble() - 0.5D) * 0.04D;

			// Two white-hot glows, three orange glows, one spark.
			if (i < 2) {
				level.addParticle(
						GlowParticleOptions.fire(0xFFFFFF, 0xFFB44A, 0.12F, 0.90F, 1.5F, 5),
						x, y, z, dx, dy, dz);
			} else if (i < 5) {
				level.addParticle(
						GlowParticleOptions.fire(0xFFD680, 0xE0420A, 0.15F, 0.65F, 1.3F, 9),
						x, y, z, dx, dy, dz);
			} else {
				// The spark drifts 1.5× faster than the glows.
				level.addParticle(ParticleTypes.ELECTRIC_SPARK, x, y, z, dx * 1.5D, dy * 1.5D, dz * 1.5D);
			}
		}
	}

	// --- goggles ---

	@Override
	public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
		CELang.translate("goggles.rotor").forGoggles(tooltip);

		// Faults from the first reporting chamber, plus parts missing from this housing.
		BlockState state = getBlockState();
		int faults = 0;
		CylinderStatus first = null;

		for (CylinderStatus chamber : chambers) {
			if (chamber == null) continue;
			// Faults come from the first non-null chamber only.
			first = chamber;
			faults = chamber.faults();
			break;
		}

		// Missing parts are added even when no chamber has reported.
		if (!state.getValue(RotorHousingBlock.HAS_ROTOR)) faults |= CylinderFault.NO_ROTOR.bit();
		if (!state.getValue(RotorHousingBlock.HAS_INJECTOR)) faults |= CylinderFault.NO_INJECTOR.bit();
		if (!state.getValue(RotorHousingBlock.HAS_SPARK_PLUG)) faults |= CylinderFault.NO_PLUG.bit();

		if (showsApexFailed()) faults |= CylinderFault.APEX_FAILED.bit();

		// One line when all reporting chambers agree; otherwise one line per chamber.
		if (!CylinderFault.disables(faults)) {
			// Disabling faults skip the per-chamber results entirely.
			boolean same = true;
			int reporting = 0;

			for (CylinderStatus chamber : chambers) {
				if (chamber == null) continue;
				reporting++;
				// `first` is non-null here, because it is the first chamber this loop counts.
				same &= chamber.result() == first.result();
			}

			// A single reporting chamber gets a numbered line, not the "all chambers" line. With
			// none reporting, no line is added.
			if (same && reporting > 1) {
				addChamber(tooltip, CELang.translate("goggles.rotor.chambers_all",
						resultText(first.result())), first.result());
			} else {
				for (int i = 0; i < chambers.length; i++) {
					CylinderStatus chamber = chambers[i];
					if (chamber == null) continue;
					// Chambers are shown 1-based.
					addChamber(tooltip, CELang.translate("goggles.rotor.chamber", (i + 1),
							resultText(chamber.result())), chamber.result());
				}
			}

			// Mixture read off the first reporting chamber.
			if (first != null) {
				ChargeReadout.addMixture(tooltip, first, this);

				// Worst preignition across all chambers.
				float worstEarly = 0;
				for (CylinderStatus chamber : chambers) {
					if (chamber != null) worstEarly = Math.max(worstEarly, chamber.preignition());
				}

				// Preignition and fouling only apply with a spark plug.
				if (first.sparkPlug()) {
					ChargeReadout.addPreignition(tooltip, worstEarly, isPlayerSneaking);
					ChargeReadout.addFouling(tooltip, first.fouling(), isPlayerSneaking);
				}
			}
		}

		// Fault lines follow the CylinderFault declaration order.
		for (CylinderFault fault : CylinderFault.values()) {
			if (!fault.in(faults)) continue;

			GoggleLines.add(CELang.translate(fault.langKey())
					.style(fault.disablesCylinder ? ChatFormatting.RED : ChatFormatting.GOLD), tooltip, 1);
		}

		// Non-standard compression and make.
		if (state.getValue(RotorHousingBlock.COMPRESSION) != PartCompression.STANDARD) {
			GoggleLines.add(CELang.translate("goggles.rotor."
					+ state.getValue(RotorHousingBlock.COMPRESSION).getSerializedName())
					.style(ChatFormatting.AQUA), tooltip, 1);
		}

		if (state.getValue(RotorHousingBlock.MAKE) != RotorMake.STANDARD) {
			GoggleLines.add(CELang.translate("goggles.rotor."
					+ state.getValue(RotorHousingBlock.MAKE).getSerializedName())
					.style(ChatFormatting.AQUA), tooltip, 1);
		}

		// Metering and assist readouts, only with an injector fitted.
		if (state.getValue(RotorHousingBlock.HAS_INJECTOR)) {
			GoggleLines.add(CELang.translate("goggles.head.metering",
					Math.round(meteringFraction() * 100)).style(ChatFormatting.AQUA), tooltip, 1);
			if (isPlayerSneaking) {
				GoggleLines.add(CELang.translate("goggles.head.metering.hint")
						.style(ChatFormatting.DARK_GRAY), tooltip, 2);
			}

			if (assist) {
				GoggleLines.add(CELang.translate("goggles.head.assist")
						.style(ChatFormatting.AQUA), tooltip, 1);
				if (isPlayerSneaking) {
					GoggleLines.add(CELang.translate("goggles.head.assist.hint")
							.style(ChatFormatting.DARK_GRAY), tooltip, 2);
				}
			} else if (isPlayerSneaking) {
				GoggleLines.add(CELang.translate("goggles.head.no_assist")
						.style(ChatFormatting.DARK_GRAY), tooltip, 1);
			}
		}

		// Coil readout, only with a spark plug fitted.
		if (state.getValue(RotorHousingBlock.HAS_SPARK_PLUG)) {
			if (state.getValue(RotorHousingBlock.HAS_COIL)) {
				GoggleLines.add(CELang.translate("goggles.head.coil")
						.style(ChatFormatting.AQUA), tooltip, 1);
				if (isPlayerSneaking) {
					GoggleLines.add(CELang.translate("goggles.head.coil.hint")
							.style(ChatFormatting.DARK_GRAY), tooltip, 2);
				}
			} else if (isPlayerSneaking) {
				GoggleLines.add(CELang.translate("goggles.head.no_coil")
						.style(ChatFormatting.DARK_GRAY), tooltip, 1);
			}
		}

		// Hint when the oil tank is empty.
		if (oilTank().isEmpty() && isPlayerSneaking) {
			GoggleLines.add(CELang.translate("goggles.head.oil")
					.style(ChatFormatting.GRAY), tooltip, 1);
		}

		// Apex wear, shown in wear mode until the seals fail.
		int worn = (int) Math.round(apexWear * 100);
		// Hidden below 5%, after rounding. Example: 0.044 gives 4 and is hidden; 0.049 gives 5 and
		// is shown.
		if (Tuning.wearMode && !apexFailed && worn >= 5) {
			GoggleLines.add(CELang.translate("goggles.wear.apex", worn)
					.style(WearReadout.colour(apexWear)), tooltip, 1);

			if (isPlayerSneaking) {
				GoggleLines.add(CELang.translate(Wear.repairable(apexWear) ? "goggles.wear.light" : "goggles.wear.heavy_seals")
						.style(ChatFormatting.DARK_GRAY), tooltip, 2);
			}
		}

		// Fuel and oil contents.
		containedFluidTooltip(tooltip, isPlayerSneaking, fluidCapability());

		// The parent's lines go below this housing's own.
		super.addToGoggleTooltip(tooltip, isPlayerSneaking);

		return true;
	}

	/** Lang text for a cycle result. */
	private static Component resultText(CycleResult result) {
		// Locale.ROOT keeps the lang key stable under locales with unusual case rules.
		return CELang.translate("goggles.cycle." + result.name().toLowerCase(Locale.ROOT)).component();
	}

	/** One chamber line: green when fired, grey for no result, red otherwise. */
	private static void addChamber(List<Component> tooltip, LangBuilder line, CycleResult result) {
		GoggleLines.add(line.style(result.fired() ? ChatFormatting.GREEN
						: result == CycleResult.NONE ? ChatFormatting.GRAY : ChatFormatting.RED), tooltip, 1);
	}
}
