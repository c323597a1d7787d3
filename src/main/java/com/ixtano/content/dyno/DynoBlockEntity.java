/*
 * Measures a nearby engine every 10 server ticks, reaching it through any of the six neighbouring
 * blocks, and keeps the resulting torque curve as a Readout. The Readout is sent to clients only
 * when it changes noticeably. Finished runs are held so that, once a new pull begins, the last
 * finished one becomes the baseline that the next finished run is compared against. The same
 * readout drives a 0-15 comparator signal and a Goggle tooltip with sparklines, peaks, powerband
 * and change from the baseline. The baseline is saved with the block, while the current readout
 * travels only in client packets.
 */
package com.ixtano.content.dyno;

import com.ixtano.content.GoggleLines;
import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.content.display.EngineReadout;
import com.ixtano.engine.EngineController;
import com.ixtano.engine.LoadedBlocks;
import com.ixtano.engine.sim.RunComparison;
import com.ixtano.engine.topology.EngineScanner;
import com.ixtano.registry.CELang;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** The dynamometer: measures a running engine and writes the curve to its Goggle readout. */
public class DynoBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation {
    /** How often the engine is measured (ticks). */
    private static final int INTERVAL = 10;
    /** A 90%-of-peak powerband ends where power falls below this fraction of its peak. */
    private static final float POWERBAND = 0.9f;
    /**
     * These are eight block characters from lowest to full height, and spark picks one per sample
     * by its fraction of the curve's peak.
     */
    private static final String BARS = "▁▂▃▄▅▆▇█";

    /** A measured run, as synced to the client. */
    public record Readout(float[] rpm, float[] torque,
                          float current, float rated, boolean complete) {
        /** Power at one sample: torque times speed. */
        public float power(int index) { return torque[index] * rpm[index]; }

        /**
         * Returns the index of the highest torque sample, and the strict comparison keeps the
         * first index on ties. An empty array returns 0, so callers check the length before
         * indexing with it.
         */
        public int peakTorque() {
            int best = 0;
            for (int i = 1; i < torque.length; i++) if (torque[i] > torque[best]) best = i;
            return best;
        }

        /**
         * Works the same way as peakTorque but on torque times rpm, so the peak-power index can
         * lie at a higher speed than the peak-torque index.
         */
        public int peakPower() {
            int best = 0;
            for (int i = 1; i < torque.length; i++) if (power(i) > power(best)) best = i;
            return best;
        }

        // Differences within a percent (or under 1 rpm of current speed) count as unchanged.
        boolean differsFrom(@Nullable Readout other) {
            // A different length, completion flag or rated value, or a speed change of 1 rpm or
            // more, counts as a change. For example, rated 100 against 101 differs by 1, which is
            // not above 1.01, so it is unchanged.
            if (other == null || other.torque.length != torque.length || complete != other.complete
                    || Math.abs(current - other.current) >= 1
                    || Math.abs(rated - other.rated) > 0.01f * Math.max(1, other.rated)) return true;
            for (int i = 0; i < torque.length; i++) {
                // The tolerance is 1% of the older value, with a floor of 1. For example, 200
                // against 199 differs by 1, which is under 1.99, so no change is reported.
                if (Math.abs(torque[i] - other.torque[i]) > 0.01f * Math.max(1, other.torque[i])) return true;
            }
            return false;
        }

        /**
         * Packs the curve as int arrays to keep the tag small, which loses precision that read
         * cannot restore.
         */
        CompoundTag write() {
            var tag = new CompoundTag();
            int[] rpms = new int[rpm.length];
            int[] nm = new int[rpm.length];
            for (int i = 0; i < rpms.length; i++) {
                // Speeds round to whole rpm, and torque is kept in tenths. For example, 123.456 is
                // stored as 1235 and reads back as 123.5.
                rpms[i] = Math.round(rpm[i]);
                nm[i] = Math.round(torque[i] * 10);
            }
            tag.putIntArray("Rpm", rpms);
            tag.putIntArray("Torque", nm);
            tag.putFloat("Current", current);
            tag.putFloat("Rated", rated);
            tag.putBoolean("Complete", complete);
            return tag;
        }

        /**
         * Both arrays are sized from the rpm array. If the torque array is shorter, the missing
         * torque samples stay 0, and extra torque entries are ignored.
         */
        static Readout read(CompoundTag tag) {
            int[] rpms = tag.getIntArray("Rpm");
            int[] nm = tag.getIntArray("Torque");
            float[] rpm = new float[rpms.length];
            float[] torque = new float[rpms.length];
            for (int i = 0; i < rpms.length && i < nm.length; i++) {
                rpm[i] = rpms[i];
                torque[i] = nm[i] / 10f;
            }
            return new Readout(rpm, torque, tag.getFloat("Current"), tag.getFloat("Rated"),
                    tag.getBoolean("Complete"));
        }
    }

    /**
     * This is the latest measurement. On the server it is rebuilt by measure, and on the client it
     * is replaced from each client packet.
     */
    @Nullable
    private Readout readout;
    /** The most recent pull that ran the full speed range. */
    @Nullable
    private Readout lastComplete;
    /** The finished run that the current pull is compared against. */
    @Nullable
    private Readout previous;
    /**
     * ticks counts server ticks for the measuring interval. signal holds the last comparator
     * output, so neighbours are only updated when it actually changes.
     */
    private int ticks, signal;

    public DynoBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {}

    /** Comparator output, 0-15. */
    public int signal() { return signal; }

    @Nullable
    public Readout readout() { return readout; }

    @Override
    public void tick() {
        super.tick();
        // Measuring runs only on the server; clients get the result through sendData.
        if (level == null || level.isClientSide) return;
        if (++ticks % INTERVAL != 0) return;

        var next = measure();
        // A null measurement counts as a change only if there was a readout before, so an empty
        // dyno does not send packets repeatedly.
        boolean changed = next == null ? readout != null : next.differsFrom(readout);
        readout = next;

        // Only a finished run is kept as a baseline for comparison.
        if (next == null || !next.complete) {
            // An unfinished readout arriving while a finished one is held marks the start of a new
            // pull.
            if (next != null && lastComplete != null) {
                // a new pull has started: the last finished run becomes the baseline
                previous = lastComplete;
                lastComplete = null;
                // The change is forced so the new baseline reaches clients, and setChanged is
                // called because previous is also saved with the block.
                changed = true;
                setChanged();
            }
        } else {
            lastComplete = next;
        }
        if (changed) sendData();

        // The signal is recomputed on every measurement, even when no packet is sent, because a
        // small speed change within tolerance can still move it.
        int newSignal = signalFor(next);
        if (newSignal != signal) {
            signal = newSignal;
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
        }
    }

    /**
     * Scales current speed against the speed at peak power. For example, 1500 rpm against a 3000
     * rpm peak gives round(7.5) = 8, and any speed above the peak clamps to 15.
     */
    private static int signalFor(@Nullable Readout readout) {
        if (readout == null || readout.rpm.length == 0) return 0;
        float peakRpm = readout.rpm[readout.peakPower()];
        if (peakRpm <= 0) return 0;
        // current speed relative to the speed of peak power
        return Math.clamp(Math.round(15 * readout.current / peakRpm), 0, 15);
    }

    @Nullable
    private Readout measure() {
        // Directions are tried in Direction.values() order, and the first neighbour that leads to
        // a controller is the one measured.
        for (var dir : Direction.values()) {
            var read = readEngineAt(level, worldPosition.relative(dir));
            if (read != null) return read;
        }
        return null;
    }

    /**
     * Measures the engine whose crankshaft is reached from {@code part}.
     * {@code null} when no controller is found there.
     */
    @Nullable
    public static Readout readEngineAt(Level level, BlockPos part) {
        // The returned Readout wraps the curve's arrays and values directly, as the controller's
        // curve method returns them.
        var controller = engineAt(level, part);
        if (controller == null) return null;
        var curve = controller.curve();
        return new Readout(curve.rpm(), curve.torque(), curve.current(), curve.rated(), curve.complete());
    }

    @Nullable
    public static EngineController engineAt(Level level, BlockPos part) {
        // If several crank seeds are found, only the first one the set yields is used.
        Set<BlockPos> seeds = EngineScanner.crankSeeds(level, part);
        if (seeds.isEmpty()) return null;
        if (!(LoadedBlocks.blockEntity(level, seeds.iterator().next()) instanceof CrankshaftBlockEntity crank)) {
            return null;
        }
        // A crankshaft without its own controller reaches it through its primary.
        var controller = crank.controller();
        var primary = crank.primaryPos();
        // The controller is left null when the crankshaft has neither its own controller nor a
        // loaded primary crankshaft.
        if (controller == null && primary != null
                && LoadedBlocks.blockEntity(level, primary) instanceof CrankshaftBlockEntity main) {
            controller = main.controller();
        }
        return controller;
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        // The readout is sent to clients but not saved, since the server re-measures it. The
        // baseline is written in both cases.
        if (clientPacket && readout != null) tag.put("Readout", readout.write());
        if (previous != null) tag.put("Previous", previous.write());
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // Only client packets replace readout. A saved tag never carries one, so a load would
        // otherwise clear it to null.
        if (clientPacket) {
            readout = tag.contains("Readout") ? Readout.read(tag.getCompound("Readout")) : null;
        }
        previous = tag.contains("Previous") ? Readout.read(tag.getCompound("Previous")) : null;
    }

    @Override
    public boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        CELang.translate("goggles.dyno").forGoggles(tooltip);
        var r = readout;
        // A missing or empty readout shows only the no-engine line, which also guards every index
        // lookup below.
        if (r == null || r.rpm.length == 0) {
            GoggleLines.add(CELang.translate("goggles.dyno.no_engine").style(ChatFormatting.RED), tooltip, 1);
            return true;
        }

        if (!r.complete) {
            GoggleLines.add(CELang.translate("goggles.dyno.measuring").style(ChatFormatting.GOLD), tooltip, 1);
        }
        GoggleLines.add(CELang.translate("goggles.dyno.torque", spark(r.torque)).style(ChatFormatting.AQUA), tooltip, 1);
        float[] power = new float[r.torque.length];
        // Power is recomputed per sample so its sparkline can be scaled to its own peak rather
        // than to torque.
        for (int i = 0; i < power.length; i++) power[i] = r.power(i);
        GoggleLines.add(CELang.translate("goggles.dyno.power", spark(power)).style(ChatFormatting.GREEN), tooltip, 1);
        // The range shows the speeds of the first and last samples.
        GoggleLines.add(CELang.translate("goggles.dyno.range",
                Math.round(r.rpm[0]), Math.round(r.rpm[r.rpm.length - 1]))
                .style(ChatFormatting.DARK_GRAY), tooltip, 1);

        int iTorque = r.peakTorque(), iPower = r.peakPower();
        GoggleLines.add(CELang.translate("goggles.dyno.peak_torque",
                        compact(r.torque[iTorque]), Math.round(r.rpm[iTorque]))
                .style(ChatFormatting.GRAY), tooltip, 1);
        GoggleLines.add(CELang.translate("goggles.dyno.peak_power",
                        compact(r.power(iPower)), Math.round(r.rpm[iPower]),
                        EngineReadout.hp(EngineReadout.horsepower(r.power(iPower))))
                .style(ChatFormatting.GRAY), tooltip, 1);

        // Grows outward from the peak-power sample while each neighbour stays at or above 90% of
        // the peak. For example, powers 50, 90, 100, 95, 80 with the peak at index 2 give a
        // threshold of 90, so the band runs from index 1 to index 3.
        int lo = iPower, hi = iPower;
        float threshold = POWERBAND * r.power(iPower);
        while (lo > 0 && r.power(lo - 1) >= threshold) lo--;
        while (hi < power.length - 1 && r.power(hi + 1) >= threshold) hi++;
        GoggleLines.add(CELang.translate("goggles.dyno.powerband",
                Math.round(r.rpm[lo]), Math.round(r.rpm[hi])).style(ChatFormatting.GRAY), tooltip, 1);

        GoggleLines.add(CELang.translate("goggles.dyno.now", Math.round(r.current))
                .style(ChatFormatting.DARK_GRAY), tooltip, 1);

        // The rated line appears only for a positive rated value, and it shows that value times
        // the current speed along with its horsepower.
        if (r.rated > 0) {
            GoggleLines.add(CELang.translate("goggles.dyno.rated",
                            compact(r.rated), compact(r.rated * r.current),
                            EngineReadout.hp(EngineReadout.horsepower(r.rated, r.current)))
                    .style(ChatFormatting.DARK_GRAY), tooltip, 1);
        }

        addComparison(tooltip, r);
        // The hint line is only added while the player is sneaking.
        if (isPlayerSneaking) {
            GoggleLines.add(CELang.translate("goggles.dyno.hint").style(ChatFormatting.DARK_GRAY), tooltip, 2);
        }
        return true;
    }

    private void addComparison(List<Component> tooltip, Readout r) {
        var base = previous;
        // Only a finished run is compared against the previous one.
        if (base == null || !r.complete || base.rpm.length == 0) return;
        var change = RunComparison.between(base.rpm, base.torque, r.rpm, r.torque);
        GoggleLines.add(CELang.translate("goggles.dyno.previous").style(ChatFormatting.GRAY), tooltip, 1);
        if (change.same()) {
            GoggleLines.add(CELang.translate("goggles.dyno.delta_same").style(ChatFormatting.DARK_GRAY), tooltip, 2);
            return;
        }
        GoggleLines.add(CELang.translate("goggles.dyno.delta_torque",
                        signed(change.torquePercent()), signed(change.torqueDelta()))
                .style(shade(change.torquePercent())), tooltip, 2);
        GoggleLines.add(CELang.translate("goggles.dyno.delta_power",
                        signed(change.powerPercent()), signed(change.powerDelta()))
                .style(shade(change.powerPercent())), tooltip, 2);
        // A peak shift is shown only when it is at least 1 in either direction, and the band
        // change follows the same rule.
        if (Math.abs(change.peakShift()) >= 1) {
            GoggleLines.add(CELang.translate("goggles.dyno.delta_peak", signed(change.peakShift()))
                    .style(ChatFormatting.GRAY), tooltip, 2);
        }
        if (Math.abs(change.bandDelta()) >= 1) {
            GoggleLines.add(CELang.translate("goggles.dyno.delta_band", signed(change.bandDelta()))
                    .style(shade(change.bandDelta())), tooltip, 2);
        }
    }

    /**
     * Changes smaller than 0.5 in magnitude are grey. Larger positive changes are green and larger
     * negative ones are red.
     */
    private static ChatFormatting shade(float change) {
        return Math.abs(change) < 0.5f ? ChatFormatting.GRAY
                : change > 0 ? ChatFormatting.GREEN : ChatFormatting.RED;
    }

    private static String signed(float value) {
        // Always shows a sign, and drops the decimal at 100 or more. For example, 150 gives "+150"
        // and 4.56 gives "+4.6".
        return Math.abs(value) >= 100 ? String.format(Locale.ROOT, "%+.0f", value)
                : String.format(Locale.ROOT, "%+.1f", value);
    }

    /** Block-bar sparkline; the curve is resampled to at most about 24 bars. */
    static String spark(float[] values) {
        // Takes every step-th sample. For example, 50 samples give a step of ceil(50 / 24) = 3,
        // which yields 17 bars from indices 0, 3 and so on up to 48.
        int step = Math.max(1, (int) Math.ceil(values.length / 24.0));
        float peak = 0;
        for (float v : values) peak = Math.max(peak, v);
        var out = new StringBuilder();
        for (int i = 0; i < values.length; i += step) {
            // When the peak is zero or negative, every bar is the lowest one. The clamp catches
            // negative samples.
            int bar = peak <= 0 ? 0 : Math.round(values[i] / peak * (BARS.length() - 1));
            out.append(BARS.charAt(Math.clamp(bar, 0, BARS.length() - 1)));
        }
        return out.toString();
    }

    static String compact(float value) {
        // For example, 12345 gives "12.3k" and 1500 gives "1.50k". 999.6 stays below 1000, so it
        // formats as "1000".
        if (value >= 10000) return String.format(Locale.ROOT, "%.1fk", value / 1000);
        if (value >= 1000) return String.format(Locale.ROOT, "%.2fk", value / 1000);
        return String.format(Locale.ROOT, "%.0f", value);
    }
}
