package com.ixtano.engine.sim;

/**
 * Sets the fuel valve to hold a target speed: a proportional-integral controller whose
 * integral stops moving while the valve is already at the end it is being pushed towards.
 */
public final class Governor {

    /** Proportional band: the fractional speed error that moves the valve over its full travel. */
    public static final double BAND = 0.10;
    /** Integral gain, per unit of time. */
    private static final double RESET_RATE = 4.0;

    /** The lowest speed a redstone signal can command. */
    public static final double MIN_COMMANDED = 20.0;

    /** Valve opening at position 0, so the governor never shuts the fuel off entirely. */
    public static final double MIN_OPENING = 0.03;

    /** Time constant of the speed reading's smoothing, in the units of {@code dt}. */
    private static final double SMOOTHING = 0.25;

    /** Integral term. */
    private double reset;
    /**
     * A fresh or reset governor starts wide open until its first update or seed.
     */
    private double position = 1.0;
    /**
     * NaN marks no reading yet, so the first update takes the speed as it is rather than averaging
     * up from zero.
     */
    private double smoothed = Double.NaN;

    /**
     * The speed a redstone signal asks for between {@code low} and {@code high}: 0 asks for
     * the low end and 15 for the high end. Both ends are kept at or above
     * {@link #MIN_COMMANDED}, and the low end not above the high end.
     */
    public static double ranged(double low, double high, int signal) {
        // A non-finite end falls back to MIN_COMMANDED, and a low end above the high end is
        // lowered to it. Example: 100 to 400 at signal 5 gives 100 + 300 * 5 / 15 = 200.
        double top = Double.isFinite(high) ? Math.max(MIN_COMMANDED, high) : MIN_COMMANDED;
        double bottom = Double.isFinite(low)
                ? Math.max(MIN_COMMANDED, Math.min(low, top)) : MIN_COMMANDED;
        // An out-of-range signal names the end it crossed.
        int asked = Math.max(0, Math.min(signal, 15));
        return bottom + (top - bottom) * asked / 15.0;
    }

    /**
     * Takes over from whatever set the valve before: the valve stays at {@code held} and the
     * integral term is set so that the controller's output matches it at the current speed.
     * Does nothing without a positive target or with a non-finite valve or speed.
     */
    public void seed(double held, double rpm, double target) {
        if (!(target > 0) || !Double.isFinite(held) || !Double.isFinite(rpm)) return;
        double clamped = Math.max(0.0, Math.min(1.0, held));
        double error = (target - rpm) / target;
        // Solves reset + error / BAND = clamped. Example: target 200, speed 190, held 0.8: error
        // 0.05 gives 0.5, so reset is 0.3. Past the ±1 clamp the output no longer matches held.
        reset = Math.max(-1.0, Math.min(1.0, clamped - error / BAND));
        position = clamped;
        smoothed = rpm;
    }

    /** Moves the valve for this tick and returns its position, from 0 to 1. */
    public double update(double rpm, double target, double dt) {
        if (!(target > 0) || !Double.isFinite(rpm)) return position;
        // Exponential average with weight dt / (0.25 + dt); at dt 0.05 each reading moves it one
        // sixth of the way.
        smoothed = Double.isNaN(smoothed) ? rpm : smoothed + (rpm - smoothed) * (dt / (SMOOTHING + dt));
        // An overspeed past the band is acted on at once rather than through the average.
        double measured = rpm > target * (1.0 + BAND) ? rpm : smoothed;
        double error = (target - measured) / target;
        double raw = reset + error / BAND;
        // Saturated only while the error still pushes further past the end; an error pointing back
        // lets the integral unwind at once.
        boolean saturatedHigh = raw >= 1.0 && error > 0.0;
        boolean saturatedLow = raw <= 0.0 && error < 0.0;
        // The integral only moves while the valve can still follow it.
        if (!saturatedHigh && !saturatedLow) {
            // Integral gain 4 per unit of time, kept within ±1 as in seed().
            reset = Math.max(-1.0, Math.min(1.0, reset + RESET_RATE * error * dt));
        }
        position = Math.max(0.0, Math.min(1.0, reset + error / BAND));
        return position;
    }

    public double position() {
        return position;
    }

    public void reset() {
        reset = 0.0;
        position = 1.0;
        smoothed = Double.NaN;
    }

    /**
     * The speed a redstone signal commands: the full setting with no signal, otherwise the
     * signal's share of fifteen, never below {@link #MIN_COMMANDED} and never above the setting.
     */
    public static double commanded(double setting, int signal) {
        // No signal means the full setting, not the minimum. Example: setting 300 at signal 5 asks
        // for 100.
        if (signal <= 0) return setting;
        double asked = setting * Math.min(signal, 15) / 15.0;
        return Math.min(setting, Math.max(MIN_COMMANDED, asked));
    }

    /** The valve opening for a governor position, from {@link #MIN_OPENING} to 1. */
    public static double opening(double position) {
        // Position 0 still leaves 0.03 open; position 0.5 gives 0.515.
        return MIN_OPENING + (1.0 - MIN_OPENING) * Math.max(0.0, Math.min(1.0, position));
    }

    /** The redstone signal, 0 to 15, for a valve position. */
    public static int signal(double position) {
        // Position 0.5 gives 7.5, which Math.round rounds up to 8.
        return (int) Math.round(Math.max(0.0, Math.min(1.0, position)) * 15.0);
    }
}
