package com.ixtano.content;

/**
 * A two-pole low-pass that dulls a note with distance, gliding smoothly between settings.
 */
final class NoteAir {
    /** No filtering: the filter is bypassed but still eases in and out. */
    static final float OPEN = Float.POSITIVE_INFINITY;

    /** Distance in blocks up to which the note is unfiltered. */
    static final double CLEAR_AIR = 8;
    /** Cutoff just past clear air, and the floor it falls to. */
    private static final float NEAR_HZ = 12_000;
    private static final float FAR_HZ = 700;
    private static final float GLIDE = 0.0001_25F;
    private static final float CLOSE_ENOUGH = 0.001F;

    /**
     * Volatile because set() may write it from another thread, while next() reads it once per
     * sample.
     */
    private volatile float wantedAmount = 1F;
    private float amount;
    private boolean started;
    private float one;
    private float two;

    /** The cutoff for a distance in blocks, or {@link #OPEN} within clear air. */
    static float cutoff(double blocks) {
        // Written as !(blocks > CLEAR_AIR) so NaN also counts as open.
        if (!(blocks > CLEAR_AIR)) return OPEN;
        // The cutoff falls geometrically over 24 blocks past clear air. For example, 20 blocks
        // gives share 0.5 and about 2898 Hz. From 32 blocks on it stays at 700 Hz.
        double share = Math.min(1D, (blocks - CLEAR_AIR) / 24D);
        return (float) (NEAR_HZ * Math.pow(FAR_HZ / NEAR_HZ, share));
    }

    /** Sets the wanted cutoff; {@link #OPEN} fades the filter back out. */
    void set(float cutoff) {
        // Zero, negative, infinite or NaN cutoffs give amount 1, which bypasses the filter. Other
        // values become a one-pole coefficient at 32000 samples per second.
        wantedAmount = cutoff <= 0F || !(cutoff < Float.POSITIVE_INFINITY)
            ? 1F
            : (float) (1D - Math.exp(-Math.TAU * cutoff / 32000D));
    }

    /** A fresh note starts with empty stages and snaps to the wanted amount. */
    void restart() {
        started = false;
        one = two = 0F;
    }

    /** Filters one sample; both stages share one coefficient. */
    float next(float input) {
        float in = Float.isFinite(input) ? input : 0F;
        // Read the wanted amount once per sample.
        float wanted = wantedAmount;
        if (!started) {
            started = true;
            amount = wanted;
        } else
            amount = glide(amount, wanted);
        // When bypassed, both stages track the input so the filter re-engages without a jump.
        if (amount >= 1F) return two = one = in;
        one = Denormals.flush(one + amount * (in - one));
        return two = Denormals.flush(two + amount * (one - two));
    }

    /** Eases toward the wanted amount, snapping once close enough. */
    private static float glide(float current, float wanted) {
        // GLIDE gives a time constant of 8000 samples, 0.25 s at 32 kHz.
        float stepped = current + (wanted - current) * GLIDE;
        return Math.abs(wanted - stepped) < CLOSE_ENOUGH ? wanted : stepped;
    }
}
