/*
 * Table-driven tanh and sine with linear interpolation. Static initializers fill both tables once
 * when the class loads.
 */
package com.ixtano.content;

final class NoteMath {
    private static final int REACH = 8;
    private static final int STEPS = 256;
    private static final float[] TANH = new float[REACH * STEPS + 1];

    static {
        for (int i = 0; i < TANH.length; i++) {
            TANH[i] = (float) Math.tanh(i / (double) STEPS);
        }
    }

    // Table tanh with linear interpolation; saturates beyond REACH.
    static float tanh(float value) {
        float place = Math.abs(value) * STEPS;
        // The negated test also catches NaN, which is returned as-is. Magnitudes of 8 or more
        // saturate to ±1.
        if (!(place < REACH * STEPS)) {
            return Float.isNaN(value) ? value : (value < 0.0f ? -1.0f : 1.0f);
        }
        int below = (int) place;
        float curve = TANH[below] + (TANH[below + 1] - TANH[below]) * (place - below);
        return value < 0.0f ? -curve : curve;
    }

    private static final int TURN = 4096;
    private static final double PER_RADIAN = TURN / (2.0 * Math.PI);
    private static final float[] SINE = new float[TURN + 1];

    static {
        for (int i = 0; i < SINE.length; i++) {
            SINE[i] = (float) Math.sin(i / PER_RADIAN);
        }
    }

    static float sin(double angle) {
        double place = angle * PER_RADIAN;
        int whole = (int) place;
        // TURN is a power of two, so the mask wraps the index into one turn. The extra table entry
        // keeps below + 1 in bounds.
        int below = whole & (TURN - 1);
        return SINE[below] + (SINE[below + 1] - SINE[below]) * (float) (place - whole);
    }

    private NoteMath() {
    }
}
