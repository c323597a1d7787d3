package com.ixtano.engine.sim;

/**
 * A cam axis turning at a set ratio of the rotor's speed.
 */
public final class Camshaft {
    /** The four-stroke ratio: the cam turns once every two rotor turns. */
    public static final double FOUR_STROKE_RATIO = 0.5;

    private static final double LOCK_TOLERANCE = 0.005;

    /** Rotor-to-cam speed ratio. */
    public double ratio = FOUR_STROKE_RATIO;

    /** The cam angle in {@code [0, 360)}. */
    double angle;

    /** Whether the ratio is close enough to the four-stroke ratio to lock phase. */
    public boolean isPhaseLocked() {
        // The phase locks only for ratios strictly between 0.495 and 0.505.
        return Math.abs(ratio - FOUR_STROKE_RATIO) < LOCK_TOLERANCE;
    }

    /** When phase-locked, sets the cam to half the rotor angle. */
    void sync(double rotorDegrees) {
        // This discards any drift the cam built up: a rotor at 540 degrees puts the cam at 270.
        if (isPhaseLocked()) angle = rotorDegrees / 2;
    }

    /** Advances the cam by one tick of rotor motion at its current ratio. */
    void advance(double rotorDegrees) {
        // At ratio 0.5, 30 rotor degrees advance the cam by 15.
        angle = SimMath.wrap(angle + ratio * rotorDegrees, 360.0);
    }

    /** The cam angle, in {@code [0, 360)}. */
    public double angle() {
        return angle;
    }
}
