/*
 * Converts turbo boost, temperature, oil film and elapsed time into a wear increment. It also maps
 * accumulated wear to the remaining boost share and to a failure chance for the step. Non-finite
 * dt yields zero for both wear and failure chance.
 */
package com.ixtano.engine.sim;

/**
 * Wear accumulation and boost-share model for attached turbochargers.
 */
public final class TurboWear {
    public static final double LIFE = 21600.0;
    public static final double REFERENCE_BOOST = 0.5;
    public static final double IDLE_FLOOR = 0.1;
    public static final double MAX_BOOST_LOSS = 0.30;
    public static final double FAILURE_RATE = 0.002;
    public static final double MAX_BOOST = 50.0;
    public static final double OVERSPEED = 1.5;

    private TurboWear() {
    }

    public static double wear(double boost, double temperature, double film, double dt) {
        if (!Double.isFinite(dt)) {
            return 0.0;
        }
        double load = Double.isFinite(boost)
                ? Math.clamp(boost, 0.0, MAX_BOOST) / REFERENCE_BOOST
                : 0.0;
        // Load is boost over 0.5, squared, with a 0.1 floor so idling still wears; boost 1.0 gives
        // 4. Heat, film and Balance factors then multiply in, and one call adds at most 1.
        double factor = Math.max(IDLE_FLOOR, load * load)
                * Wear.heatFactor(temperature) * Wear.dryFactor(film);
        return Math.min(1.0, Math.max(0.0, dt) / LIFE * factor * Balance.turboWear);
    }

    public static double boostShare(double wear) {
        double w = Wear.clamp(wear);
        // Clamped wear of 1 keeps 70% of boost, and 0.5 keeps 92.5%.
        return 1.0 - MAX_BOOST_LOSS * w * w;
    }

    /**
     * Failure chance over dt once wear is past half; doubles per unit of boost above OVERSPEED.
     */
    public static double failureChance(double wear, double boost, double dt) {
        if (!Double.isFinite(dt)) {
            return 0.0;
        }
        double past = Math.max(0.0, (Wear.clamp(wear) - 0.5)
                / 0.5);
        double b = Double.isFinite(boost) ? Math.clamp(boost, 0.0, MAX_BOOST) : 0.0;
        // Doubles per unit of boost above 1.5, with the exponent capped at 20. At clamped wear of
        // 0.5 or less, past is 0, so the chance is 0.
        double over = Math.pow(2.0, Math.min(20.0, Math.max(0.0, b - OVERSPEED)));
        double load = Math.max(1.0, b / REFERENCE_BOOST);
        return Math.min(1.0, FAILURE_RATE * past * past * past * load
                * over * Math.max(0.0, dt) * Balance.failureChance);
    }
}
