package com.ixtano.engine.sim;

/**
 * The noise model: how much a bank's exhaust routing muffles it, from nothing over an open pipe to
 * all of it through a series run, and the volume that leaves.
 */
public final class Muffling {
    /** The share of the volume that full muffling takes away. */
    public static final float QUIET = 0.8f;

    /** The muffling of a run whose silencer is bypassed. */
    public static final float BYPASSED = 0.5f;

    private Muffling() {}

    /** One bank's muffling, from how its exhaust is run. */
    public static float run(boolean series, boolean bypassed) {
        // Series wins over the bypass flag: a series run counts as fully muffled even when its
        // silencer is bypassed.
        return series ? 1f : bypassed ? BYPASSED : 0f;
    }

    /** The engine's muffling, its banks weighted by their heads: which the engine sounds like. */
    public static float engine(int[] heads, float[] runs) {
        int n = 0;
        float sum = 0f;
        for (var bank = 0; bank < heads.length; bank++) {
            n += heads[bank];
            sum += heads[bank] * runs[bank];
        }
        // With no heads at all this answers open pipe rather than dividing by zero. With heads {2,
        // 4} and runs {1, 0}, it gives 2 / 6 = 0.33.
        return n == 0 ? 0f : sum / n;
    }

    /** The volume scale for this muffling: full with none, down by {@link #QUIET} with all of it. */
    public static float volume(float muffling) {
        // A muffling of 0.5 gives 1 - 0.8 * 0.5 = 0.6. Values outside zero to one are clamped
        // first, so the volume never falls below 0.2.
        return 1f - QUIET * Math.clamp(muffling, 0f, 1f);
    }
}
