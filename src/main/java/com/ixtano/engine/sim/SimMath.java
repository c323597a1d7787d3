package com.ixtano.engine.sim;

final class SimMath {
    /** Four strokes in degrees. */
    static final double CYCLE = 720;

    // Keeps a mark the piston starts on from counting as crossed.
    private static final double EDGE = 1e-9;

    private SimMath() {
    }

    /** The angle folded into the 0..720 cycle. */
    static double wrap(double cycleDegrees) {
        return wrap(cycleDegrees, CYCLE);
    }

    /**
     * {@code degrees} folded into {@code [0, period)}. The common cases, an
     * angle already in range or less than one period past it, skip the division.
     */
    static double wrap(double degrees, double period) {
        if (degrees >= 0 && degrees < period) {
            return degrees;
        }
        if (degrees >= 0 && degrees < 2 * period) {
            return degrees - period;
        }
        // Java's remainder takes the sign of the dividend, so negative angles are shifted up.
        // Example: -30 becomes 690.
        double r = degrees % period;
        return r < 0 ? r + period : r;
    }

    /**
     * {@code 1 - e^(-x)}, by its series for small {@code x} and by {@code exp}
     * above 0.25.
     */
    static double approach(double x) {
        if (x > 0.25) {
            return 1 - Math.exp(-x);
        }
        // The series runs to the seventh power, which avoids the loss of precision 1 - exp(-x) has
        // near 0.
        return x * (1 - x * (0.5 - x * (1 / 6.0 - x * (1 / 24.0 - x * (1 / 120.0 - x * (1 / 720.0 - x / 5040.0))))));
    }

    /**
     * Did the piston cross {@code mark} moving {@code delta} degrees from
     * {@code from}: a mark right at the start does not count, one right at the
     * end does.
     */
    static boolean crosses(double from, double delta, double mark) {
        // Example: from 700, moving 30 degrees crosses 10, since wrap(10 - 700) = 30 is within the
        // move.
        double ahead = wrap(mark - from);
        return ahead > EDGE && ahead <= delta + EDGE;
    }
}
