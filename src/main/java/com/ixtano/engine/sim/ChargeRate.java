package com.ixtano.engine.sim;

/**
 * The share of its throughput a machine is allowed to use, as a setting from
 * 25% to 100% in steps of 25%.
 */
public final class ChargeRate {
    /** The slowest setting, 25%. */
    public static final int MIN_SETTING = 0;

    /** Full throughput, 100%. */
    public static final int MAX_SETTING = 3;

    /** The starting default: full throughput. */
    public static final int DEFAULT_SETTING = 3;

    /**
     * Setting n indexes this table, so settings 0 to 3 give 25 to 100.
     */
    private static final int[] PERCENT = {25, 50, 75, 100};

    private ChargeRate() {}

    /** The setting clamped to the valid range. */
    public static int clamp(int setting) {
        // Out-of-range settings are clamped, not rejected: 7 reads as 100% and -1 as 25%.
        return Math.clamp(setting, MIN_SETTING, MAX_SETTING);
    }

    /** The share of throughput a setting allows. */
    public static double share(int setting) {
        return PERCENT[clamp(setting)] / 100.0;
    }

    /** The setting as the percentage it is shown with. */
    public static int percent(int setting) {
        return PERCENT[clamp(setting)];
    }
}
