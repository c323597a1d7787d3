package com.ixtano.engine.sim;

/**
 * Differential torque splitter and stress ledger.
 *
 * <p>Load is split inversely so each side takes a share set by the other side's
 * load, blended toward an even split by the bias. Shares are quantized to
 * {@link #STEP} and kept between {@link #CREEP} and {@link #MOST}. Slip is
 * exposed as a redstone-style 0-15 signal.
 */
public final class DifferentialSplit {

    /** Share quantization step. */
    public static final double STEP = 0.03125;
    /** The smallest share a side can get. */
    public static final double CREEP = STEP;
    /** The largest share a side can get. */
    public static final double MOST = 2.0;
    /** Redstone signal per unit of slip. */
    public static final double SIGNAL_PER_SLIP = 15.0;
    /** Brake stress per rpm at full signal. */
    public static final double BRAKE_TORQUE = 8.0;
    public static final double AIRBORNE_FACTOR = 16.0;
    /**
     * 16 × 16 = 256 stress per rpm of speed.
     */
    public static final double AIRBORNE_TORQUE = AIRBORNE_FACTOR * 16.0;

    private DifferentialSplit() {}

    /** One torque share per side. */
    public record Split(double left, double right) {
        /** The even split, used for a locked or empty axle. */
        public static final Split EVEN = new Split(1.0, 1.0);

        /** Absolute difference between the two shares. */
        public double slip() {
            return Math.abs(left - right);
        }
    }

    /**
     * Blend between the open split and the even split by {@code bias}. Non-finite
     * inputs collapse to finite values; no usable load gives the even split.
     */
    public static Split split(double leftLoad, double rightLoad, double bias) {
        double l = clean(leftLoad), r = clean(rightLoad);
        // A non-finite bias counts as 0, the fully open split.
        double b = Double.isFinite(bias) ? Math.max(0.0, Math.min(1.0, bias)) : 0.0;
        double total = l + r;
        // Both loads clean to zero, or two huge loads overflow the sum; either way there is no
        // ratio to split by.
        if (total <= 0.0 || !Double.isFinite(total)) return Split.EVEN;
        // Each side gets the other's load over the mean. Loads 1 and 3 give left 1.5 and right
        // 0.5, always summing to 2. Bias 0.5 blends these to 1.25 and 0.75.
        double openLeft = 2.0 * r / total;
        double openRight = 2.0 * l / total;
        return new Split(share((1.0 - b) * openLeft + b),
                share((1.0 - b) * openRight + b));
    }

    /**
     * Highest share that keeps the output at or below {@code maxRpm}, floored to
     * {@link #STEP} and clamped between {@link #STEP} and {@link #MOST}. A dead or
     * non-finite input returns {@link #MOST}.
     */
    public static double ceiling(double inputRpm, double maxRpm) {
        double input = Math.abs(inputRpm);
        if (input <= 0.0 || !Double.isFinite(input) || !Double.isFinite(maxRpm)) {
            return MOST;
        }
        // Floor, not round, so the share never pushes the output above maxRpm. Input 100 and max
        // 151 give 1.51 → 48 steps → 1.5.
        double quantized = Math.floor(maxRpm / input / STEP) * STEP;
        return Math.max(STEP, Math.min(MOST, quantized));
    }

    /** Bounded redstone analog output for a split's slip. */
    public static int signal(double slip) {
        if (!Double.isFinite(slip)) return 0;
        // The ceiling makes any nonzero slip show at least 1. Slip 0.5 gives 8, and slip of 1 or
        // more saturates at 15.
        return (int) Math.max(0.0, Math.min(15.0, Math.ceil(slip * SIGNAL_PER_SLIP)));
    }

    /** Hysteresis of one {@link #STEP}, so boundaries do not hunt. */
    public static Split settle(Split current, Split wanted) {
        // A return to even, or a first call with no current split, is taken at once with no
        // hysteresis.
        if (wanted.equals(Split.EVEN) || current == null) return wanted;
        // Both sides within one step keeps the current split. Current 1.0 and wanted 1.03125 stay
        // at 1.0.
        return steps(current.left(), wanted.left()) <= 1
                && steps(current.right(), wanted.right()) <= 1
                ? current : wanted;
    }

    private static long steps(double a, double b) {
        // Rounding absorbs floating error in differences of exact step multiples.
        return Math.round(Math.abs(a - b) / STEP);
    }

    /** Cap both shares at {@code most}, itself clamped between {@link #STEP} and {@link #MOST}. */
    public static Split capped(Split split, double most) {
        double cap = Double.isFinite(most) ? Math.max(STEP, Math.min(MOST, most)) : MOST;
        return new Split(Math.min(cap, split.left()), Math.min(cap, split.right()));
    }

    /** One quantized share; non-finite input gives an even share. */
    public static double share(double share) {
        if (!Double.isFinite(share)) return 1.0;
        // Rounds to the nearest step: 1.01 → 32.32 steps → 32 → 1.0.
        return Math.max(STEP, Math.min(MOST, Math.round(share / STEP) * STEP));
    }

    /** Stress of an airborne axle: the larger of the scaled reported stress and the speed term. */
    public static double airborneStress(double reported, double rpm) {
        double speed = Double.isFinite(rpm) ? Math.abs(rpm) : 0.0;
        // At 2 rpm the speed term is 512, taken when the reported stress × 16 is smaller.
        return Math.max(reported * AIRBORNE_FACTOR, AIRBORNE_TORQUE * speed);
    }

    /** Brake stress scaled by the slip signal and the speed. */
    public static double brakeStress(int signal, double rpm) {
        double speed = Double.isFinite(rpm) ? Math.abs(rpm) : 0.0;
        // The signal is clamped to 0..15 first. Signal 15 at 10 rpm gives 80, and signal 0 gives
        // none.
        return BRAKE_TORQUE * Math.max(0, Math.min(15, signal)) / 15.0 * speed;
    }

    private static double clean(double load) {
        return Double.isFinite(load) ? Math.max(0.0, load) : 0.0;
    }
}
