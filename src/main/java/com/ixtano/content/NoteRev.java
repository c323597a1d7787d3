/*
 * Maps heard rpm to a pitch ratio at 4 semitones per doubling of the share of the rev limit. The
 * share is clamped to 0.25–1, so the ratio spans −8 to 0 semitones. Rounding to 1/64 semitone
 * leaves the ratio unchanged for rpm moves smaller than that step.
 */
package com.ixtano.content;

final class NoteRev {
    static final float USUAL_TOP = 256.0f;

    static final float LOWEST_SHARE = 0.25f;

    static final double PER_DOUBLING = 4.0;

    private static final double STEPS = 64.0;

    private NoteRev() {
    }

    // Pitch ratio: semitones by rev share, rounded to 1/STEPS of a semitone.
    static float of(float heardRpm, float ridingRev) {
        if (!Float.isFinite(heardRpm)) {
            return 1.0f;
        }
        // A non-positive or non-finite limit falls back to USUAL_TOP.
        float limit = ridingRev > 0.0f && Float.isFinite(ridingRev) ? ridingRev : USUAL_TOP;
        float share = Math.clamp(heardRpm / limit, LOWEST_SHARE, 1.0f);
        double semitones = PER_DOUBLING * Math.log(share) / Math.log(2.0);
        // For example, 128 against 256 gives share 0.5, which is −4 semitones, for a ratio of
        // 2^(−4/12) ≈ 0.794.
        return (float) Math.pow(2.0, Math.round(semitones * STEPS) / (STEPS * 12.0));
    }
}
