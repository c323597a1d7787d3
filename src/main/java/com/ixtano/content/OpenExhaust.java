/*
 * Turns a muffling amount into how open the exhaust is and blends values by that openness.
 */
package com.ixtano.content;

final class OpenExhaust {

    static final float MUFFLED_VOLUME = 0.9f;

    private OpenExhaust() {}

    static float share(float muffling) {
        // Non-finite muffling counts as fully muffled; a muffling of 0.3 gives 0.7.
        return Float.isFinite(muffling) ? 1.0f - Math.clamp(muffling, 0.0f, 1.0f) : 0.0f;
    }

    static float settled(float settle, float open) {
        return settle + (1.0f - settle) * open;
    }

    static float volume(float open) {
        // The volume runs from 0.9 when closed to 1.0 when fully open.
        return MUFFLED_VOLUME + (1.0f - MUFFLED_VOLUME) * open;
    }
}
