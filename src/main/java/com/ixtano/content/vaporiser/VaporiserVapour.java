package com.ixtano.content.vaporiser;

/**
 * Vapour particle rates for the nitrous vaporiser, computed from the tank fill. Purely
 * cosmetic.
 */
public final class VaporiserVapour {
    /** A floor so trickle-fed valves still announce themselves. */
    public static final float BASE = .12f;

    /** Extra puffs per tick at a full reserve. */
    public static final float FULL_EXTRA = .25f;

    /** Rate multiplier while spraying. */
    public static final float SPRAY_FACTOR = 2.5f;

    private VaporiserVapour() {}

    /** Expected puffs per tick for the given tank fill, raised while spraying. */
    public static float perTick(float fill, boolean spraying) {
        if (!Float.isFinite(fill) || fill <= 0)
            return 0;
        // For example, a half-full tank gives 0.12 + 0.125 = 0.245 puffs per tick, and 0.6125
        // while spraying.
        float rate = BASE + FULL_EXTRA * Math.min(1, fill);
        return spraying ? rate * SPRAY_FACTOR : rate;
    }

    /** Integer puffs this tick: the whole part, plus the fraction sampled against {@code roll}. */
    public static int count(float rate, float roll) {
        if (!Float.isFinite(rate) || rate <= 0)
            return 0;
        int whole = (int) rate;
        // Rate 0.6125 gives 0 whole puffs, plus one when roll < 0.6125. With roll uniform in [0,
        // 1), the average count equals the rate.
        return whole + (roll < rate - whole ? 1 : 0);
    }
}
