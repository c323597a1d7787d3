package com.ixtano.content;

/**
 * Body resonances.
 *
 * <p>Two band-pass filters tuned from the timbre, mixed with the dry note, and
 * a low-passed share of the sum taken back out.
 */
final class NoteBody {

    /**
     * Sample rate in Hz; the filter coefficients assume it.
     */
    private static final int RATE = 32_000;

    /** Q of the lower band. */
    private static final double LOW_Q = 1.8;

    /** Q of the upper band. */
    private static final double HIGH_Q = 2.2;

    /** Range the bands may be tuned in. */
    private static final float HIGHEST_HZ = 5_000f;
    private static final float LOWEST_HZ = 40f;

    /** One-pole low-pass at 170 Hz; {@code thin} of it is taken back out of the sum. */
    private static final float DEEP = (float) (1.0 - Math.exp(-2.0 * Math.PI * 170.0 / RATE));
    private float deep;

    /** The timbre the bands were last tuned for. */
    private NoteTimbre tuned;

    /** How far the band frequencies are shifted. */
    private float bend = 1f;

    private static final class Band {
        private float in;
        private float feedbackOne, feedbackTwo;
        private float inputOne, inputTwo;
        private float outOne, outTwo;

        /**
         * Band-pass biquad with a peak gain of 1, normalised by 1 + width; the frequency is
         * clamped to 40..5000 Hz.
         */
        void tune(float hz, double q) {
            double turn = 2.0 * Math.PI * Math.clamp(hz, LOWEST_HZ, HIGHEST_HZ) / RATE;
            double width = Math.sin(turn) / (2.0 * q);
            double whole = 1.0 + width;
            in = (float) (width / whole);
            feedbackOne = (float) (-2.0 * Math.cos(turn) / whole);
            feedbackTwo = (float) ((1.0 - width) / whole);
        }

        float next(float sample) {
            // The feed-forward terms are in, 0 and -in, which is why only the difference from two
            // samples back is taken.
            float out = Denormals.flush(in * (sample - inputTwo) - feedbackOne * outOne - feedbackTwo * outTwo);
            inputTwo = inputOne;
            inputOne = sample;
            outTwo = outOne;
            outOne = out;
            return out;
        }

        /**
         * Clears the history but keeps the coefficients, so no retune is needed after a clear.
         */
        void clear() {
            inputOne = inputTwo = 0f;
            outOne = outTwo = 0f;
        }
    }

    private final Band low = new Band();
    private final Band high = new Band();

    /** How much a flattened body raises the dry share. */
    private static final float DRIER = 0.8f;

    private static final float STEPS = 16f;
    private float flat;

    /** Shifts both bands by {@code times}; they retune on the next sample. */
    void bend(float times) {
        // An exact float comparison; any change at all retunes both bands.
        if (times != bend) {
            bend = times;
            tuned = null;
        }
    }

    /** How much of the bands a flattened body loses. */
    private static final float FLATTENED = 0.65f;

    /** How much a flattened body widens the bands. */
    private static final float WIDENED = 0.55f;

    /** Flattens the body by {@code share}, in steps of one over {@code STEPS}. */
    void flatten(float share) {
        // Quantised so that slow drift retunes at most once a step, e.g. 0.3 becomes round(4.8) /
        // 16 = 0.3125.
        float stepped = Math.round(share * STEPS) / STEPS;
        if (stepped != flat) {
            flat = stepped;
            tuned = null;
        }
    }

    /** Runs one sample through the body. */
    float next(float sample, NoteTimbre timbre) {
        // Compares by identity: a new timbre object retunes even when its values match the old
        // one.
        if (timbre != tuned) {
            tuned = timbre;
            // A fully flattened body runs at 0.45 of the Q, which widens both bands.
            low.tune(timbre.lowHz() * bend, LOW_Q * (1f - WIDENED * flat));
            high.tune(timbre.highHz() * bend, HIGH_Q * (1f - WIDENED * flat));
        }
        float rung = 1f - FLATTENED * flat;
        float whole = (sample * timbre.dry() * (1f + DRIER * flat)
            + low.next(sample) * timbre.lowGain() * rung
            + high.next(sample) * timbre.highGain() * rung) * timbre.level();

        // Takes a low-passed share of the sum back out.
        deep = Denormals.flush(deep + DEEP * (whole - deep));
        // With thin at 1 the whole 170 Hz low-passed part is removed, leaving the sum with its
        // lows taken out.
        return whole - timbre.thin() * deep;
    }

    void clear() {
        low.clear();
        high.clear();
        deep = 0f;
    }
}
