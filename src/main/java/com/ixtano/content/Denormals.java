package com.ixtano.content;

/**
 * Snaps tiny decaying floats to zero so they never sink into the slow subnormal range.
 */
final class Denormals {

    /** Magnitudes below this count as zero. */
    static final float FLOOR = 1e-18f;

    /** The value, or zero when its magnitude is below {@link #FLOOR}. */
    static float flush(float value) {
        // 1e-18 is far above float's smallest normal value (about 1.2e-38), so decay is cut off
        // well before the subnormal range.
        return Math.abs(value) < FLOOR ? 0 : value;
    }

    private Denormals() {}
}
