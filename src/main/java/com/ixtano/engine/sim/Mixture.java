/*
 * Static curves that turn a fuel-air equivalence into a flame speed factor and an energy share.
 * Each is a downward parabola around its best point, with a floor.
 */
package com.ixtano.engine.sim;

/**
 * How the fuel-air equivalence of a burn (fuel over the air it needs, 1 when matched) shapes it:
 * the flame is fastest and the energy best used just rich of matched; lean is weak and slow, rich
 * gives less power.
 */
public final class Mixture {
    /** The balanced band, inclusive, as the goggles show it. */
    public static final double LEAN = 0.8;
    public static final double RICH = 1.25;

    private static final double BEST_FLAME = 1.1;
    private static final double BEST_EFFICIENCY = 1.05;
    private static final double MIN = 0.1;
    private static final double MAX = 3.0;

    private Mixture() {}

    public static boolean balanced(double equivalence) {
        return equivalence >= LEAN && equivalence <= RICH;
    }

    /** Flame speed factor: 1 at its best, slower lean and rich, never below 0.2. */
    public static double flameSpeed(double equivalence) {
        double off = clamp(equivalence) - BEST_FLAME;
        // Example: equivalence 0.6 is 0.5 off, giving 1 - 1.6 × 0.25 = 0.6. Beyond about 0.71 off
        // either way, the floor of 0.2 holds.
        return Math.max(0.2, 1 - 1.6 * off * off);
    }

    /** The share of the burned fuel's energy released: 1 at its best, less lean and rich. */
    public static double efficiency(double equivalence) {
        double off = clamp(equivalence) - BEST_EFFICIENCY;
        // Example: equivalence 2.05 is 1 off and gives 0.5; the floor is 0.3.
        return Math.max(0.3, 1 - 0.5 * off * off);
    }

    private static double clamp(double equivalence) {
        // NaN counts as matched, 1; any other value is held to 0.1..3 before the curves read it.
        return Double.isNaN(equivalence) ? 1 : Math.clamp(equivalence, MIN, MAX);
    }
}
