package com.ixtano.engine.sim;

/**
 * The output gearing: the engine turns above Create's shaft ceiling while the shaft reports a
 * speed scaled down by the gearing.
 *
 * <p>Lives in sim so every caller agrees on one number.
 */
public final class OutputGearing {
    /** The shaft speed the gearing is sized against. */
    public static final int KEPT_RPM = 256;

    private OutputGearing() {}

    /** The gearing in use: the setting, capped at how many times {@link #KEPT_RPM} fits into
     * Create's maximum, and never capped below one. */
    public static double scale(double setting, double createMax) {
        // With a maximum of 1024, the cap is 1024 / 256 = 4, so a setting of 8 is held to 4. A
        // maximum below 256 still allows a gearing of one.
        return Math.min(setting, Math.max(1, createMax / KEPT_RPM));
    }

    /** The engine's speed limit at this setting: the limit under the gearing times the gearing. */
    public static double shaftLimit(double setting, double createMax) {
        var scale = scale(setting, createMax);
        // For a gearing of one or more, this comes back to Create's maximum. Below one it shrinks:
        // a setting of 0.5 with a maximum of 256 gives 128.
        return engineLimit(scale, createMax) * scale;
    }

    /** The limit under a gearing already in hand: Create's maximum divided by it (at least one). */
    public static double engineLimit(double scale, double createMax) {
        // A gearing under one divides by one, so it never raises the engine's limit above Create's
        // maximum.
        return createMax / Math.max(1, scale);
    }
}
