package com.ixtano.content;

/**
 * Runs something once per game tick, however many times it is called: the first call with a
 * new tick passes, the rest of that tick do not.
 */
final class TickOnce {
    /**
     * MIN_VALUE as the starting mark lets the first call pass for any real tick.
     */
    private long done = Long.MIN_VALUE;

    /** True on the first call of a tick, false on the rest. */
    boolean due(long now) {
        if (now == done)
            return false;
        done = now;
        return true;
    }

    void reset() {
        // After a reset, the next call passes even within the same tick.
        done = Long.MIN_VALUE;
    }
}
