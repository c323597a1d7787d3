package com.ixtano.engine.sim;

/**
 * Failure counts packed into one {@code long}, one byte per kind.
 */
public final class WearFailures {
    /** A packed value that has not been read yet. */
    public static final int NO_READING = -1;

    /** Rod, gasket, seizure, apex, warp, turbo, in the order the slots hold them. */
    public enum Kind { ROD_THROWN, GASKET_BLOWN, PISTON_SEIZED, APEX_FAILED, HEAD_WARPED, TURBO_FAILED }

    private WearFailures() {
    }

    public static long pack(int rods, int gaskets, int seizures, int apex) {
        return pack(rods, gaskets, seizures, apex, 0, 0);
    }

    public static long pack(int rods, int gaskets, int seizures, int apex, int warps, int turbos) {
        // Each count is held to 0..127 so it stays in its byte. Bits 47 and up are then never set,
        // so no packed value equals NO_READING.
        return clamp(rods) | (long) clamp(gaskets) << 8 | (long) clamp(seizures) << 16
                | (long) clamp(apex) << 24 | (long) clamp(warps) << 32 | (long) clamp(turbos) << 40;
    }

    public static int count(long packed, Kind kind) {
        // The byte index is the Kind ordinal, so the Kind order must match the shifts in pack.
        return (int) (packed >>> (8 * kind.ordinal()) & 0xFF);
    }

    /** Only where both ends have been read. */
    public static boolean rose(long before, long after, Kind kind) {
        return before != NO_READING && after != NO_READING && count(after, kind) > count(before, kind);
    }

    private static int clamp(int count) {
        return Math.clamp(count, 0, 127);
    }
}
