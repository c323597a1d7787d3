package com.ixtano.engine.sim;

/**
 * A cylinder's contribution to the engine brake: while fuel is cut, an extra
 * valve lift opens against the compressed charge.
 */
public final class CompressionBrake {

    /** Cam angle, in degrees, where the lift opens at full strength. */
    static final double OPEN = 345;
    /** Degrees the opening moves later at zero strength. */
    static final double LATEST = 90;

    /** Degrees the lift stays open. */
    static final double DURATION = 45;

    /** Lift at full strength. */
    static final double LIFT = 3;

    private CompressionBrake() {}

    /** How strongly the brake acts, 0 to 1, from a 0-15 signal; 0 unless fuel is cut. */
    public static double strength(int signal, boolean fuelCut) {
        if (!fuelCut) return 0;
        // The signal is clamped to 0-15, so a signal of 6 gives strength 0.4.
        return Math.max(0, Math.min(signal, 15)) / 15.0;
    }

    /**
     * This cylinder's brake lift at a cam angle. The opening moves later as
     * strength drops, and the lift scales with strength.
     */
    static double lift(double camCycleDegrees, double strength) {
        // Example: strength 0.5 opens at 390 and closes at 435. Strength 0 gives no lift.
        double open = OPEN + (1 - strength) * LATEST;
        return strength * LIFT * CamProfile.lift(camCycleDegrees, open, open + DURATION);
    }
}
