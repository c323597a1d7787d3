/*
 * Smooths engine speed across cycles. update is called each step with the latest instant speed and
 * the last finished cycle's mean and length; copyFrom carries the smoothed value over to another
 * instance.
 */
package com.ixtano.engine.sim;

/**
 * The engine speed averaged over its cycles: eases toward each finished cycle's mean, and follows
 * the instant speed while there is none (cranking, or before the first cycle).
 */
final class MeanSpeed {
    private double rpm;

    void update(double instantRpm, double cycleMeanRpm, double cycleSeconds, double dt) {
        if (cycleMeanRpm > 0 && cycleSeconds > 0) {
            // Each step closes dt over the cycle length of the gap to the cycle mean, and all of
            // it once dt reaches the cycle length. Example: dt 0.05 over a 0.1 s cycle halves the
            // gap.
            rpm += (cycleMeanRpm - rpm) * Math.min(1, Math.max(0, dt) / cycleSeconds);
        } else {
            // A non-finite instant speed resets the mean to 0.
            rpm = Double.isFinite(instantRpm) ? instantRpm : 0;
        }
    }

    void copyFrom(MeanSpeed other) {
        rpm = other.rpm;
    }

    double rpm() {
        return rpm;
    }
}
