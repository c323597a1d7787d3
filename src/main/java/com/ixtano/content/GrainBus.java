package com.ixtano.content;

import java.util.Arrays;

/**
 * A ring of pending grain samples: each strike is mixed in from the current position onward, and
 * {@link #take} reads and clears one sample per call.
 */
final class GrainBus {
    /** Ring length in samples. */
    static final int LONGEST = 4096;

    private final float[] ring = new float[LONGEST];
    private int at;
    /** Samples until the longest struck grain has been taken. */
    private int pending;

    /** Add one grain across the whole of {@code grain}, arriving now. */
    void strike(float[] grain, float gain) {
        if (gain == 0f) {
            return;
        }
        int done = 0;
        int to = at;
        // Wraps at the ring's end, e.g. a 200-sample grain at 4000 writes 96 samples there and 104
        // from 0. A grain longer than LONGEST folds back onto its own start.
        while (done < grain.length) {
            int run = Math.min(grain.length - done, LONGEST - to);
            add(grain, done, to, run, gain);
            done += run;
            to = 0;
        }
        // The maximum, not the sum, because overlapping grains all finish by the longest one.
        pending = Math.max(pending, grain.length);
    }

    private void add(float[] grain, int from, int to, int run, float gain) {
        float[] into = ring;
        for (int i = 0; i < run; i++) {
            into[to + i] += grain[from + i] * gain;
        }
    }

    /** The value to feed the model this sample, consuming it. */
    float take() {
        if (pending > 0) {
            pending--;
        }
        float grain = ring[at];
        // Cleared as it is read, so the slot is empty when the ring comes back round to it.
        ring[at] = 0f;
        at = (at + 1) & (LONGEST - 1);
        return grain;
    }

    /** Whether no grain is still playing. */
    boolean idle() {
        return pending == 0;
    }

    void clear() {
        Arrays.fill(ring, 0f);
        pending = 0;
    }
}
