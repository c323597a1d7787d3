package com.ixtano.content.battery;

import com.ixtano.compat.sable.SableCompat;
import com.ixtano.content.GoggleLines;
import com.ixtano.content.WearReadout;
import com.ixtano.content.airflow.HeatExchangerBlockEntity;
import com.ixtano.engine.sim.BatteryChemistry;
import com.ixtano.engine.sim.BatteryEnergy;
import com.ixtano.engine.sim.BatteryTier;
import com.ixtano.engine.sim.BatteryWear;
import com.ixtano.engine.sim.ChargePriority;
import com.ixtano.engine.sim.ReserveLines;
import com.ixtano.engine.sim.Tuning;
import com.ixtano.engine.sim.Wear;
import com.ixtano.engine.topology.EngineMember;
import com.ixtano.registry.CEComponents;
import com.ixtano.registry.CELang;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.content.redstone.thresholdSwitch.ThresholdSwitchObservable;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.QuartPos;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.energy.IEnergyStorage;

import org.jetbrains.annotations.Nullable;

/**
 * One battery in a stack. A bank is the group of batteries this one belongs to (see {@link BatteryBank});
 * bank-wide sums come from {@link BatteryBank}, while {@code charge} is this battery's own.
 * State is synced to clients at most every {@link #SYNC_INTERVAL} ticks.
 */
public class BatteryBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation, EngineMember, ThresholdSwitchObservable {

    public static final float CAPACITY = 200f;
    private static final int SYNC_INTERVAL = 10;
    /** How often, in ticks, the coldness is recomputed from the biome and neighbouring heat. */
    private static final int COLD_INTERVAL = 40;
    /** How many ticks a cached bank layout stays valid before it is looked up again. */
    private static final int BANK_REFRESH = 20;
    /** Smoothing toward the true per-tick rate, so the draining/charging estimate doesn't jitter. */
    private static final float RATE_SMOOTHING = 0.05f;

    private float charge;
    /** Wear level (0 when fresh). Persisted and carried as the {@link CEComponents#WEAR} component; accrues only in wear mode — see {@link #draw}. */
    private double wear;
    /** Total wear accrued through draws. Not persisted. */
    private double drawnWear;
    @Nullable
    private BlockPos primaryPos;
    private float savedCharge = -1f, syncedCharge = -1f, syncedRate, syncedCold;
    private int ticks;
    /** Coldness, 0 (warm) … 1 (coldest) — see {@link BatteryChemistry#coldness}. */
    private float cold;
    /** Charge gained per tick, smoothed — positive while charging, negative while draining, 0 when holding. Synced to the client. */
    private float rate;
    /** Charge seen last tick, for differencing into {@link #rate}; −1 until the first tick after load. */
    private float lastCharge = -1f;
    /** Game time until which this battery counts as fed by an alternator. Runtime only, never persisted. */
    private long alternatorUntil = Long.MIN_VALUE;
    private static final int ALTERNATOR_HOLD = 40;
    /** Cached {@link BatteryBank} layout and the game time it was built; refreshed after {@link #BANK_REFRESH} ticks or when stale. */
    @Nullable
    BatteryBank.Look look;

    public BatteryBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {}

    public float charge() {
        return charge;
    }

    /** Whether this battery is a reserve slice. Persisted. */
    private boolean reserve;

    public boolean isReserve() {
        return reserve;
    }

    /** Set this battery's reserve flag, persisting and syncing it on change. */
    public void setReserve(boolean reserve) {
        // An unchanged flag returns early, avoiding a needless save and sync.
        if (this.reserve == reserve) {
            return;
        }
        this.reserve = reserve;
        setChanged();
        sendData();
    }

    /** This battery's material — read from its block. */
    public BatteryTier tier() {
        // A block that is not a BatteryBlock falls back to the PLAIN tier.
        return getBlockState().getBlock() instanceof BatteryBlock b ? b.tier() : BatteryTier.PLAIN;
    }

    /** This battery's own capacity: the tier's rated capacity, reduced by wear while wear mode is on. */
    public float capacity() {
        // With wear mode off, stored wear is ignored and the full tier capacity applies.
        return Tuning.wearMode && wear > 0 ? BatteryWear.capacity(tier(), wear) : tier().capacity();
    }

    /** The wear level, 0 when fresh. Carried as the {@link CEComponents#WEAR} component, so it survives the battery being broken. */
    public double wear() {
        return wear;
    }

    /** Total wear accrued through draws. Lost on break. */
    public double drawnWear() {
        return drawnWear;
    }

    /**
     * Add {@code amount} wear, booking it to {@link #drawnWear} and clipping charge into the shrinking cap.
     * No-op for a non-positive amount. Syncs only when the shown wear step changes.
     */
    private void wearBy(double amount) {
        // Written as a negated comparison so that NaN is rejected as well as zero and negatives.
        if (!(amount > 0)) {
            return;
        }
        int before = BatteryWear.shownStep(wear);
        double was = wear;
        wear = Wear.clamp(wear + amount);
        // Only the wear actually added after clamping is booked. Wear already at its ceiling adds
        // nothing to drawnWear.
        drawnWear += wear - was;
        // Wear lowers capacity() only while wear mode is on. This line keeps charge ≤ capacity
        // after every wear step.
        charge = Math.min(charge, capacity()); // the worn-down cap can no longer hold what it held
        if (before != BatteryWear.shownStep(wear)) {
            setChanged();
            if (level != null && !level.isClientSide) {
                sendData();
            }
        }
    }

    /** Repair part of the wear, if it is repairable. See {@link BatteryWear#repairable}. */
    public boolean service() {
        if (!BatteryWear.repairable(wear)) {
            return false;
        }
        wear = BatteryWear.repaired(wear);
        setChanged();
        sendData();
        return true;
    }

    /** Clear all wear. Returns whether there was anything to clear. */
    public boolean restore() {
        // Only exactly zero wear counts as nothing to clear.
        if (wear == 0.0) {
            return false;
        }
        wear = 0.0;
        setChanged();
        sendData();
        return true;
    }

    /** Fill 0 (flat) … 1 (full), drives the gauge. */
    public float chargeFraction() {
        return charge / capacity();
    }

    /** Whether the charge has reached this battery's capacity. */
    public boolean isFull() {
        return charge >= capacity();
    }

    /** Sparks this battery will take before it's at its cap. */
    public float room() {
        return Math.max(0f, capacity() - charge);
    }

    /** How cold this battery is, 0 (warm) … 1 (coldest). */
    public float coldness() {
        return cold;
    }

    /** The smoothed per-tick charge rate: positive while charging, negative while draining, 0 while holding. */
    public float rate() {
        return rate;
    }

    /** What this battery can give up — its charge derated by cold. */
    public float deliverable() {
        return (float) BatteryChemistry.deliverable(charge, capacity(), cold, Tuning.batteryCold, tier().coldLoss());
    }

    /** Mark this battery as fed by an alternator for the next {@link #ALTERNATOR_HOLD} ticks. */
    public void feedByAlternator() {
        if (level != null) {
            // fedByAlternator compares with <=, so one call counts as fed for the current tick
            // plus 40 more. The Long.MIN_VALUE start means never fed.
            alternatorUntil = level.getGameTime() + ALTERNATOR_HOLD;
        }
    }

    /** Whether this battery is currently fed by an alternator (see {@link #feedByAlternator}). */
    public boolean fedByAlternator() {
        return level != null && level.getGameTime() <= alternatorUntil;
    }

    /** Pull up to {@code want} sparks; returns what was drawn. In wear mode, a draw wears the battery. */
    public float draw(float want) {
        // A negative or zero want yields 0. The draw never exceeds the cold-derated deliverable
        // amount. Wear is computed from the charge fraction before the draw is subtracted.
        float drawn = Math.max(0f, Math.min(deliverable(), want));
        if (drawn > 0f && Tuning.wearMode) {
            // Wear scales with the amount drawn, the charge level, and coldness when the cold sim is on.
            wearBy(BatteryWear.drawWear(tier(), drawn, chargeFraction(), Tuning.batteryCold ? cold : 0.0) * Tuning.wearRate);
        }
        charge -= drawn;
        return drawn;
    }

    /** Accept up to {@code offer} sparks; returns what it took. */
    public float charge(float offer) {
        // A negative offer takes 0, and no more than the remaining room is taken.
        float taken = Math.max(0f, Math.min(room(), offer));
        charge += taken;
        return taken;
    }

    /**
     * The bank's energy face for external energy storage: receives into the bank's room and extracts what the
     * bank can deliver, converting between energy units and sparks. Receiving is refused while the bank is fed
     * by an alternator. Server-side only.
     */
    public IEnergyStorage energyOutput() {
        return output;
    }

    private final IEnergyStorage output = new IEnergyStorage() {
        @Override
        public int receiveEnergy(int amount, boolean simulate) {
            // No level, or a client-side level, accepts nothing. Bank sums are only meaningful on
            // the server.
            if (amount <= 0 || level == null || level.isClientSide) {
                return 0;
            }
            List<BatteryBlockEntity> bank = bank();
            if (BatteryBank.fedByAlternator(bank)) { // no external push into an alternator-fed bank
                return 0;
            }
            // The amount accepted is the request, capped at the energy needed to fill the bank's
            // remaining room. A simulated call returns the same figure without filling.
            int in = Math.min(amount, BatteryEnergy.toEnergyNeeded(BatteryBank.room(bank)));
            if (in > 0 && !simulate) {
                BatteryBank.fill(bank, (float) BatteryEnergy.toSparks(in));
            }
            return in;
        }

        @Override
        public int extractEnergy(int amount, boolean simulate) {
            if (amount <= 0 || level == null || level.isClientSide) {
                return 0;
            }
            List<BatteryBlockEntity> bank = bank();
            // Pull only what the bank can deliver for optional use.
            int out = Math.min(amount, BatteryEnergy.toEnergy(BatteryBank.deliverable(bank, ChargePriority.Use.OPTIONAL)));
            if (out > 0 && !simulate) {
                BatteryBank.drawUpTo(bank, (float) BatteryEnergy.toSparks(out), ChargePriority.Use.OPTIONAL);
            }
            return out;
        }

        @Override
        public int getEnergyStored() {
            return BatteryEnergy.toEnergy(BatteryBank.deliverable(bank(), ChargePriority.Use.OPTIONAL));
        }

        @Override
        public int getMaxEnergyStored() {
            return BatteryEnergy.toEnergy(BatteryBank.capacity(bank())); // whole bank
        }

        @Override
        public boolean canExtract() {
            return true;
        }

        @Override
        public boolean canReceive() {
            return true;
        }
    };

    /** This battery's bank (see {@link BatteryBank}). */
    public List<BatteryBlockEntity> bank() {
        // Without a level there is no layout to look up, so the battery stands as a bank of one.
        if (level == null) {
            return List.of(this);
        }
        // Reuse the cached layout within the refresh window; charge is read live off the members.
        var now = level.getGameTime();
        var cached = look;
        // The cache is rebuilt if it is missing, flagged stale, at least 20 ticks old, or stamped
        // in the future. The last case covers game time moving backwards.
        if (cached == null || cached.stale || now - cached.time >= BANK_REFRESH || now < cached.time) {
            cached = BatteryBank.look(level, this, now);
        }
        return cached.members;
    }

    /** The bank's comparator signal off its summed charge fraction, via {@link BatteryChemistry#signal}. */
    public int bankSignal() {
        var bank = bank();
        var capacity = BatteryBank.capacity(bank);
        // A bank with zero capacity gives signal 0 instead of dividing by zero.
        return BatteryChemistry.signal(capacity <= 0 ? 0 : BatteryBank.charge(bank) / capacity);
    }

    // --- ThresholdSwitch Observable: charge percentage (0-100) ---

    @Override
    public int getCurrentValue() {
        var bank = bank();
        var capacity = BatteryBank.capacity(bank);
        // The bank's fill is rounded to a whole percent; 150 of 200 reports 75.
        return capacity <= 0 ? 0 : Math.round(BatteryBank.charge(bank) / capacity * 100);
    }

    @Override
    public int getMinValue() {
        return 0;
    }

    @Override
    public int getMaxValue() {
        return 100;
    }

    @Override
    public MutableComponent format(int value) {
        return Component.literal(value + "%");
    }

    /** Bind to the engine at {@code primary}, syncing on change. */
    public void attachToEngine(BlockPos primary) {
        // primary must be non-null. Rebinding to the same engine sends no sync.
        if (primary.equals(primaryPos)) {
            return;
        }
        primaryPos = primary;
        sendData();
    }

    @Override
    public void detachFromEngine() {
        if (primaryPos == null) {
            return;
        }
        primaryPos = null;
        sendData();
    }

    @Override
    public void tick() {
        super.tick();
        if (level == null || level.isClientSide) {
            return;
        }
        // Capacity can shrink without a draw, for example when wear mode is switched on for an
        // already worn battery. This clip keeps the stored charge inside the current cap.
        if (Tuning.wearMode && wear > 0 && charge > capacity()) {
            charge = capacity(); // never hold more than a worn cap
        }
        // Difference the charge each tick, smooth it, and floor rounding noise to a clean 0.
        if (lastCharge < 0f) {
            lastCharge = charge;
        }
        // Exponential smoothing with factor 0.05. If the charge rises a steady 2 per tick from
        // rest, rate goes 0.1, then 0.195, and so on, approaching 2.
        rate += (charge - lastCharge - rate) * RATE_SMOOTHING;
        if (Math.abs(rate) < 0.0001f) {
            rate = 0f;
        }
        lastCharge = charge;
        // Cold: from the biome temperature and neighbouring heat.
        if (ticks % COLD_INTERVAL == 0) {
            cold = (float) BatteryChemistry.coldness(biomeTemperature(), heatBeside());
        }
        // The increment happens here, so the sync block runs when ticks reaches 10, 20, 30 and so
        // on.
        if (++ticks % SYNC_INTERVAL != 0) {
            return;
        }

        // savedCharge starts at −1, so the first sync pass always marks the chunk dirty.
        if (charge != savedCharge) {
            savedCharge = charge;
            level.blockEntityChanged(worldPosition);
        }
        showGauge();

        int signal = bankSignal();
        // lastSignal starts at −1, so neighbours are notified on the first pass after load.
        if (signal != lastSignal) {
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
            lastSignal = signal;
        }

        // Sync only when charge, rate or coldness moved noticeably.
        if (Math.abs(charge - syncedCharge) >= capacity() * 0.01f || Math.abs(rate - syncedRate) >= 0.05f
                || Math.abs(cold - syncedCold) >= 0.02f) {
            syncedCharge = charge;
            syncedRate = rate;
            syncedCold = cold;
            sendData();
        }
    }

    /** Test hook: when set, overrides the biome temperature used for coldness. */
    @Nullable
    public static volatile Float biomeTemperatureOverride;

    /** The base temperature of the biome at this battery's world position, or the override when set. */
    private float biomeTemperature() {
        Float ov = biomeTemperatureOverride;
        if (ov != null) {
            return ov;
        }
        // Read the biome at the battery's world position; fall back to the local position if that isn't loaded.
        BlockPos at = SableCompat.worldBlockPos(level, worldPosition);
        // If the mapped world position is a different, unloaded position, the biome is read at the
        // battery's own position instead.
        if (at != worldPosition && !level.isLoaded(at)) {
            at = worldPosition;
        }
        // QuartPos converts block coordinates to the 4-block biome grid that getNoiseBiome
        // expects.
        var biome = level.getNoiseBiome(QuartPos.fromBlock(at.getX()), QuartPos.fromBlock(at.getY()), QuartPos.fromBlock(at.getZ()));
        return biome.value().getBaseTemperature();
    }

    /** The strongest heat-exchanger heat among loaded neighbours, 0 when none. */
    private int heatBeside() {
        int heat = 0;
        for (var d : Direction.values()) {
            var n = worldPosition.relative(d);
            // Unloaded neighbours are skipped, so the heat check never reads a position that is
            // not loaded.
            if (level.isLoaded(n)) {
                heat = Math.max(heat, HeatExchangerBlockEntity.heatOf(level.getBlockState(n)));
            }
        }
        return heat;
    }

    private int lastSignal = -1;

    /** Step the block's charge gauge to this battery's own charge, updating the block only on a real change. */
    private void showGauge() {
        var state = getBlockState();
        if (!state.hasProperty(BatteryBlock.CHARGE)) {
            return;
        }
        // The currently shown stage is passed along with the fraction, so the next stage can
        // depend on it.
        int shown = state.getValue(BatteryBlock.CHARGE), stage = BatteryChemistry.gaugeStage(chargeFraction(), shown);
        // joined() keeps the rest of the blockstate in step in the same update as the charge stage.
        var next = BatteryBlock.joined(state.setValue(BatteryBlock.CHARGE, stage), level, worldPosition);
        // Block states are shared instances, so an unchanged state compares equal by reference and
        // no block update is sent.
        if (next != state) {
            // The update is sent to clients and treats the shape as known, so neighbours get no
            // shape updates for a gauge change.
            level.setBlock(worldPosition, next, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        }
    }

    /** Wear travels with the item as the {@link CEComponents#WEAR} component. */
    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        if (wear > 0.0) {
            components.set(CEComponents.WEAR.get(), wear);
        }
    }

    // A wear component on the placed item overrides the stored wear.
    @Override
    protected void applyImplicitComponents(DataComponentInput components) {
        super.applyImplicitComponents(components);
        Double worn = components.get(CEComponents.WEAR.get());
        if (worn == null) {
            return;
        }
        // Wear from the item is clamped, then charge is clipped to the resulting capacity.
        wear = Wear.clamp(worn);
        charge = Math.min(charge, capacity());
        setChanged();
        sendData();
    }

    /** Drops the {@code Wear} tag from copied data, since wear rides as a component instead. */
    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        super.removeComponentsFromTag(tag);
        tag.remove("Wear");
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putFloat("Charge", charge);
        tag.putFloat("Cold", cold);
        if (reserve) { // only a reserve battery stores the flag
            tag.putBoolean("Reserve", true);
        }
        if (wear > 0.0) { // a fresh battery stores no wear tag
            tag.putDouble("Wear", wear);
        }
        // Rate goes only to clients and is never saved. On the server it restarts at 0 after load.
        if (clientPacket) {
            tag.putFloat("Rate", rate);
        }
        if (primaryPos != null) {
            tag.put("Primary", NbtUtils.writeBlockPos(primaryPos));
        }
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // Wear is read before charge because capacity() depends on it. The loaded charge is then
        // clipped to the worn cap, not to the fresh tier cap. A missing Wear tag reads as 0, which
        // means fresh.
        wear = Wear.clamp(tag.getDouble("Wear"));
        float read = tag.getFloat("Charge");
        // A NaN charge becomes 0, and any other value is clamped to 0 through capacity.
        charge = Float.isNaN(read) ? 0f : Math.clamp(read, 0f, capacity());
        float coldRead = tag.getFloat("Cold");
        // Coldness is kept to 0 through 1, with NaN read as warm.
        cold = Float.isNaN(coldRead) ? 0f : Math.clamp(coldRead, 0f, 1f);
        reserve = tag.getBoolean("Reserve");
        if (clientPacket) {
            float rateRead = tag.getFloat("Rate");
            // A non-finite rate from a packet is dropped to 0.
            rate = Float.isFinite(rateRead) ? rateRead : 0f;
        }
        // A missing Primary tag leaves the battery detached.
        primaryPos = NbtUtils.readBlockPos(tag, "Primary").orElse(null);
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        CELang.translate("goggles.battery").forGoggles(tooltip);
        var bank = bank();
        float held = BatteryBank.charge(bank), capacity = BatteryBank.capacity(bank);
        // The bank's fill is rounded to whole percent. 0 shows red, below 20 gold, otherwise
        // green.
        int percent = Math.round(capacity <= 0 ? 0 : held / capacity * 100);
        GoggleLines.add(CELang.translate("goggles.battery.charge", percent)
                        .style(percent == 0 ? ChatFormatting.RED : percent < 20 ? ChatFormatting.GOLD : ChatFormatting.GREEN),
                tooltip,
                1);
        // The size line shows this battery's own capacity; the bank totals appear on the bank
        // line.
        GoggleLines.add(CELang.translate("goggles.battery.size", BatteryEnergy.shown(capacity())).style(ChatFormatting.GRAY), tooltip, 1);
        // Wear readout, shown only in wear mode: wear level and remaining capacity share, plus a hint when sneaking.
        if (Tuning.wearMode) {
            GoggleLines.add(CELang.translate("goggles.wear.battery", BatteryWear.percentText(wear), Math.round(BatteryWear.capacityShare(wear) * 100))
                    .style(WearReadout.colour(wear)), tooltip, 1);
            if (isPlayerSneaking && (BatteryWear.repairable(wear) || BatteryWear.heavy(wear))) {
                GoggleLines.add(CELang.translate(BatteryWear.heavy(wear) ? "goggles.wear.heavy_battery" : "goggles.wear.light")
                        .style(ChatFormatting.DARK_GRAY), tooltip, 2);
            }
        }
        if (bank.size() > 1) {
            GoggleLines.add(CELang.translate("goggles.battery.bank", bank.size(), BatteryEnergy.shown(held), BatteryEnergy.shown(capacity))
                    .style(ChatFormatting.GRAY), tooltip, 1);
        }
        // Reserve lines, with the keys chosen by ReserveLines.
        int reserves = BatteryBank.reserveCount(bank);
        for (var key : ReserveLines.keys(reserve, reserves, isPlayerSneaking)) {
            switch (key) {
                case "goggles.battery.reserve" -> GoggleLines.add(CELang.translate(key).style(ChatFormatting.LIGHT_PURPLE), tooltip, 1);
                case "goggles.battery.reserve_off" -> GoggleLines.add(CELang.translate(key).style(ChatFormatting.GRAY), tooltip, 1);
                case "goggles.battery.reserve_split" -> {
                    float kept = BatteryBank.reserveCharge(bank);
                    GoggleLines.add(CELang.translate(key, reserves, bank.size(), BatteryEnergy.shown(kept), BatteryEnergy.shown(held - kept))
                            .style(ChatFormatting.LIGHT_PURPLE), tooltip, 2);
                }
                default -> GoggleLines.add(CELang.translate(key).style(ChatFormatting.DARK_GRAY), tooltip, 2);
            }
        }
        if (percent == 0) {
            GoggleLines.add(CELang.translate("goggles.battery.flat").style(ChatFormatting.GRAY), tooltip, 1);
        }
        // Time until the bank empties (draining) or fills (charging), from the bank's per-tick rate.
        float perTick = BatteryBank.rate(bank);
        // A rate within ±0.005 per tick counts as holding, and no time estimate is shown.
        if (perTick <= -0.005f) {
            GoggleLines.add(CELang.translate("goggles.battery.draining", BatteryEnergy.shown(-perTick), duration(BatteryChemistry.ticksLeft(held, -perTick)))
                    .style(ChatFormatting.GOLD), tooltip, 1);
        } else if (perTick >= 0.005f && held < capacity) {
            GoggleLines.add(CELang.translate("goggles.battery.charging", BatteryEnergy.shown(perTick), duration(BatteryChemistry.ticksLeft(capacity - held, perTick)))
                    .style(ChatFormatting.GREEN), tooltip, 1);
        }
        // Cold derate: the usable share at this battery's coldness and tier; shown only when the cold sim is on.
        if (Tuning.batteryCold && cold >= 0.05f && tier().coldLoss() > 0) {
            // Passing 100 as the amount makes the result read directly as a usable percentage.
            int usable = Math.round((float) BatteryChemistry.deliverableLimit(100d, cold, true, tier().coldLoss()));
            GoggleLines.add(CELang.translate("goggles.battery.cold", usable).style(ChatFormatting.AQUA), tooltip, 1);
            if (isPlayerSneaking) {
                GoggleLines.add(CELang.translate("goggles.battery.cold_hint").style(ChatFormatting.DARK_GRAY), tooltip, 2);
            }
        }
        if (primaryPos == null) {
            GoggleLines.add(CELang.translate("goggles.battery.no_engine").style(ChatFormatting.GOLD), tooltip, 1);
        }
        return true;
    }

    /** Formats a tick count as "N min" or "N s", or ">1 h" for an hour or more. */
    private static String duration(double ticks) {
        // At 20 ticks per second, 7200 ticks is 360 s and shows "6 min". 72000 ticks reaches 3600
        // s and shows ">1 h".
        double seconds = ticks / 20d;
        if (seconds >= 3600) {
            return ">1 h";
        }
        if (seconds >= 120) {
            return Math.round(seconds / 60d) + " min";
        }
        // Below 120 s the time is shown in seconds, never less than 1. 4 ticks is 0.2 s, which
        // rounds to 0 and is shown as "1 s".
        return Math.max(1, Math.round(seconds)) + " s";
    }

}
