/*
 * Produces a multiplier near 1 that wanders randomly from one firing to the next by mixing a slow
 * and a quick correlated random walk. The swing shrinks at very low and very high firing rates,
 * and each next() call advances both walks by one firing step.
 */
package com.ixtano.content;

final class NoteWander {

    private static final double SLOW_SECONDS = 0.45;
    private static final double QUICK_SECONDS = 0.1;
    private static final float SLOW_SHARE = 0.75f;

    private static final float UNIT = (float) Math.sqrt(3.0);

    private static final float FADES_AT = 450.0f;

    private static final float ALONE_BELOW = 8.0f;
    private static final float TOGETHER_FROM = 30.0f;
    private static final float ALONE_KEEPS = 0.1f;

    private static final float MOST = 0.4f;

    private float slow;
    private float quick;
    private int random;

    NoteWander(int seed) {
        // Or-ing in 1 keeps the xorshift state odd and never zero; a zero state would make draw()
        // return zero forever.
        random = seed * 0x9E3779B1 | 1;
    }

    float next(float firingsASecond, float depth) {
        // apart is the time between firings, capped at 1 s. Each walk keeps exp(-apart/τ) of
        // itself and adds noise scaled by sqrt(1 - keep²), which holds its spread at that of
        // draw() at any rate.
        double apart = 1.0f / Math.max(1.0f, firingsASecond);
        float keepSlow = (float) Math.exp(-apart / SLOW_SECONDS);
        float keepQuick = (float) Math.exp(-apart / QUICK_SECONDS);
        slow = keepSlow * slow + (float) Math.sqrt(1.0f - keepSlow * keepSlow) * draw();
        quick = keepQuick * quick + (float) Math.sqrt(1.0f - keepQuick * keepQuick) * draw();

        // At 450 firings a second the fade is 0.2. Below 8 firings only 0.1 of the fade remains,
        // rising linearly to the full fade at 30, so 19 firings gives 0.55.
        float rate = firingsASecond / FADES_AT;
        float fade = 1.0f / (1.0f + 4.0f * rate * rate);
        float together = Math.clamp((firingsASecond - ALONE_BELOW) / (TOGETHER_FROM - ALONE_BELOW),
                0.0f, 1.0f);
        fade *= ALONE_KEEPS + (1.0f - ALONE_KEEPS) * together;

        float swing = (SLOW_SHARE * slow + (1.0f - SLOW_SHARE) * quick) * depth * fade;
        // The result always lies in 0.6 to 1.4.
        return 1.0f + Math.clamp(swing, -MOST, MOST);
    }

    private float draw() {
        random ^= random << 13;
        random ^= random >>> 17;
        random ^= random << 5;
        // Dividing the signed state by the largest int gives about -1 to 1, and the factor sqrt(3)
        // gives that uniform spread unit variance.
        return (random / (float) 0x7FFFFFFF) * UNIT;
    }

    void clear() {
        // The random state is kept, so the sequence continues after a clear.
        quick = 0.0f;
        slow = 0.0f;
    }
}
