package com.ixtano.engine.sim;

/**
 * How a flammable spill burns: how long it takes to spread and how likely it
 * is to catch, both from the fluid's flammability.
 *
 * A missing or non-positive flammability reads as 1, never as unburnable.
 */
public final class SpillFire {
    /** Delay in ticks at flammability 1. */
    public static final int BASE_DELAY = 3;
    /** The shortest delay. */
    public static final int MIN_DELAY = 1;
    public static final int MAX_DELAY = 20;

    private SpillFire() {
    }

    /**
     * @return the flammability {@link #delay} and {@link #catchChance} are
     * computed against: an absent or non-positive one reads as 1, and it is
     * capped at 1000.
     */
    public static double usable(double flammability) {
        // NaN takes the same path as a non-positive flammability.
        return Double.isNaN(flammability) || flammability <= 0
                ? 1
                : Math.min(flammability, 1000.0);
    }

    /**
     * Ticks per step: {@link #BASE_DELAY} divided by the flammability, held
     * between {@link #MIN_DELAY} and {@link #MAX_DELAY}.
     */
    public static int delay(double flammability) {
        // Example: flammability 2 gives 1.5, which rounds to 2 ticks. 0.1 would give 30, held to
        // 20. Flammability 1000 rounds to 0, held to 1.
        return Math.clamp(Math.round((double) BASE_DELAY / usable(flammability)), MIN_DELAY, MAX_DELAY);
    }

    /** The chance a spill catches, the flammability capped at 1. */
    public static double catchChance(double flammability) {
        // Any flammability of 1 or more is a sure catch.
        return Math.min(1, usable(flammability));
    }
}
