/*
 * Produces one output sample from an open and a shut signal. next tracks a slow running mean of
 * the squared mix and computes a gain that pulls it toward TARGET_POWER, applied as far as muffle
 * asks. When the exhaust is muffled, the shut part is saturated and low-passed twice at 500 Hz,
 * then added at 0.43 to the saturated open part; otherwise the whole mix is saturated through
 * straight. A final one-pole filter, whose cutoff dulledBy sets from clad and far, runs only when
 * it is below the open cutoff.
 */
package com.ixtano.content;

final class NoteExit {
    private static final float LEVEL_FOLLOW = 1.0f / 9600.0f;
    private static final float TARGET_POWER = 0.16f;
    private static final float MOST_BOOST = 4.0f;

    private static final float MUFFLED_LEVEL = 0.43f;
    private static final float MUFFLED_HZ = 500.0f;
    private static final float MUFFLE_AMOUNT = amount(MUFFLED_HZ);

    // One-pole low-pass coefficient at 32 kHz.
    private static float amount(float hz) {
        return (float) (1.0 - Math.exp(-2.0 * Math.PI * hz / 32000.0));
    }

    private static final float OPEN_HZ = 9000.0f;
    private static final float CLAD_HZ = 640.0f;
    private static final float FAR_HZ = 1200.0f;

    private final NoteStraight straight = new NoteStraight();
    private float power = TARGET_POWER;
    private float muffledOne;
    private float muffledTwo;
    private float dullAmount = 1.0f;
    private float dull;
    private float cladFor = Float.NaN;
    private float farFor = Float.NaN;

    void dulledBy(float clad, float far) {
        // The NaN initial values never compare equal, so the first call always computes the filter
        // amount. Later calls with unchanged arguments skip the exp.
        if (clad == cladFor && far == farFor) {
            return;
        }
        cladFor = clad;
        farFor = far;
        float hz = OPEN_HZ;
        // Each factor pulls the cutoff toward its own target. For example, clad 0.5 and far 0
        // gives 9000 + (640 − 9000) × 0.5 = 4820 Hz, and far 1 then lands on 1200 Hz regardless of
        // clad.
        hz += (CLAD_HZ - hz) * clad;
        hz += (FAR_HZ - hz) * far;
        // A cutoff within 1 Hz of OPEN_HZ is treated as bypass (amount 1) rather than filtered.
        dullAmount = hz >= OPEN_HZ - 1.0f ? 1.0f : amount(hz);
    }

    void barks(float bark, float dense) {
        straight.follow(bark, dense);
    }

    float next(float open, float shut, float muffle, boolean exhaustMuffled) {
        return next(open, shut, muffle, exhaustMuffled, 1.0f);
    }

    float next(float open, float shut, float muffle, boolean exhaustMuffled, float noteLift) {
        float mix = open + shut;
        power += (mix * mix - power) * LEVEL_FOLLOW;
        // The power ratio is clamped to [0.25, 16], so its square root limits the amplitude gain
        // to 0.5–4. For example, a power of 0.04 gives a ratio of 4 and a gain of 2.
        float boost = Math.clamp(TARGET_POWER / (power + 1.0e-6f),
                1.0f / MOST_BOOST, MOST_BOOST * MOST_BOOST);
        // Muffle 0 leaves the level at 1, and muffle 1 applies the full levelling gain.
        float levelled = 1.0f + muffle * ((float) Math.sqrt(boost) - 1.0f);

        float out;
        if (exhaustMuffled) {
            float piped = NoteMath.tanh(shut * levelled);
            muffledOne = Denormals.flush(muffledOne + MUFFLE_AMOUNT * (piped - muffledOne));
            muffledTwo = Denormals.flush(muffledTwo + MUFFLE_AMOUNT * (muffledOne - muffledTwo));
            float clear = NoteMath.tanh(straight.next(open * levelled * noteLift));
            out = EngineRoomMix.limit(clear + muffledTwo * MUFFLED_LEVEL);
        } else {
            out = NoteMath.tanh(straight.next(mix * levelled * noteLift));
            // Zeroing the muffled filter state makes a later switch back to the muffled path start
            // from silence.
            muffledOne = 0.0f;
            muffledTwo = 0.0f;
        }
        if (dullAmount < 1.0f) {
            dull = Denormals.flush(dull + dullAmount * (out - dull));
            out = dull;
        } else {
            // Tracking out while the filter is bypassed means that enabling it later starts from
            // the last sample instead of jumping from a stale value.
            dull = out;
        }
        return out;
    }

    void clear() {
        power = TARGET_POWER;
        muffledOne = 0.0f;
        muffledTwo = 0.0f;
        dull = 0.0f;
        straight.clear();
    }
}
