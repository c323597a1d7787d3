package com.ixtano.engine.sim;

/**
 * The gauge's speed, averaged over the time the last full cycle of rotation
 * took rather than read from one tick's turn.
 */
public final class SlidingSpeed {
    /** Degrees per timed slice of the cycle. */
    private static final double SLICE = 10;
    /**
     * 72 slices of 10 degrees make one 720-degree cycle.
     */
    private static final int SLICES = (int) (SimMath.CYCLE / SLICE);

    private final double[] seconds = new double[SLICES];
    private int next;
    private int count;
    private double degreesIn;
    private double secondsIn;
    private double value;

    void turn(double degrees, double dt) {
        // The negated comparison also rejects NaN. A turn of more than one cycle would overwrite
        // slices it has not finished timing.
        if (!(degrees > 0) || degrees > SimMath.CYCLE || dt <= 0 || !Double.isFinite(dt)) {
            // A turn that cannot be timed slice by slice starts the window over.
            forget();
            return;
        }
        double secondsPerDegree = dt / degrees;
        // Each slice gets the time its own 10 degrees took, split across ticks at this tick's
        // rate. What is left of the last slice waits in degreesIn and secondsIn.
        while (degreesIn + degrees >= SLICE) {
            double step = SLICE - degreesIn;
            seconds[next] = secondsIn + step * secondsPerDegree;
            next = (next + 1) % SLICES;
            count = Math.min(SLICES, count + 1);
            degrees -= step;
            degreesIn = 0;
            secondsIn = 0;
        }
        degreesIn += degrees;
        secondsIn += degrees * secondsPerDegree;
    }

    /**
     * @param instant this tick's speed, which may be any value.
     * @param own whether the engine turned on its own this tick.
     */
    void update(double instant, boolean own) {
        if (!Double.isFinite(instant)) {
            instant = 0;
        }
        if (own && instant > 0) {
            double cycle = 0;
            for (int i = 0; i < count; i++) {
                cycle += seconds[i];
            }
            // Two revolutions per cycle.
            double rpm = 60 * 2 / cycle;
            // Until all 72 slices have been timed, the tick's own speed is shown instead.
            value = count == SLICES && Double.isFinite(rpm) ? rpm : instant;
        } else {
            forget();
            value = instant;
        }
    }

    private void forget() {
        next = 0;
        count = 0;
        degreesIn = 0;
        secondsIn = 0;
    }

    /** Replace this with another's state, unfinished slice included. */
    void copyFrom(SlidingSpeed other) {
        System.arraycopy(other.seconds, 0, seconds, 0, SLICES);
        next = other.next;
        count = other.count;
        degreesIn = other.degreesIn;
        secondsIn = other.secondsIn;
        value = other.value;
    }

    double rpm() {
        return value;
    }
}
