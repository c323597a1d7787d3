package com.ixtano.content;

import com.ixtano.content.flywheel.SpringPackLag;

/**
 * A small angular surge added to the crank's angle, shaped by the firing wave.
 */
public final class CrankSurge {

    /** The ceiling on the surge's excursion, in degrees. */
    public static final double CAP = 4.0;

    private CrankSurge() {}

    /**
     * The surge's offset for a crank angle, in degrees; zero when the angle or speed is not
     * finite, the crank is still, or there is no firing or ripple.
     */
    public static double offset(double degrees, double rpm, double ripple, int firing) {
        // The negated test also rejects NaN ripple, since every comparison with NaN is false.
        if (!(Double.isFinite(degrees) && Double.isFinite(rpm) && rpm != 0 && firing > 0 && ripple > 0))
            return 0;
        // For example, ripple 0.1 with 8 firings gives 0.05 * 720 / (2π * 8) ≈ 0.72 degrees.
        // Ripple above 1 counts as 1.
        double swing = Math.min(ripple, 1.0) / 2.0 * 720.0 / (2.0 * Math.PI * firing);
        // Scales the 720-degree cycle to firing periods: with 4 firings, 180 degrees is one
        // period.
        return Math.min(CAP, swing) * SpringPackLag.firingWave(degrees / 720.0 * firing);
    }
}
