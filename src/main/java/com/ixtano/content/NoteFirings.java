/*
 * Stateless helpers for firing playback: a size bucket, a fixed per-cylinder gain, a sweep search,
 * and a step through eight takes.
 */
package com.ixtano.content;

final class NoteFirings {
    private NoteFirings() {
    }

    static int sizeSet(float size) {
        // A size in 0–1 yields 0, 1 or 2.
        return Math.round(size * 2.0f);
    }

    static float cylinderGain(int cylinder) {
        int h = cylinder * 0x9E3779B1;
        h ^= h >>> 15;
        // The hash's low 16 bits spread the gain evenly over 0.88–1.12 and keep it the same for a
        // given cylinder.
        return 0.88f + 0.24f * ((h & 0xFFFF) / 65535.0f);
    }

    static int firstAfter(float[] firingAngles, double sweepAngle) {
        int i = 0;
        // The scan stops at the first angle strictly above the sweep and returns the array length
        // if there is none.
        while (i < firingAngles.length && firingAngles[i] <= sweepAngle) {
            i++;
        }
        return i;
    }

    static int nextTake(int last, float roll) {
        int jump = Math.min(6, (int) (roll * 7.0f));
        // The step is 1 to 7 slots around 8, so the next take never equals the last one.
        return (last + 1 + Math.max(0, jump)) % 8;
    }
}
