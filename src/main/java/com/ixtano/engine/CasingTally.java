package com.ixtano.engine;

/// Counts distinct keys, up to a fixed limit, without allocating.
final class CasingTally {
    private final long[] seen;
    private int count;

    /**
     * A limit of 0 makes the tally full from the start, so it counts nothing.
     */
    CasingTally(int limit) {
        seen = new long[limit];
    }

    void add(long value) {
        if (count == seen.length) return; // once full, further keys are not counted.
        // Linear scan, so each add costs up to count comparisons; fine for small limits.
        for (int i = 0; i < count; i++) if (seen[i] == value) return;
        seen[count++] = value;
    }

    int count() {
        return count;
    }

    boolean full() {
        return count == seen.length;
    }
}
