package com.ixtano.content.turbo;

import com.ixtano.config.CEClientConfig;
import com.ixtano.content.EffectRate;
import com.ixtano.content.EngineNoteSound;
import com.ixtano.content.GoggleLines;
import com.ixtano.content.LoopSource;
import com.ixtano.content.MachineLoopSound;
import com.ixtano.content.WearReadout;
import com.ixtano.content.effects.BlowOffCrowd;
import com.ixtano.content.effects.EngineEffects;
import com.ixtano.content.effects.ExhaustFire;
import com.ixtano.content.effects.GasParticleOptions;
import com.ixtano.content.effects.Pitches;
import com.ixtano.content.effects.VentJet;
import com.ixtano.engine.Signals;
import com.ixtano.engine.TurboStatus;
import com.ixtano.engine.sim.Tuning;
import com.ixtano.engine.sim.TurboWear;
import com.ixtano.engine.sim.Turbocharger;
import com.ixtano.engine.sim.Wear;
import com.ixtano.engine.topology.EngineMember;
import com.ixtano.engine.topology.EngineTopology;
import com.ixtano.registry.CEComponents;
import com.ixtano.registry.CELang;
import com.ixtano.registry.CESounds;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.List;
import java.util.Locale;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Turbocharger. Holds client-side presentation (spinning wheel, blow-off, vent jet,
 * anti-lag pops), the status pushed by the engine currently serving it, and its wear.
 */
public class TurbochargerBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation, EngineMember, LoopSource {
	/** The limit is kept in decibar (tenths of a bar). */
	public static final int LIMIT_STEP = 1;
	/**
	 * In decibar: 1 is 0.1 bar, 15 is 1.5 bar, and the default 6 is 0.6 bar.
	 */
	public static final int MIN_LIMIT = 1;
	public static final int MAX_LIMIT = (int) Math.round(15.0);
	public static final int DEFAULT_LIMIT = (int) Math.round(6.0);

	/** The Boost Limit scroll setting. */
	public ScrollValueBehaviour limit;
	/** The Anti-Lag level: 0 keeps it off, 1–3 arm it. */
	public ScrollValueBehaviour antiLag;

	private static final String ANTI_LAG_KEY = "AntiLag";
	/**
	 * This must differ from the limit behaviour's network id, or scroll packets for one setting
	 * would be applied to the other.
	 */
	private static final int ANTI_LAG_NET_ID = 1;

	/** Wheel speed in degrees/tick at full spool. */
	private static final float WHEEL_DEGREES_PER_TICK = 60f;

	@Nullable
	private TurboStatus status;
	@Nullable
	private BlockPos engine;
	private float wheelAngle;
	private float wheelSpeed;
	private boolean wasVenting;
	private boolean wasRegulating;
	/** Rate-limits the wastegate-chuff trigger so it can't stutter at the regulation edge. */
	private final EffectRate chuffRate = new EffectRate(40);
	private boolean wasLifted = true;
	private float heldBoost;
	/** Ticks of vent jet left to emit, and the length it started at. */
	private int ventLeft;
	private int ventTotal;
	/** Charge being vented — scales the jet's force and length. */
	private float ventBoost;
	/** Rate-limits the full anti-lag afterfire. */
	private final EffectRate popRate = new EffectRate(6);
	/** Shares valve sounds among nearby turbos so many at once don't stack into a wall of noise. */
	private static final BlowOffCrowd BLOW_OFFS = new BlowOffCrowd();
	private static final BlowOffCrowd CHUFFS = new BlowOffCrowd();
	/** Keeps a throttled lift from dumping a fresh vent every few seconds. */
	private final EffectRate liftRate = new EffectRate(20);
	private double wear;
	private boolean failed;

	public TurbochargerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
		super(type, pos, state);
	}

	@Override
	public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
		// The box heights differ (12 vs 4) so the two value boxes on a face do not overlap.
		limit = new ScrollValueBehaviour(CELang.translate("value.boost_limit").component(), this, new ValueBox(12)) {
			@Override
			public BehaviourType<?> getType() {
				// Each scroll setting needs its own behaviour type, because both are
				// ScrollValueBehaviour instances on the same block entity.
				return LIMIT_TYPE;
			}
		};
		limit.between(MIN_LIMIT, MAX_LIMIT);
		limit.value = DEFAULT_LIMIT;
		// For example, a stored 6 displays as "0.6 bar".
		limit.withFormatter(v -> String.format(Locale.ROOT, "%.1f bar", v / 10f));
		behaviours.add(limit);
		antiLag = new ScrollValueBehaviour(CELang.translate("value.anti_lag").component(), this, new ValueBox(4)) {
			@Override
			public BehaviourType<?> getType() {
				return ANTI_LAG_TYPE;
			}

			// Stored as AntiLag, not the inherited ScrollValue — otherwise it would collide with the limit's value.
			@Override
			public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
				var scratch = new CompoundTag();
				super.write(scratch, registries, clientPacket);
				// The base behaviour always writes under ScrollValue. Writing into a scratch tag
				// first lets that value be moved to AntiLag, so it does not overwrite the limit's
				// own ScrollValue in the shared tag.
				nbt.putInt(ANTI_LAG_KEY, scratch.getInt("ScrollValue"));
			}

			@Override
			public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
				var scratch = new CompoundTag();
				// A missing AntiLag key reads as 0, so older saves load with anti-lag off.
				scratch.putInt("ScrollValue", nbt.getInt(ANTI_LAG_KEY));
				super.read(scratch, registries, clientPacket);
			}

			// Separate network id from the limit behaviour.
			@Override
			public int netId() {
				return ANTI_LAG_NET_ID;
			}

			@Override
			public String getClipboardKey() {
				return ANTI_LAG_KEY;
			}
		};
		antiLag.between(0, 3);
		antiLag.value = 0;
		antiLag.withFormatter(v -> v == 0 ? "Off" : "Level " + (int) v);
		behaviours.add(antiLag);
	}

	private static final BehaviourType<ScrollValueBehaviour> LIMIT_TYPE = new BehaviourType<>("turbo_limit");
	private static final BehaviourType<ScrollValueBehaviour> ANTI_LAG_TYPE = new BehaviourType<>("turbo_anti_lag");

	/** Anti-lag level, clamped to 0 (off) through 3. */
	public int antiLagLevel() {
		// Clamped so an out-of-range stored value still yields a valid level.
		return Math.clamp(antiLag.getValue(), 0, 3);
	}

	/** The boost limit, in bar. */
	public double boostLimit() {
		// The value is in decibar, so 6 becomes 0.6 bar. The max guards against a stored value
		// below 1, which would give a zero limit.
		return Math.max(MIN_LIMIT, limit.getValue()) / 10.0;
	}

	/** Whether the wastegate dumps, as set by a neighbouring signal. */
	public boolean dumping() {
		// With no level there is no signal, so it never dumps.
		return level != null && Signals.hasNeighbour(level, worldPosition);
	}

	@Nullable
	public TurboStatus status() {
		return status;
	}

	/** Store the serving engine's verdict for this turbo; syncs only on change. */
	public void updateStatus(BlockPos primary, TurboStatus next) {
		// Returns early only when the status is unchanged and the same engine serves it. A new
		// engine with an identical status still syncs, so the client's engine link stays current
		// for note carrying and afterfire.
		if (!next.differsFrom(status) && primary.equals(engine)) {
			return;
		}
		// Copied as immutable because the caller's position may be a mutable cursor.
		engine = primary.immutable();
		status = next;
		sendData();
	}

	@Override
	public void detachFromEngine() {
		if (status == null) {
			return;
		}
		status = null;
		engine = null;
		sendData();
	}

	@Override
	public void tick() {
		super.tick();
		// Everything below is presentation and runs only on the client.
		if (level == null || !level.isClientSide()) {
			return;
		}
		float target = status == null ? 0f : status.spool() * WHEEL_DEGREES_PER_TICK;
		// Eases 15% of the gap each tick. From rest toward 60 deg/tick it reaches 9, then about
		// 16.65.
		wheelSpeed += (target - wheelSpeed) * 0.15f;
		// The modulo keeps the angle within one turn so float precision does not drift.
		wheelAngle = (wheelAngle + wheelSpeed) % 360f;

		// Anti-lag pops; the whistle plays unless the linked engine's note already carries it.
		if (status != null && status.antiLag() && level.random.nextInt(2) == 0) {
			antiLagPop();
		}
		// The whistle starts only above a 2% loop level.
		if (loopLevel() > 0.02f && !EngineNoteSound.carryTurbo(engine, this, worldPosition, 0.09f)) {
			MachineLoopSound.ensurePlaying(this, worldPosition, CESounds.TURBO_WHISTLE.get(), 0.09f, this);
		}
		blowOff();
		ventJet();
	}

	@Override
	public float loopLevel() {
		if (status == null) {
			return 0f;
		}
		// Soft threshold from 0.06 spool so a barely-kicking wheel hushes
		// instead of buzzing — with smoothstep easing for the fade-in.
		float x = Math.clamp((status.spool() - 0.06f) * 1.2f, 0f, 1f);
		return x * x * (3f - 2f * x);
	}

	@Override
	public float loopPitch() {
		return Pitches.turboWhistle(status == null ? 0f : status.spool());
	}

	@Override
	public float loopSpinDown() {
		return 0.03f;
	}

	@Override
	public boolean loopCoasts() {
		// The wheel keeps spinning down after the throttle lifts.
		return true;
	}

	/** Blow-off and wastegate chuff: vents when dumping starts or the throttle lifts with boost held. */
	private void blowOff() {
		float boost = status == null ? 0f : status.boost();
		// Peak boost decays 0.01 per tick. A boost of 0.5 stays above the 0.25 vent threshold for
		// 25 ticks after it drops, so a lift shortly after the charge falls still blows off.
		heldBoost = Math.max(boost, heldBoost - 0.01f);
		boolean venting = status != null && status.wastegate() > 0.5f && dumping();
		boolean lifted = status == null || status.offThrottle();
		boolean loud = venting && !wasVenting;
		// Fires only on the tick the throttle goes from held to lifted. wasLifted starts true, so
		// a freshly loaded or unlinked turbo does not vent on its first tick.
		if (!loud && lifted && !wasLifted && heldBoost >= 0.25f && liftRate.allow(level)) {
			// Lifting off dumps the held charge — but only if the throttle actually held boost first.
			loud = true;
		}
		// Updated even when liftRate refuses, so a refused lift is not retried on a later tick.
		wasLifted = lifted;
		// Normal regulation chuffs once as the wastegate starts to open.
		boolean regulating = status != null && status.wastegate() > 0.5f && !dumping();
		// A chuff is suppressed on a tick that already blows off, so both valve sounds never fire
		// together.
		boolean chuff = !loud && regulating && !wasRegulating && boost >= 0.25f && chuffRate.allow(level);
		wasRegulating = regulating;
		if (chuff && CEClientConfig.particles()) {
			wastegateChuff(boost);
		}
		if (chuff && CEClientConfig.boostVolume() > 0f) {
			// For example, boost 0.5 gives volume 0.55. The cap of 0.9 is reached at boost 1.2.
			valveSound(CHUFFS, Math.min(0.9f, 0.3f + boost * 0.5f), 1.2f);
		}
		if (loud && heldBoost >= 0.25f) {
			if (CEClientConfig.boostVolume() > 0f) {
				// For example, held boost 0.5 gives 0.9. The cap of 1.2 is reached at 0.8.
				valveSound(BLOW_OFFS, Math.min(1.2f, 0.4f + heldBoost), 1f);
			}
			if (CEClientConfig.particles()) {
				ventCharge(heldBoost);
			}
		}
		wasVenting = venting;
	}

	/** Plays a valve one-shot, scaled by its share of the crowd and the boost volume setting. */
	private void valveSound(BlowOffCrowd crowd, float volume, float pitch) {
		float share = crowd.share(level.getGameTime(), worldPosition.getX(), worldPosition.getY(), worldPosition.getZ());
		// With a zero share the sound is skipped entirely.
		if (share > 0f) {
			level.playLocalSound(worldPosition, CESounds.TURBO_BLOWOFF.get(), SoundSource.BLOCKS,
					volume * share * CEClientConfig.boostVolume(),
					Pitches.near(pitch, level.random.nextFloat()), false);
		}
	}

	/** One-shot vent-charge burst; the sustained tail comes from {@link #ventJet()}. */
	private void ventCharge(float boost) {
		// 0.6 block from the centre places the spawn just outside the facing side.
		Vec3 out = Vec3.atLowerCornerOf(getBlockState().getValue(TurbochargerBlock.FACING).getNormal());
		Vec3 at = Vec3.atCenterOf(worldPosition).add(out.scale(0.6));
		RandomSource random = level.random;
		/* Cool pale air puffing out of the blow-off valve. */
		var air = new GasParticleOptions(0.92f, 0.94f, 0.97f, 0.5f, 0.55f, 0.1f, 12);
		int puffs = VentJet.burst(boost);
		for (int i = 0; i < puffs; i++) {
			level.addParticle(air, at.x, at.y, at.z,
					out.x * 0.14 + (random.nextDouble() - 0.5) * 0.3,
					out.y * 0.14 + (random.nextDouble() - 0.5) * 0.3,
					out.z * 0.14 + (random.nextDouble() - 0.5) * 0.3);
		}

		// Start the sustained jet tail.
		ventTotal = VentJet.duration(boost);
		ventLeft = ventTotal;
		ventBoost = boost;
	}

	/** Sustained vent-jet tail, fading over the jet's duration. */
	private void ventJet() {
		if (ventLeft <= 0) {
			return;
		}
		int count = VentJet.perTick(ventLeft, ventTotal);
		float diminish = VentJet.strength(ventLeft, ventTotal);
		// Counts down even with particles off, so the jet runs out on schedule instead of resuming
		// if particles are switched back on.
		--ventLeft;
		if (!CEClientConfig.particles()) {
			return;
		}
		Vec3 out = Vec3.atLowerCornerOf(getBlockState().getValue(TurbochargerBlock.FACING).getNormal());
		Vec3 at = Vec3.atCenterOf(worldPosition).add(out.scale(0.6));
		RandomSource random = level.random;
		var air = new GasParticleOptions(
				0.92f, 0.94f, 0.97f, 0.35f + 0.2f * diminish, 0.3f + 0.3f * diminish, 0.05f, 10);
		// Speed never drops below 0.08. The vented boost counts at most 1.5 toward it.
		double speed = 0.08 + 0.12 * diminish * Math.min(1.5f, ventBoost);
		for (int i = 0; i < count; i++) {
			// Effect density acts as a per-particle keep chance.
			if (random.nextDouble() < CEClientConfig.effectDensity()) {
				level.addParticle(air, at.x, at.y, at.z,
						out.x * speed + (random.nextDouble() - 0.5) * 0.06,
						out.y * speed + (random.nextDouble() - 0.5) * 0.06,
						out.z * speed + (random.nextDouble() - 0.5) * 0.06);
			}
		}
	}

	/** Small wastegate puff, fired from the side opposite the vent so it can't read as a second exhaust. */
	private void wastegateChuff(float boost) {
		Vec3 out = Vec3.atLowerCornerOf(getBlockState().getValue(TurbochargerBlock.FACING).getOpposite().getNormal());
		Vec3 at = Vec3.atCenterOf(worldPosition).add(out.scale(0.6));
		RandomSource random = level.random;
		/* Short grey puff. */
		var puff = new GasParticleOptions(0.62f, 0.62f, 0.64f, 0.3f, 0.4f, 0.2f, 14);
		int puffs = VentJet.chuff(boost);
		for (int i = 0; i < puffs; i++) {
			if (random.nextDouble() < CEClientConfig.effectDensity()) {
				level.addParticle(puff, at.x, at.y, at.z,
						out.x * 0.05 + (random.nextDouble() - 0.5) * 0.08,
						0.03 + random.nextDouble() * 0.03,
						out.z * 0.05 + (random.nextDouble() - 0.5) * 0.08);
			}
		}
	}

	/** Anti-lag pop: a rate-limited afterfire with flames from the exhaust outlets, otherwise small flames or smoke. */
	private void antiLagPop() {
		Vec3 out = Vec3.atLowerCornerOf(getBlockState().getValue(TurbochargerBlock.FACING).getOpposite().getNormal());
		Vec3 at = Vec3.atCenterOf(worldPosition).add(out.scale(0.6));
		if (popRate.allow(level)) {
			// Only reached from tick with status non-null. The outlets are held in a local so the
			// deferred flames use this tick's list.
			var outlets = status.outlets();
			EngineEffects.afterfire(level, engine, at, out, 0.65f, 1.25f,
					() -> EngineEffects.flamesFromOutlet(level, outlets, 4, 0.2));
		} else if (CEClientConfig.particles()) {
			RandomSource random = level.random;
			if (random.nextBoolean()) {
				ExhaustFire.flames(level, at, out, 1, 0.1);
				EngineEffects.flamesFromOutlet(level, status.outlets(), 1, 0.13);
			} else {
				level.addParticle(new GasParticleOptions(0.25f, 0.25f, 0.25f, 0.6f, 0.5f, 0.6f, 24), at.x, at.y, at.z,
						out.x * 0.04 + (random.nextDouble() - 0.5) * 0.04, 0.03,
						out.z * 0.04 + (random.nextDouble() - 0.5) * 0.04);
			}
		}
	}

	public float wheelAngle(float partialTicks) {
		// Extrapolates within the tick so rendering between ticks stays smooth.
		return (wheelAngle + wheelSpeed * partialTicks) % 360f;
	}

	public double wear() {
		return wear;
	}

	public boolean failed() {
		return failed;
	}

	/** A failed turbo only reads as failed in wear mode. */
	public boolean showsFailed() {
		return Tuning.wearMode && failed;
	}

	/** Share of boost this turbo delivers: full outside wear mode, none once failed. */
	public double boostShare() {
		return !Tuning.wearMode ? 1 : failed ? 0 : TurboWear.boostShare(wear);
	}

	/** Adds wear; syncs when the readout changes. */
	public void addWear(double amount) {
		double before = wear;
		wear = Wear.clamp(wear + amount);
		setChanged();
		// Always marked for saving, but clients are only resynced when the displayed wear moves.
		if (WearReadout.moved(before, wear)) {
			sendData();
		}
	}

	/** Marks the turbo failed and notifies the engine topology. */
	public void fail() {
		if (failed) {
			return;
		}
		failed = true;
		setChanged();
		sendData();
		// Failing drops boostShare to 0, so the topology must re-evaluate.
		EngineTopology.wearChanged(level, worldPosition);
	}

	/** Services repairable wear; a failed turbo stays failed. */
	public boolean service() {
		if (failed || !Wear.repairable(wear)) {
			return false;
		}
		wear = Wear.repaired(wear);
		setChanged();
		sendData();
		return true;
	}

	/** Clears failure and wear alike. */
	public boolean restore() {
		boolean wasFailed = failed;
		// With nothing to clear it returns false and sends no packet.
		if (!wasFailed && wear == 0) {
			return false;
		}
		failed = false;
		wear = 0;
		setChanged();
		sendData();
		// The topology only needs telling when the failed state actually flips.
		if (wasFailed) {
			EngineTopology.wearChanged(level, worldPosition);
		}
		return true;
	}

	@Override
	protected void collectImplicitComponents(DataComponentMap.Builder components) {
		super.collectImplicitComponents(components);
		// A turbo with no wear or failure drops without these components.
		if (wear > 0) {
			components.set(CEComponents.WEAR.get(), wear);
		}
		if (failed) {
			components.set(CEComponents.FAILED.get(), true);
		}
	}

	@Override
	protected void applyImplicitComponents(BlockEntity.DataComponentInput components) {
		super.applyImplicitComponents(components);
		Double wear = components.get(CEComponents.WEAR.get());
		boolean failed = Boolean.TRUE.equals(components.get(CEComponents.FAILED.get()));
		// An item carrying neither component leaves this block entity's defaults untouched.
		if (wear == null && !failed) {
			return;
		}
		this.wear = wear == null ? 0 : Wear.clamp(wear);
		this.failed = failed;
		setChanged();
		sendData();
	}

	@Override
	public void removeComponentsFromTag(CompoundTag tag) {
		super.removeComponentsFromTag(tag);
		// These values travel as item components, so the raw tag copies are stripped to avoid
		// carrying them twice.
		tag.remove(WEAR_TAG);
		tag.remove(FAILED_TAG);
	}

	private static final String WEAR_TAG = "Wear";
	private static final String FAILED_TAG = "WearFailed";

	@Override
	protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		super.write(tag, registries, clientPacket);
		// Zero wear and not-failed are omitted, and read back as 0 and false.
		if (wear > 0) {
			tag.putDouble(WEAR_TAG, wear);
		}
		if (failed) {
			tag.putBoolean(FAILED_TAG, true);
		}
		// Status and engine link go only to clients. The server rebuilds them from the engine.
		if (clientPacket && status != null) {
			tag.put("Status", status.write());
		}
		// The engine link is only sent to clients.
		if (clientPacket && engine != null) {
			tag.put("Engine", NbtUtils.writeBlockPos(engine));
		}
	}

	@Override
	protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
		super.read(tag, registries, clientPacket);
		wear = Wear.clamp(tag.getDouble(WEAR_TAG));
		failed = tag.getBoolean(FAILED_TAG);
		// Server loads never carry Status, so an existing status is kept. A client packet without
		// one means the turbo was detached, so it is cleared.
		if (tag.contains("Status")) {
			status = TurboStatus.read(tag.getCompound("Status"));
		} else if (clientPacket) {
			status = null;
		}
		if (clientPacket) {
			// A missing Engine key yields null, which unlinks the client.
			engine = NbtUtils.readBlockPos(tag, "Engine").orElse(null);
		}
	}

	@Override
	public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
		CELang.translate("goggles.turbo").forGoggles(tooltip);
		var current = status;
		if (current == null) {
			GoggleLines.add(CELang.translate("goggles.turbo.no_engine").style(ChatFormatting.RED), tooltip, 1);
		} else {
			GoggleLines.add(CELang.translate("goggles.turbo.boost", String.format(Locale.ROOT, "%.2f", current.boost())).style(current.boost() > 0.05f ? ChatFormatting.AQUA : ChatFormatting.GRAY), tooltip, 1);

			// Boost as a share of the limit.
			if (current.compressor() && current.boost() > 0.05f) {
				int working = Turbocharger.limitPercent(current.boost(), boostLimit());
				GoggleLines.add(CELang.translate("goggles.turbo.working", working)
					.style(working >= 95 ? ChatFormatting.GOLD : ChatFormatting.DARK_AQUA), tooltip, 1);
			}

			// Only worth a line when the charge differs from the boost.
			if (current.compressor() && Math.abs(current.charge() - current.boost()) >= 0.02f) {
				GoggleLines.add(CELang.translate("goggles.turbo.charge", String.format(Locale.ROOT, "%.2f", current.charge())).style(ChatFormatting.DARK_AQUA), tooltip, 1);
			}
			GoggleLines.add(CELang.translate("goggles.turbo.spool", Math.round(current.spool() * 100)).style(ChatFormatting.GRAY), tooltip, 1);
			// Variable-geometry turbos always show vanes, even when closed.
			if (current.vanes() > 0.05f || getBlockState().getBlock() instanceof TurbochargerBlock block && block.variableGeometry()) {
				GoggleLines.add(CELang.translate("goggles.turbo.vanes", Math.round(current.vanes() * 100)).style(ChatFormatting.DARK_AQUA), tooltip, 1);
			}

			if (current.antiLag()) {
				GoggleLines.add(CELang.translate("goggles.turbo.anti_lag").style(ChatFormatting.RED), tooltip, 1);
			} else if (antiLagLevel() > 0) {
				GoggleLines.add(CELang.translate("goggles.turbo.anti_lag.armed", antiLagLevel()).style(ChatFormatting.GRAY), tooltip, 1);
			}
			if (current.wastegate() > 0.05f) {
				GoggleLines.add(CELang.translate(dumping() ? "goggles.turbo.dumping" : "goggles.turbo.wastegate", Math.round(current.wastegate() * 100)).style(ChatFormatting.GOLD), tooltip, 1);
			}
			if (!current.compressor()) {
				GoggleLines.add(CELang.translate("goggles.turbo.no_compressor").style(ChatFormatting.RED), tooltip, 1);
			}
			if (!current.turbine()) {
				GoggleLines.add(CELang.translate("goggles.turbo.no_turbine").style(ChatFormatting.RED), tooltip, 1);
			}
			if (isPlayerSneaking && current.turbine()) {
				// Shown as the excess over 1.0. For example, 1.35 displays 0.35.
				GoggleLines.add(CELang.translate("goggles.turbo.back_pressure", String.format(Locale.ROOT, "%.2f", current.backPressure() - 1.0f)).style(ChatFormatting.DARK_GRAY), tooltip, 1);
			}
		}

		// Wear after the operating state — it's a maintenance concern, shown only in wear mode.
		if (showsFailed()) {
			GoggleLines.add(CELang.translate("goggles.wear.turbo_failed").style(ChatFormatting.RED), tooltip, 1);
		} else if (Tuning.wearMode && wear > 0) {
			GoggleLines.add(CELang.translate("goggles.wear.turbo", Math.round(wear * 100)).style(WearReadout.colour(wear)), tooltip, 1);
			// The light hint applies to repairable wear. The heavy one applies to unrepairable
			// wear above 0.35.
			if (isPlayerSneaking && (Wear.repairable(wear) || wear > 0.35)) {
				GoggleLines.add(CELang.translate(Wear.repairable(wear) ? "goggles.wear.light" : "goggles.wear.heavy_turbo").style(ChatFormatting.DARK_GRAY), tooltip, 2);
			}
		}
		GoggleLines.add(CELang.translate("goggles.turbo.limit", String.format(Locale.ROOT, "%.1f", boostLimit())).style(ChatFormatting.DARK_AQUA), tooltip, 1);

		// Sneaking adds the hint line.
		if (isPlayerSneaking) {
			GoggleLines.add(CELang.translate("goggles.turbo.hint").style(ChatFormatting.DARK_GRAY), tooltip, 2);
		}
		return true;
	}

	/** Value box on the faces off the turbocharger's axis. */
	private static class ValueBox extends ValueBoxTransform.Sided {
		private final double height;

		ValueBox(double height) {
			this.height = height;
		}

		@Override
		protected Vec3 getSouthLocation() {
			return VecHelper.voxelSpace(8, height, 16);
		}

		@Override
		protected boolean isSideActive(BlockState state, Direction direction) {
			// Value boxes appear only on faces whose axis differs from the facing axis.
			return direction.getAxis() != state.getValue(TurbochargerBlock.FACING).getAxis();
		}
	}
}
