/*
 * Caches the opened timbre for the current firing rate. The rate is quantized to 12 steps between
 * 16 and 42 firings per second, and timbre.opened runs only when the step or the timbre instance
 * changes.
 */
package com.ixtano.content;

final class NoteOpening {
    private static final float FROM = 16.0f;
    private static final float BY = 42.0f;
    private static final int STEPS = 12;

    private NoteTimbre from;
    private NoteTimbre heard;
    /**
     * −1 never matches a quantized step, so the first call always computes.
     */
    private float open = -1.0f;

    NoteTimbre at(NoteTimbre timbre, float firingsPerSecond) {
        // For example, 29 firings per second maps to 13/26 = 0.5, which is 6 of 12 steps.
        float now = Math.round(Math.clamp((firingsPerSecond - FROM) / (BY - FROM), 0.0f, 1.0f)
                * STEPS) / (float) STEPS;
        if (now != open || timbre != from) {
            open = now;
            from = timbre;
            heard = timbre.opened(now);
        }
        return heard;
    }
}
