package com.ixtano.compat.pollution;

import com.endertech.minecraft.mods.adpother.init.Pollutants;

import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Direct reads and writes of Pollution of the Realms' carbon and sulfur, plus a ledger of what
 * each outlet released while counting is on.
 */
public final class PollutionProbe {
    private PollutionProbe() {}

    /** The most carbon a single block can carry. */
    public static int carbonCapacity() {
        return Pollutants.BuiltIn.CARBON.get().getPollutionCapacity();
    }

    public static int carbonAt(Level level, BlockPos pos) {
        return Pollutants.BuiltIn.CARBON.get().getCarriedPollutionAmount(level.getBlockState(pos));
    }

    public static int sulfurAt(Level level, BlockPos pos) {
        return Pollutants.BuiltIn.SULFUR.get().getCarriedPollutionAmount(level.getBlockState(pos));
    }

    /**
     * Unlike PollutionBridge.airHolds, this skips neither unloaded blocks nor air.
     */
    public static long carbonAround(Level level, BlockPos centre, int radius) {
        long total = 0;
        for (BlockPos pos : BlockPos.betweenClosed(
                centre.offset(-radius, -radius, -radius),
                centre.offset(radius, radius, radius))) {
            total += carbonAt(level, pos);
        }
        return total;
    }

    public static long sulfurAround(Level level, BlockPos centre, int radius) {
        long total = 0;
        for (BlockPos pos : BlockPos.betweenClosed(
                centre.offset(-radius, -radius, -radius),
                centre.offset(radius, radius, radius))) {
            total += sulfurAt(level, pos);
        }
        return total;
    }

    /**
     * Pumps carbon into a block.
     *
     * @return what the pollution API reports as pumped
     */
    public static int pumpCarbon(Level level, BlockPos pos, int steps) {
        return Pollutants.BuiltIn.CARBON.get().pump(level, pos, steps);
    }

    public static int pumpSulfur(Level level, BlockPos pos, int steps) {
        return Pollutants.BuiltIn.SULFUR.get().pump(level, pos, steps);
    }

    // ── Per-outlet ledger ──────────────────────────────────────────────────────────────────────

    /**
     * What each outlet released, carbon and sulfur. Only counted while counting is on.
     */
    private static final ConcurrentHashMap<BlockPos, long[]> RELEASED = new ConcurrentHashMap<>();

    /** Whether {@link PollutionBridge#release} is recording. Tests only. */
    private static volatile boolean counting;

    /** Starts the ledger. Tests only. */
    public static void startCounting() {
        // Cleared before switching on, so a new run starts from zero.
        RELEASED.clear();
        counting = true;
    }

    /** Stops the ledger. Tests only. */
    public static void stopCounting() {
        // Switched off before clearing, so a record that sees the flag off adds nothing after the
        // clear.
        counting = false;
        RELEASED.clear();
    }

    /** Carbon released through {@code outlet} since counting began. */
    public static long carbonReleased(BlockPos outlet) {
        // Looks up an immutable copy to match the stored keys. An outlet never recorded reads 0.
        long[] steps = RELEASED.get(outlet.immutable());
        return steps == null ? 0 : steps[0];
    }

    /** Sulfur released through {@code outlet} since counting began. */
    public static long sulfurReleased(BlockPos outlet) {
        long[] steps = RELEASED.get(outlet.immutable());
        return steps == null ? 0 : steps[1];
    }

    static void record(BlockPos outlet, boolean carbon, int steps) {
        if (counting && steps > 0) {
            // Index 0 holds carbon and 1 holds sulfur. Zero or negative steps are ignored. The key
            // is an immutable copy, so a caller mutating its position cannot move the entry.
            RELEASED.computeIfAbsent(outlet.immutable(), $ -> new long[2])[carbon ? 0 : 1] += steps;
        }
    }
}
