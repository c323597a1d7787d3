/*
 * Generates breath-like noise for four outlets. advance must run once per sample: it updates a
 * xorshift generator and band-passes it to produce one noise value shared by all outlets. breathe
 * adds drive to an outlet. next decays that outlet's drive by fall, glides its opening toward the
 * drive, and scales the shared noise by the opening. sized changes how fast drive empties.
 */
package com.ixtano.content;

import java.util.Arrays;

final class NoteFlow {
    private static final int RATE = 32000;

    /**
     * One-pole coefficient of about 0.0124 per sample for the opening's glide toward drive.
     */
    private static final float RISE =
            (float) (1.0 - Math.exp(-0.0125));

    private static final double SMALL_EMPTIES = 0.009;
    private static final double BIG_EMPTIES = 0.022;

    private static final float TOP_POLE =
            (float) (1.0 - Math.exp(-2.0 * Math.PI * 2600.0 / RATE));
    private static final float FLOOR_POLE =
            (float) (1.0 - Math.exp(-2.0 * Math.PI * 350.0 / RATE));

    private static final float WEIGHT = 0.085f;

    private final float[] drive = new float[4];
    private final float[] open = new float[4];
    /**
     * Per-sample decay with a 22 ms time constant at 32 kHz. sized gives 9 ms + 13 ms × size,
     * which matches this default at size 1.
     */
    private float fall = (float) Math.exp(-1.0 / (BIG_EMPTIES * RATE));

    private float top;
    private float floor;
    private float noise;
    private int random = 0x1F123BB5;

    void sized(float size) {
        fall = (float) Math.exp(-1.0 / ((SMALL_EMPTIES + 0.013 * size) * RATE));
    }

    void breathe(int outlet, float firingStrength) {
        // outlet must be 0–3, because the arrays hold four outlets.
        drive[outlet] += firingStrength * WEIGHT;
    }

    // Xorshift noise, band-passed between the two poles.
    void advance() {
        random ^= random << 13;
        random ^= random >>> 17;
        random ^= random << 5;
        // Dividing the int by 2^31 maps it to [-1, 1).
        top += TOP_POLE * (random / 2147483648.0f - top);
        floor += FLOOR_POLE * (top - floor);
        noise = top - floor;
    }

    float next(int outlet) {
        // An idle outlet returns at once, and its state stays at exact zero.
        if (drive[outlet] == 0.0f && open[outlet] == 0.0f) {
            return 0.0f;
        }
        drive[outlet] *= fall;
        open[outlet] += RISE * (drive[outlet] - open[outlet]);
        if (drive[outlet] < 1.0e-6f && open[outlet] < 1.0e-6f) {
            // Snapping tiny values to zero lets isStill eventually report true.
            open[outlet] = drive[outlet] = 0.0f;
        }
        return noise * open[outlet];
    }

    boolean isStill() {
        for (int o = 0; o < drive.length; o++) {
            if (drive[o] != 0.0f || open[o] != 0.0f) {
                return false;
            }
        }
        return true;
    }

    void clear() {
        Arrays.fill(drive, 0.0f);
        Arrays.fill(open, 0.0f);
        // random is not reset, so the noise sequence continues after a clear.
        noise = 0.0f;
        floor = 0.0f;
        top = 0.0f;
    }
}
