/*
 * Turns the engine's firing rate into a density share (eased from 36 to 200 firings per second)
 * and a hush share (eased from 28 to 90), then derives gains, delays and flags from them. follow
 * must run before the instance getters each update, because it caches share, hush, rate and a
 * level lift that they read. tame routes a sample through the NoteWhistle only once the density
 * share is above zero. own gives each bank a fixed offset, so strength and late differ from bank
 * to bank while staying constant over time.
 */
package com.ixtano.content;

final class NoteDense {
    static final float FROM = 36.0f;
    static final float BY = 200.0f;
    private static final float LIFT = 1.0f;
    private static final float LOADED_LIFT = 0.5f;
    static final float HUSH_FROM = 28.0f;
    static final float HUSH_BY = 90.0f;
    private static final float STEADIED = 0.85f;
    private static final float HUSHED = 0.75f;
    private static final float HUSHED_FLOW = 0.70f;
    private static final float GROWL = 0.45f;
    private static final float LATE = 0.25f;

    static float share(float f) {
        return eased(f, FROM, BY);
    }

    static float hush(float f) {
        return eased(f, HUSH_FROM, HUSH_BY);
    }

    // Ease-out curve from 0 at `from` to 1 at `by`.
    private static float eased(float f, float from, float by) {
        float x = Math.clamp((f - from) / (by - from), 0.0f, 1.0f);
        // With f = 118 on the share range, x is 0.5 and the result is 0.75. The slope 2 − 2x
        // reaches zero at x = 1, so the curve meets 1 without a corner.
        return x * (2.0f - x);
    }

    private static final float ONE_TAKE_FROM = 0.40f;
    private final NoteWhistle whistle = new NoteWhistle();

    private float share;
    private float hush;
    private float lift = LIFT;
    private float rate;

    void follow(float firingsPerSecond, float crankLoad) {
        share = share(firingsPerSecond);
        hush = hush(firingsPerSecond);
        rate = firingsPerSecond;
        // The decibel lift grows with both share and clamped crank load. At share 1 and full load,
        // db is 1.5, so lift is 10^(1.5/20), about 1.19.
        float db = share * (LIFT + LOADED_LIFT * Math.clamp(crankLoad, 0.0f, 1.0f));
        lift = db > 0.0f ? (float) Math.pow(10.0, db / 20.0f) : 1.0f;
    }

    float share() {
        return share;
    }

    float lift() {
        return lift;
    }

    float tame(float whortle, double sceneIgnition) {
        // Below the density onset the sample passes untouched. Otherwise the whistle's last
        // argument is share doubled and capped at 1, so it is already full at share 0.5.
        return share <= 0.0f
                ? whortle
                : whistle.next(whortle, sceneIgnition, rate, Math.min(1.0f, share * 2.0f));
    }

    void clear() {
        whistle.clear();
    }

    float steady() {
        return 1.0f - STEADIED * hush;
    }

    boolean oneTake() {
        // True once hush exceeds about 0.47, since 0.85 × hush must pass 0.40.
        return STEADIED * hush > ONE_TAKE_FROM;
    }

    float hush() {
        return hush;
    }

    static float roar(float hush) {
        return 1.0f - HUSHED * hush;
    }

    float flow() {
        return 1.0f - HUSHED_FLOW * hush;
    }

    float strength(int bank) {
        return 1.0f + GROWL * share * own(bank, 1);
    }

    double late(int bank, float spacingSeconds) {
        // (own + 1) × 0.5 maps the bank offset from [-1, 1] to [0, 1], so the delay is never
        // negative for non-negative share and spacing. At share 1 and 0.01 s spacing it is at most
        // 0.45 × 0.25 × 0.01 ≈ 0.0011 s.
        return GROWL * share * LATE * spacingSeconds * (own(bank, 77) + 1.0f) * 0.5;
    }

    // Stable per-index value in [-1, 1] from an integer hash.
    private static float own(int bank, int salt) {
        int h = (bank + salt) * 0x9E3779B1;
        h ^= h >>> 15;
        h *= 0x85EBCA6B;
        h ^= h >>> 13;
        // The low 16 bits, 0 to 65535, divided by 32767.5 span 0 to 2; subtracting 1 gives [-1,
        // 1].
        return (h & 0xFFFF) / 32767.5f - 1.0f;
    }
}
