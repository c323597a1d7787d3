package com.ixtano.content.alternator;

import com.ixtano.advancement.Achievements;
import com.ixtano.advancement.Milestone;
import com.ixtano.config.CEConfig;
import com.ixtano.content.GoggleLines;
import com.ixtano.content.battery.BatteryBank;
import com.ixtano.content.battery.BatteryBlockEntity;
import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.engine.GhostRotation;
import com.ixtano.engine.LoadedBlocks;
import com.ixtano.engine.sim.Balance;
import com.ixtano.engine.sim.BatteryEnergy;
import com.ixtano.engine.sim.ChargeRate;
import com.ixtano.engine.topology.EngineMember;
import com.ixtano.registry.CELang;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import it.unimi.dsi.fastutil.objects.ReferenceOpenHashSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/**
 * The alternator: turns the shaft's rotation into charge for nearby and engine-wired
 * {@link BatteryBlockEntity batteries}, and into energy offered to any other neighbouring block
 * that accepts it.
 */
public class AlternatorBlockEntity extends KineticBlockEntity implements EngineMember {
    /** Charge per rpm per tick, before the charge-rate dial. */
    private static final float CHARGE_PER_RPM = 0.01f;
    private static final float CHARGING_STRESS = 2f;
    /** Seconds-worth of ticks the energy buffer holds. */
    private static final int BUFFER_TICKS = 20;
    /** Upper bound on rpm, used only to size the buffer. */
    private static final int FASTEST_RPM = 256;
    /** Ticks with nothing drawing before supplying stops. */
    private static final int SUPPLY_GRACE = 10;
    /** Ticks charging is kept up after the batteries last wanted charge. */
    private static final int CHARGE_GRACE = 20;
    /** Fraction of the gap to the new charge rate closed each tick. */
    private static final float RATE_SMOOTHING = 0.05f;
    /** Ticks between refreshing the readout. */
    private static final int READOUT_INTERVAL = 10;

    /**
     * SIDES is cached once. Side indexes into touching, takers and the per-side batteries all
     * follow this order.
     */
    private static final Direction[] SIDES = Direction.values();

    private static final BehaviourType<ScrollValueBehaviour> RATE_TYPE = new BehaviourType<>("alternator_charge_rate");

    /** Dial limiting the share of the alternator's output that is used. */
    public ScrollValueBehaviour chargeRateDial;

    /** Primary block of the engine this alternator is attached to. */
    @Nullable
    private BlockPos primaryPos;
    /** Every battery wired to this engine. */
    private List<BlockPos> engineBatteries = List.of();
    private boolean charging;
    private boolean supplying;

    /** Surplus energy below one whole FE, carried to the next tick so slow shafts don't round to nothing. */
    private double energyCarry;
    /** Ticks since anything last drew energy; supplying lasts while this stays below {@link #SUPPLY_GRACE}. */
    private int idleTicks = SUPPLY_GRACE;
    /** Ticks to keep charging after the batteries last wanted charge. */
    private int chargeHold;

    private final GhostRotation ghost = new GhostRotation();

    /** Fraction of the engine's capacity this alternator's load takes; synced to the client. */
    private float engineShare;
    private int fellows = 1;
    private float fellowRate;

    private int ticks;
    /** Gearing between the engine and this shaft; synced to the client. */
    private double gearing = 1.0;
    /** Neighbouring positions, computed once. */
    private BlockPos[] touching;
    /**
     * There is one capability cache per side, indexed like SIDES and created lazily on the server.
     */
    private final BlockCapabilityCache<IEnergyStorage, Direction>[] takers = new BlockCapabilityCache[SIDES.length];
    private final List<BatteryBlockEntity> found = new ArrayList<>();
    private final Set<BatteryBlockEntity> seen = new ReferenceOpenHashSet<>();

    public AlternatorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        super.addBehaviours(behaviours);

        chargeRateDial = new ScrollValueBehaviour(CELang.translate("value.alternator_rate").component(), this, new ValueBox()) {
            @Override public BehaviourType<?> getType() { return RATE_TYPE; }
            @Override public void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
                tag.putInt("ChargeRateSetting", value);
            }
            @Override public void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
                // A missing setting falls back to the full rate.
                value = tag.contains("ChargeRateSetting") ? ChargeRate.clamp(tag.getInt("ChargeRateSetting")) : 3;
            }
        };
        // The settings run from 0 to 3, with 3 being full. ChargeRate maps each setting to its
        // share and percent.
        chargeRateDial.between(0, 3);
        chargeRateDial.value = 3; // full
        chargeRateDial.withFormatter(v -> ChargeRate.percent(v) + "%");
        chargeRateDial.withCallback(v -> { // the dial changes the stress this block applies
            if (level != null && !level.isClientSide && hasNetwork()) getOrCreateNetwork().updateStressFor(this, calculateStressApplied());
        });
        behaviours.add(chargeRateDial);
    }

    /** 0-1 multiplier set by the charge-rate dial. */
    public float outputShare() {
        // Before addBehaviours has run, the dial is null and the full share applies.
        return chargeRateDial == null ? 1.0F : (float) ChargeRate.share(chargeRateDial.getValue());
    }

    /** The dial sits on the faces not along the shaft axis. */
    private static class ValueBox extends ValueBoxTransform.Sided {
        @Override protected Vec3 getSouthLocation() { return VecHelper.voxelSpace(8, 8, 14); }
        @Override protected boolean isSideActive(BlockState state, Direction direction) {
            return direction.getAxis() != state.getValue(BlockStateProperties.AXIS);
        }
    }

    /** Records the engine's primary block and the batteries and alternators wired to it. */
    public void attachToEngine(BlockPos primary, List<BlockPos> batteries, List<BlockPos> alternators) {
        // Nothing is copied when unchanged. Otherwise immutable copies are kept, so later changes
        // to the caller's lists do not leak in.
        if (primary.equals(primaryPos) && batteries.equals(engineBatteries) && alternators.equals(engineAlternators)) return;
        primaryPos = primary;
        engineBatteries = List.copyOf(batteries);
        engineAlternators = List.copyOf(alternators);
    }

    public float engineShare() { return engineShare; }
    public int fellowCount() { return fellows; }
    public float fellowRate() { return fellowRate; }
    public float chargeRate() { return chargeRate; }

    /**
     * While this is set, both the charging budget and the supplied energy are zero.
     */
    public void setBatteryCranked(boolean batteryCranked) {
        this.batteryCranked = batteryCranked;
    }

    @Override
    public void detachFromEngine() {
        // No longer part of an engine: reset gearing and everything the engine told us.
        setGearing(1.0);
        batteryCranked = false;
        primaryPos = null;
        engineBatteries = List.of();
        engineAlternators = List.of();
    }

    /**
     * This is an extract-only buffer for neighbours that pull energy.
     */
    public IEnergyStorage energyOutput() {
        return output;
    }

    @Override
    public float calculateStressApplied() {
        // Load the shaft only while charging or supplying.
        lastStressApplied = charging || supplying ? loadPerRpm() : 0f;
        return lastStressApplied;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putBoolean("Charging", charging);
        tag.putBoolean("Supplying", supplying);
        tag.putInt("Batteries", batteriesFound);
        tag.putFloat("ChargeRate", chargeRate);
        tag.putFloat("EngineShare", engineShare);
        tag.putInt("Fellows", fellows);
        tag.putFloat("FellowRate", fellowRate);
        tag.putDouble("Gearing", gearing);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        charging = tag.getBoolean("Charging");
        supplying = tag.getBoolean("Supplying");
        double g = tag.getDouble("Gearing");
        // Missing, zero, negative, NaN or infinite gearing falls back to 1.0, and other values are
        // held to 0.25..8. This matters because gearedSpeed and loadPerRpm divide by it.
        gearing = g > 0 && Double.isFinite(g) ? Math.clamp(g, 0.25, 8.0) : 1.0;
        batteriesFound = tag.getInt("Batteries");
        // The readout fields are taken only from client packets. After a disk load they start from
        // defaults until the next readout refresh recomputes them.
        if (!clientPacket) return;
        // Readout values from the server are sanitised before the tooltip uses them.
        chargeRate = finite(tag.getFloat("ChargeRate"));
        engineShare = Math.clamp(finite(tag.getFloat("EngineShare")), 0f, 1f);
        // At least one alternator is always counted, matching updateReadout.
        fellows = Math.clamp(tag.getInt("Fellows"), 1, 64);
        fellowRate = finite(tag.getFloat("FellowRate"));
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        CELang.translate("goggles.alternator").forGoggles(tooltip);

        // Charging and supplying can happen at once; both are reported.
        String state;
        ChatFormatting stateStyle;
        if (charging) {
            state = "goggles.alternator.charging";
            stateStyle = ChatFormatting.GREEN;
        } else if (supplying) {
            state = "goggles.alternator.supplying";
            stateStyle = ChatFormatting.GREEN;
        } else if (batteriesFound == 0 && getSpeed() != 0) {
            state = "goggles.alternator.no_battery";
            stateStyle = ChatFormatting.GOLD;
        } else {
            state = "goggles.alternator.idle";
            stateStyle = ChatFormatting.GRAY;
        }
        // When both are true, the supplying line is added first, then the charging line chosen
        // above.
        if (supplying && charging) {
            GoggleLines.add(CELang.translate("goggles.alternator.supplying").style(ChatFormatting.GREEN), tooltip, 1);
        }
        GoggleLines.add(CELang.translate(state).style(stateStyle), tooltip, 1);

        // Show when the dial limits the output.
        int limited = chargeRateDial == null ? 100 : ChargeRate.percent(chargeRateDial.getValue());
        if (limited < 100) {
            GoggleLines.add(CELang.translate("goggles.alternator.limited", limited)
                    .style(ChatFormatting.GRAY), tooltip, 1);
        }

        if (charging && chargeRate > 0f) {
            GoggleLines.add(CELang.translate("goggles.alternator.rate", BatteryEnergy.shown(chargeRate))
                    .style(ChatFormatting.DARK_GREEN), tooltip, 1);
        }

        // This alternator's part of the charge from all alternators on the engine.
        if (fellows > 1 && fellowRate > 0f) {
            // This is this alternator's charge as a percentage of the engine's total; 2 of 8 shows
            // 25. The fellowRate check above keeps it from dividing by zero.
            int diluted = Math.round(chargeRate / fellowRate * 100f);
            GoggleLines.add(CELang.translate("goggles.alternator.fellows", fellows, diluted)
                    .style(ChatFormatting.GRAY), tooltip, 1);
        }

        // This alternator's part of the engine's capacity.
        if ((charging || supplying) && engineShare > 0f) {
            // The share is shown as at least 1%, so a small but non-zero share never reads as 0%.
            int share = Math.max(1, Math.round(engineShare * 100f));
            GoggleLines.add(CELang.translate("goggles.alternator.share", share)
                    .style(ChatFormatting.GOLD), tooltip, 1);
        }

        if (supplying) {
            GoggleLines.add(CELang.translate("goggles.alternator.energy", energyPerTick())
                    .style(ChatFormatting.DARK_GREEN), tooltip, 1);
        }
        super.addToGoggleTooltip(tooltip, isPlayerSneaking);
        return true;
    }

    private float chargeRate;
    /** Whether the engine is cranked by a battery; then this alternator produces nothing. */
    private boolean batteryCranked;
    /**
     * This is chargeRate at the last readout, used only to decide whether to resync.
     */
    private float syncedRate;

    /** Replaces NaN and infinite values with zero. */
    private static float finite(float value) {
        return Float.isFinite(value) ? value : 0f;
    }

    private int batteriesFound;

    /** Alternators of the same engine. */
    private List<BlockPos> engineAlternators = List.of();

    private final TouchingBatteries beside = new TouchingBatteries();

    /**
     * The neighbour positions are built on first use, since the block entity's position does not
     * change.
     */
    private BlockPos[] touching() {
        if (touching == null) {
            touching = new BlockPos[SIDES.length];
            for (int side = 0; side < SIDES.length; side++) {
                touching[side] = worldPosition.relative(SIDES[side]);
            }
        }
        return touching;
    }

    /** Batteries beside this block and those wired to the engine, with each bank's batteries counted once. */
    private List<BatteryBlockEntity> batteries(boolean turning) {
        // found and seen are reused every tick. The returned list is that same field and stays
        // valid only until the next call.
        found.clear();
        seen.clear();
        if (!turning) return found;

        List<BatteryBlockEntity> lead = null;
        for (int side = 0; side < SIDES.length; side++) {
            // lead holds the bank added last, so faces touching the same bank in a row skip
            // re-adding it. seen still removes repeats between banks met apart.
            lead = addBank(beside.at(level, touching()[side], side), lead);
        }

        // Then the batteries wired to the engine.
        for (int i = 0; i < engineBatteries.size(); i++) {
            // Engine batteries that are unloaded, or no longer batteries, become null and are
            // skipped.
            lead = addBank(LoadedBlocks.blockEntity(level, engineBatteries.get(i)) instanceof BatteryBlockEntity battery
                    ? battery : null, lead);
        }
        return found;
    }

    /**
     * Adds the battery's bank unless it is the same bank as the one added last.
     *
     * @param lead the bank added last, or null
     * @return the bank now last added
     */
    private List<BatteryBlockEntity> addBank(@Nullable BatteryBlockEntity battery, List<BatteryBlockEntity> lead) {
        if (battery == null) return lead;
        List<BatteryBlockEntity> bank = battery.bank();
        // This is an identity comparison: only the very same bank list counts as a repeat.
        if (bank != lead) {
            for (int i = 0; i < bank.size(); i++) {
                if (seen.add(bank.get(i))) found.add(bank.get(i));
            }
        }
        return bank;
    }

    @Override
    public void tick() {
        super.tick();
        // Clients run only the inherited tick, so all charging and supplying happens on the
        // server.
        if (level == null || level.isClientSide) return;

        ghost.tick(this);
        // Only a turning, not overstressed shaft produces anything.
        boolean turning = getSpeed() != 0 && !isOverStressed();

        List<BatteryBlockEntity> batteries = batteries(turning);

        // For example, 64 geared rpm at full dial gives 0.64 times Balance.alternatorCharge per
        // tick. A battery-cranked engine gives nothing.
        float budget = turning && !batteryCranked
                ? (float) (gearedSpeed() * CHARGE_PER_RPM * outputShare() * Balance.alternatorCharge) : 0f;
        for (BatteryBlockEntity battery : batteries) battery.feedByAlternator();
        boolean wanted = false;
        for (BatteryBlockEntity battery : batteries) if (!battery.isFull()) { wanted = true; break; }
        // Batteries are filled only when at least one is not full. The amount actually put in
        // drives the reported rate.
        List<BatteryBlockEntity> filling = batteries.stream().filter(battery -> !battery.isFull()).toList();
        float put = wanted ? BatteryBank.fill(batteries, budget) : 0f;
        // A battery this charge filled up earns its milestone.
        for (BatteryBlockEntity battery : filling)
            if (battery.isFull()) Achievements.award(level, List.of(worldPosition, battery.getBlockPos()), Milestone.CHARGED_BATTERY);
        // Smooth the reported charge rate and snap tiny values to zero.
        chargeRate += (put - chargeRate) * RATE_SMOOTHING;
        if (Math.abs(chargeRate) < 1e-3f) chargeRate = 0f;
        batteriesFound = batteries.size();

        // Keep charging for a grace period after the batteries stop wanting charge; drop at once when the shaft stops.
        chargeHold = wanted ? CHARGE_GRACE
                : getTheoreticalSpeed() != 0 ? Math.max(0, chargeHold - 1) : 0;
        // From here on, wanted means charging is being held, not that a battery still wants
        // charge.
        wanted = chargeHold > 0;
        // This runs every tick, turning or not, so buffered energy is still pushed out after the
        // shaft stops.
        boolean drawing = supplyEnergy(turning);
        // This is compared before charging and supplying are overwritten below, and the award
        // checks rely on the same order.
        boolean changed = wanted != charging || drawing != supplying;
        // This runs on the first tick, since ticks starts at 0, and every READOUT_INTERVAL ticks
        // after that. The compound assignment always calls updateReadout.
        if (ticks++ % READOUT_INTERVAL == 0) changed |= updateReadout();
        // The award is given only on the tick charging starts.
        if (wanted != charging && wanted) {
            Achievements.award(level, List.of(worldPosition), Milestone.ALTERNATOR_CHARGING);
        }
        // The award is given only on the tick supplying starts.
        if (drawing && !supplying) {
            Achievements.award(level, List.of(worldPosition), Milestone.ENERGY_GENERATED);
        }
        charging = wanted;
        supplying = drawing;

        if (changed) {
            // Stress depends on charging and supplying, so the network is updated before the new
            // state is sent to clients.
            if (hasNetwork()) getOrCreateNetwork().updateStressFor(this, calculateStressApplied());
            sendData();
        }
    }

    /**
     * Recomputes this alternator's share of the engine's capacity and the charge rate of all
     * alternators on the engine.
     *
     * @return whether the readout changed enough to be worth syncing
     */
    private boolean updateReadout() {
        float share = 0f;
        if (primaryPos != null && LoadedBlocks.blockEntity(level, primaryPos) instanceof CrankshaftBlockEntity crank
                && crank.publishedCapacity() > 0f) {
            // For example, 4 stress per rpm against a published capacity of 16 gives 0.25. The
            // share is capped at 1.
            share = Math.min(1f, loadPerRpm() / crank.publishedCapacity());
        }
        int count = 0;
        float total = 0f;
        for (int i = 0; i < engineAlternators.size(); i++) {
            // Only loaded alternators count, and this one is included if it is listed among the
            // engine's alternators.
            if (LoadedBlocks.blockEntity(level, engineAlternators.get(i)) instanceof AlternatorBlockEntity other) {
                count++;
                total += other.chargeRate;
            }
        }
        // Without engine alternators, count this one alone.
        if (count == 0) {
            count = 1;
            total = chargeRate;
        }
        // Changes below a percent of share or half a percent of rate don't trigger a sync.
        boolean changed = Math.round(share * 100) != Math.round(engineShare * 100)
                || count != fellows
                || Math.round(total * 200) != Math.round(fellowRate * 200)
                || Math.round(chargeRate * 200) != Math.round(syncedRate * 200);
        engineShare = share;
        fellows = count;
        fellowRate = total;
        syncedRate = chargeRate;
        return changed;
    }

    public long energyPerTick() {
        // For example, 128 rpm at gearing 2 gives 64 geared rpm times energyPerRpm, rounded.
        return Math.round(gearedSpeed() * energyPerRpm());
    }

    public void setGearing(double value) {
        // The exact comparison means repeated calls with the same value neither touch the network
        // nor resync.
        if (gearing == value) return;
        gearing = value;
        if (level != null && !level.isClientSide && hasNetwork()) {
            getOrCreateNetwork().updateStressFor(this, calculateStressApplied());
        }
        sendData();
    }

    /** The RPM this shaft actually runs at under its gearing. */
    private float gearedSpeed() {
        // For example, 128 rpm at gearing 2 runs at 64. The shaft's direction is ignored.
        return (float) (Math.abs(getSpeed()) / gearing);
    }

    /** Stress per RPM applied while charging or supplying. */
    private float loadPerRpm() {
        // Higher gearing lowers the load per rpm, and the dial's share scales it.
        return (float) (2 * outputShare() * Balance.alternatorStress / gearing);
    }

    /** FE produced per geared RPM; none while the engine is battery-cranked. */
    private double energyPerRpm() {
        return batteryCranked ? 0.0 : CEConfig.ALTERNATOR_ENERGY.get() * outputShare();
    }

    /** @return whether the shaft is turning and something drew energy recently */
    private boolean supplyEnergy(boolean turning) {
        double perRpm = energyPerRpm();
        if (turning && perRpm > 0) {
            // This adds last tick's leftover fraction. For example, 10 geared rpm at 0.25 FE per
            // rpm makes 2.5, which stores 2 and carries 0.5; the next tick makes 3.0 and stores 3.
            double made = gearedSpeed() * perRpm + energyCarry;
            int whole = (int) made;
            int stored = output.fill(Math.min(whole, output.space()));
            // The fraction is kept only when every whole FE fitted. With a full buffer the carry
            // is dropped, so it cannot pile up while nothing draws.
            energyCarry = stored < whole ? 0 : made - whole; // carry the fraction unless the buffer was full
        }
        // Push energy to neighbours that accept it; touching batteries are charged separately.
        for (int side = 0; side < SIDES.length && output.energy > 0; side++) {
            // Faces touching a battery are skipped here, because that battery is charged through
            // BatteryBank.fill.
            if (beside.at(level, touching()[side], side) != null) continue;
            IEnergyStorage neighbour = takerAt(side);
            if (neighbour == null || !neighbour.canReceive()) continue;
            // The neighbour's reply is held to 0..energy, so the buffer never goes negative.
            int moved = Math.clamp(neighbour.receiveEnergy(output.energy, false), 0, output.energy);
            output.energy -= moved;
            output.drawn += moved;
        }
        // Supplying stays on until nothing has drawn for SUPPLY_GRACE ticks.
        idleTicks = output.drawn > 0 ? 0 : Math.min(SUPPLY_GRACE, idleTicks + 1);
        // drawn collects both the pushes above and extractions by others since the last tick, then
        // is reset.
        output.drawn = 0;
        // Supplying is reported off as soon as the shaft stops, even if the buffer is still being
        // drawn from.
        return turning && idleTicks < SUPPLY_GRACE;
    }

    /** Energy capability of the neighbour on that side, cached per side on the server. */
    @Nullable
    private IEnergyStorage takerAt(int side) {
        BlockPos at = touching()[side];
        Direction from = SIDES[side].getOpposite();
        if (level instanceof ServerLevel server) {
            // The cache is rebuilt when missing or when the block entity is now in another level.
            if (takers[side] == null || takers[side].level() != server) {
                takers[side] = BlockCapabilityCache.create(Capabilities.EnergyStorage.BLOCK, server, at, from);
            }
            return takers[side].getCapability();
        }
        return level.getCapability(Capabilities.EnergyStorage.BLOCK, at, from);
    }

    /** Buffer size: {@link #BUFFER_TICKS} ticks of output at {@link #FASTEST_RPM}, at least 1000 FE. */
    private int capacity() {
        // For example, 1 FE per rpm gives 1 × 256 × 20 = 5120 FE. The cap at half of
        // Integer.MAX_VALUE keeps the int cast in range.
        return (int) Math.max(1_000,
                Math.min(Integer.MAX_VALUE / 2.0, CEConfig.ALTERNATOR_ENERGY.get() * FASTEST_RPM * BUFFER_TICKS));
    }

    private final Output output = new Output();

    /** Energy buffer that neighbours can extract from; it accepts nothing. */
    private final class Output implements IEnergyStorage {
        private int energy;
        private int drawn;

        private int space() {
            // Capacity is read from config on each call. If it shrinks below the stored energy,
            // this goes negative and fill adds nothing.
            return capacity() - energy;
        }

        private int fill(int amount) {
            int added = Math.max(0, Math.min(amount, space()));
            energy += added;
            return added;
        }

        /**
         * The buffer is filled only by the alternator itself, so outside inserts are refused.
         */
        @Override public int receiveEnergy(int toReceive, boolean simulate) { return 0; }

        @Override
        public int extractEnergy(int toExtract, boolean simulate) {
            // A negative request gives 0, and no more than is stored is ever handed out.
            int out = Math.max(0, Math.min(toExtract, energy));
            if (!simulate) {
                energy -= out;
                // Only real extractions count as draws and keep supplying on; simulated ones do
                // not.
                drawn += out;
            }
            return out;
        }

        @Override public int getEnergyStored() { return energy; }
        @Override public int getMaxEnergyStored() { return capacity(); }
        @Override public boolean canExtract() { return true; }
        @Override public boolean canReceive() { return false; }
    }
}
