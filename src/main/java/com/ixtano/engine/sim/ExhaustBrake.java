package com.ixtano.engine.sim;

/**
 * Exhaust brake: back pressure commanded by a redstone signal, up to {@value #PRESSURE} at full
 * close.
 */
public final class ExhaustBrake {

    /** Full-close exhaust back pressure. */
    static final double PRESSURE = 4.0;

    private ExhaustBrake() {
    }

    /**
     * The level a 0–15 redstone signal commands: linear, 15 shuts it fully.
     */
    public static double strength(int signal) {
        // Signals are clamped to 0–15 first. For example, signal 5 gives 1/3, and signal 20 gives
        // 1.
        return Math.max(0, Math.min(signal, 15)) / 15.0;
    }

    /** The back pressure for a level, clamped to [0, 1]. */
    public static double backPressure(double strength) {
        // Level 0.5 gives a back pressure of 2.0.
        return PRESSURE * Math.max(0.0, Math.min(1.0, strength));
    }
}
