package com.ixtano.engine.sim;

/**
 * One position of the valve-spring rack, scaling the valve train's resonance
 * and mass around the middle setting.
 */
public final class SpringPack {
    /** The settings the rack has, the default being the middle one. */
    public static final int MIN_SETTING = 0;
    public static final int MAX_SETTING = 8;
    /**
     * The middle of 0..8 is 4.
     */
    public static final int DEFAULT_SETTING = (MAX_SETTING + MIN_SETTING) / 2;

    /** How much the resonance is scaled at either end of the rack. */
    public static final double RESONANCE_RATIO = 1.5;

    /** How much the mass is scaled at either end of the rack. */
    public static final double MASS_RATIO = 1.25;

    private SpringPack() {
    }

    /** A stored value read back may be anything. */
    public static int clamp(int setting) {
        return Math.clamp(setting, MIN_SETTING, MAX_SETTING);
    }

    /**
     * Where on the rack the setting sits, -1 to +1 with the default at 0.
     */
    public static double position(int setting) {
        // Example: setting 0 gives -1, setting 6 gives 0.5, and setting 8 gives +1.
        return (clamp(setting) - DEFAULT_SETTING) / (double) DEFAULT_SETTING;
    }

    /** The factor on the resonance at this setting. */
    public static double resonanceFactor(int setting) {
        // Example: setting 0 scales the resonance by 1 / 1.5, about 0.67. Setting 8 scales it by
        // 1.5.
        return Math.pow(RESONANCE_RATIO, position(setting));
    }

    /**
     * The factor on the mass at this setting.
     */
    public static double massFactor(int setting) {
        // Example: setting 6 scales the mass by 1.25^0.5, about 1.12.
        return Math.pow(MASS_RATIO, position(setting));
    }
}
