package com.ixtano.engine;

import java.util.Arrays;

/**
 * Carries firing angles as sorted, wrapped tenths of a degree.
 */
public final class FiringAngles {
    /** One 720-degree cycle in tenths of a degree. */
    static final int CYCLE_TENTHS = 7200;

    /**
     * Static helpers only.
     */
    private FiringAngles() {}

    /** Angles in degrees to sorted, wrapped tenths; non-finite angles are dropped. */
    public static int[] toTenths(float[] angles) {
        int[] tenths = new int[angles.length];
        int count = 0;
        for (int i = 0; i < angles.length; i++) {
            // The result may be shorter than the input. For example, 725.3 degrees becomes 7253
            // and wraps to 53; -10 degrees becomes -100 and wraps to 7100.
            if (Float.isFinite(angles[i])) tenths[count++] = wrap(Math.round(angles[i] * 10F));
        }
        tenths = Arrays.copyOf(tenths, count);
        Arrays.sort(tenths);
        return tenths;
    }

    public static float[] fromTenths(int[] tenths) {
        // Wrap again on read so out-of-range values still land within one cycle.
        int[] wrapped = new int[tenths.length];
        for (int i = 0; i < wrapped.length; i++) wrapped[i] = wrap(tenths[i]);
        // Order is not preserved. Values that wrap move to their sorted position.
        Arrays.sort(wrapped);
        float[] angles = new float[wrapped.length];
        for (int i = 0; i < angles.length; i++) angles[i] = wrapped[i] / 10F;
        return angles;
    }

    private static int wrap(int tenths) {
        // floorMod keeps negative input in 0 to 7199, where % would return a negative value.
        return Math.floorMod(tenths, CYCLE_TENTHS);
    }
}
