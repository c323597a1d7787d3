package com.ixtano.engine.sim;

/**
 * Emission accounting: carbon and sulfur from burned fuel and soot, buffered here and handed out
 * one whole unit at a time. Each gas is capped at {@link #MAX_HELD}.
 */
public final class Emissions {

    /** Buffered carbon units per mb of fuel burned. */
    public static final double CARBON_PER_MB = 0.5;
    /** Buffered sulfur units per mb of fuel burned — half the carbon rate. */
    public static final double SULFUR_PER_MB = 0.25;
    /** Weight of one mb of soot against one mb of burned fuel in the carbon count. */
    public static final double SOOT_CARBON = 4.0;
    /** Most carbon or sulfur the buffer holds. */
    public static final double MAX_HELD = 64;

    private double carbon;
    private double sulfur;

    /** Accrues one step's emissions with unit carbon and sulfur scales. */
    public void add(double burnedMb, double smoke, double sootFactor, double rpm) {
        add(burnedMb, smoke, sootFactor, rpm, 1.0, 1.0);
    }

    /** Accrues one step's emissions with independent carbon/sulfur scales. */
    public void add(double burnedMb, double smoke, double sootFactor, double rpm,
            double carbonScale, double sulfurScale) {
        add(burnedMb, smoke, sootFactor, rpm, carbonScale, sulfurScale, 0.0, 0.0);
    }

    /**
     * Accrues one step's emissions, optionally bounded to a per-minute ceiling over the given
     * seconds. Any NaN input leaves the buffer unchanged.
     */
    public void add(double burnedMb, double smoke, double sootFactor, double rpm,
            double carbonScale, double sulfurScale, double maxGramsPerMinute, double seconds) {
        if (Double.isNaN(rpm) || Double.isNaN(burnedMb) || Double.isNaN(smoke)
                || Double.isNaN(sootFactor) || Double.isNaN(carbonScale) || Double.isNaN(sulfurScale)) return;
        // Speed and both scales are clamped to [0, 1000], and negative fuel, smoke and soot count
        // as zero, so growth is never negative.
        double speed = Math.min(1000.0, Math.max(0.0, rpm));
        double carbonProduct = Math.min(1000.0, Math.max(0.0, carbonScale));
        double sulfurProduct = Math.min(1000.0, Math.max(0.0, sulfurScale));
        // Each mb of smoke counts as four of fuel. For example, 2 mb burned, 0.5 smoke, rpm 100
        // and scale 1 give (2 + 4·0.5)·0.5·100 = 200, which the cap cuts to 64.
        double carbonGrowth = (Math.max(0.0, burnedMb) + SOOT_CARBON * Math.max(0.0, smoke))
                * CARBON_PER_MB * (speed * carbonProduct);
        // Sulfur ignores smoke and scales with sootFactor instead, so a zero sootFactor yields no
        // sulfur.
        double sulfurGrowth = SULFUR_PER_MB * Math.max(0.0, burnedMb)
                * Math.max(0.0, sootFactor) * (speed * sulfurProduct);
        // The ceiling applies only for a positive limit. For example, 60 per minute over 0.05 s
        // allows at most 0.05 of each gas this step.
        if (maxGramsPerMinute > 0.0 && !Double.isNaN(maxGramsPerMinute) && !Double.isNaN(seconds)) {
            double gramCeiling = maxGramsPerMinute * Math.max(0.0, seconds) / 60.0;
            carbonGrowth = Math.min(carbonGrowth, gramCeiling);
            sulfurGrowth = Math.min(sulfurGrowth, gramCeiling);
        }
        // Growth past the cap is dropped, not deferred to a later take.
        carbon = Math.min(MAX_HELD, carbon + carbonGrowth);
        sulfur = Math.min(MAX_HELD, sulfur + sulfurGrowth);
    }

    /** The whole carbon units accrued so far, removed from the buffer — or 0 if less than one stood. */
    public int takeCarbon() {
        // The cast truncates, so the fraction stays buffered. For example, 2.7 returns 2 and keeps
        // 0.7.
        int whole = (int) carbon;
        carbon -= whole;
        return whole;
    }

    /** The whole sulfur units accrued so far, removed from the buffer — or 0 if less than one stood. */
    public int takeSulfur() {
        int whole = (int) sulfur;
        sulfur -= whole;
        return whole;
    }

    /** Drops anything buffered. */
    public void clear() {
        carbon = 0;
        sulfur = 0;
    }
}
