package com.ixtano.engine.sim;

import org.jetbrains.annotations.Nullable;

/**
 * What the fuel leaves behind: a spark plug fouling with unburned fuel, the
 * rich limit that drops as it does, and the soot from fuel that did not burn.
 */
final class Soiling {
    /** How fast unburned fuel fouls the plug. */
    private static final double FOULING_RATE = 0.12;
    /** What a clean burn takes back off the fouling. */
    private static final double FOULING_BURN_OFF = 0.12;
    /** What sparks with nothing burned take back off the fouling. */
    private static final double FOULING_SCRUB = 0.04;
    /** How much full fouling lowers the rich limit. */
    private static final double FOULED_RICH_LOSS = 0.40000000000000013;
    /** The most soot that can wait to be taken. */
    static final double SOOT_CAP = 1000.0;
    /** Soot made since it was last taken. */
    private double sootPending;
    /** How fouled the spark plug is, 0..1 - see {@link Tuning#sparkFouling}. */
    private double fouling;

    double fouling() {
        return fouling;
    }

    double richLimit() {
        return richLimit(false);
    }

    /**
     * The rich limit, lowered by the fouling as an ignition coil with or
     * without one sees it.
     */
    double richLimit(boolean coiled) {
        // With no fouling the limit is 1.8.
        return 1.8 - IgnitionCoil.fouledLoss(FOULED_RICH_LOSS, coiled) * fouling;
    }

    /** Hands over the soot made so far and clears it. */
    double takeSoot() {
        double soot = sootPending;
        sootPending = 0;
        return soot;
    }

    void copyFrom(Soiling other) {
        fouling = other.fouling;
        sootPending = other.sootPending;
    }

    /**
     * Settles one finished cycle: soot from a fired cycle that left fuel
     * unburned, and the plug fouling or cleaning.
     */
    void endCycle(CycleStats current, boolean sparkPlug, @Nullable FuelSpec burningFuel) {
        // Soot comes only from a cycle that fired and left more than 15% of its fuel unburned.
        // Without a known fuel the soot factor is 1.
        if (current.result.fired() && current.fuelInjected > 0) {
            double unburnedShare = current.unburnedFraction();
            if (unburnedShare > 0.15) {
                // Soot left untaken stops growing at SOOT_CAP.
                sootPending = Math.min(SOOT_CAP,
                        sootPending + SootCollector.sootFrom(current.fuelInjected, unburnedShare,
                                burningFuel == null ? 1 : burningFuel.sootFactor()));
            }
        }

        // Fouling changes only on cycles with a plug and fuel injected. With fouling switched off
        // in Tuning, such a cycle clears it.
        if (sparkPlug && current.fuelInjected > 0) {
            double unburned = current.unburnedFraction();
            if (!Tuning.sparkFouling) {
                fouling = 0;
            } else if (current.fuelBurned <= 0) {
                // Sparks that burned nothing scrub a little off. With no sparks either, the
                // fouling stays as it is.
                if (current.sparks > 0) {
                    fouling = Math.max(0, fouling - FOULING_SCRUB);
                }
            } else if (unburned > 0.15) {
                // Fouling builds with the unburned share and the fuel's soot factor, held to at
                // most 1.
                fouling = Math.min(1,
                        fouling + FOULING_RATE * unburned * (burningFuel == null ? 1 : burningFuel.sootFactor())
                                * Balance.sparkFoulingRate);
            } else {
                fouling = Math.max(0, fouling - FOULING_BURN_OFF);
            }
        }
    }
}
