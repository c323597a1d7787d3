package com.ixtano.engine.sim;

import java.util.Map;

/**
 * A cylinder's valve timing: where each valve opens and closes, in degrees of
 * the cylinder's cycle. Lift follows a half sine between opening and closing.
 *
 * @param injection cycle angle of injection
 * @param spark     cycle angle of the spark
 */
public record CamProfile(double intakeOpen, double intakeClose, double exhaustOpen, double exhaustClose,
                         double injection, double spark) {

    /** The default timing. */
    public static final CamProfile BASIC = new CamProfile(710, 220, 500, 10, 345, 350);

    /** The rotary timing. */
    public static final CamProfile ROTARY = new CamProfile(700, 230, 500, 20, 340, 350);

    /**
     * One valve's lift, sampled every eighth of a degree over the 720-degree
     * cycle. Reads interpolate linearly between samples.
     */
    public static final class Curve {
        private static final int PER_DEGREE = 8;
        private static final int SIZE = 720 * PER_DEGREE;

        /** The samples plus spare entries so interpolation never reads past the end. */
        private final double[] lift = new double[SIZE + 2];

        private Curve(double open, double close) {
            for (int i = 0; i < lift.length; i++) {
                // Index i is angle i / 8, e.g. index 12 is 1.5 degrees.
                lift[i] = CamProfile.lift(i / (double) PER_DEGREE, open, close);
            }
        }

        /** The sampled lift at a cycle angle, linear between stored samples. */
        public double at(double cycleDegrees) {
            double at = SimMath.wrap(cycleDegrees) * PER_DEGREE;
            // The truncation acts as a floor only because the wrapped angle is not negative.
            int index = (int) at;
            double low = lift[index];
            return low + (lift[index + 1] - low) * (at - index);
        }
    }

    /**
     * Keys use record equality, so equal profiles share one pair of sampled curves.
     */
    private static final Map<CamProfile, Curve[]> CURVES = TableCache.create();

    /** The sampled intake curve, built once per profile. */
    public Curve intakeCurve() {
        return curves()[0];
    }

    /** The sampled exhaust curve. @see #intakeCurve() */
    public Curve exhaustCurve() {
        return curves()[1];
    }

    private Curve[] curves() {
        return CURVES.computeIfAbsent(this, p -> new Curve[] {
                new Curve(p.intakeOpen, p.intakeClose), new Curve(p.exhaustOpen, p.exhaustClose)});
    }

    /** Intake lift, 0 to 1, at a cycle angle. */
    public double intakeLift(double cycleDegrees) {
        return lift(cycleDegrees, intakeOpen, intakeClose);
    }

    /** Exhaust lift, 0 to 1, at a cycle angle. */
    public double exhaustLift(double cycleDegrees) {
        return lift(cycleDegrees, exhaustOpen, exhaustClose);
    }

    static double lift(double angle, double open, double close) {
        double duration = SimMath.wrap(close - open);
        double into = SimMath.wrap(angle - open);
        // A zero duration always yields 0, so the division is never reached. BASIC intake opens at
        // 710 and closes at 220, open for 230 degrees, with peak lift 1 at cycle angle 105.
        return into >= duration ? 0 : Math.sin(Math.PI * into / duration);
    }
}
