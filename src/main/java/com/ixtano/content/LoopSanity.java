package com.ixtano.content;

/**
 * Guards for loop playback values.
 */
public final class LoopSanity {
    /**
     * Compared squared in inRange, so no square root is taken: 48 gives 2304.
     */
    public static final double RANGE = 48.0;

    private LoopSanity() {}

    /** Clamp a value into range, using the fallback for NaN. */
    public static float finite(float value, float min, float max, float fallback) {
        if (Float.isNaN(value)) { value = fallback; }
        // Infinities are not replaced by the fallback; they clamp to the bounds.
        return Math.max(min, Math.min(max, value));
    }

    /** Whether a squared distance lies within {@link #RANGE}. */
    public static boolean inRange(double distanceSquared) { return distanceSquared <= RANGE * RANGE; }
}
