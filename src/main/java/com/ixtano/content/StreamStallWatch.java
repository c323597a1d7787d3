package com.ixtano.content;

/**
 * Detects a stream whose read count has stopped changing while ticks keep arriving at a normal
 * pace.
 */
public final class StreamStallWatch {
    /** How many regular ticks without a new read before the stream is taken as stalled. */
    static final int STALLED_TICKS = 15;

    /** A gap between ticks longer than this is a hitch, not quiet, and restarts the count. */
    static final long HITCH_NANOS = 150_000_000;

    /**
     * -1 makes the first tick with a nonnegative count count as a change.
     */
    private int lastReads = -1;
    private long lastTick;
    private int quiet;

    /** True once the read count has stayed unchanged for {@code STALLED_TICKS} regular ticks. */
    public boolean tick(int reads, long nowNanos) {
        // The tick time is updated on every call, including changes, so the next gap is measured
        // from this one.
        long gap = nowNanos - lastTick;
        lastTick = nowNanos;
        if (reads != lastReads) {
            lastReads = reads;
            quiet = 0;
            return false;
        }
        // A negative gap means the clock went backwards.
        if (gap > HITCH_NANOS || gap < 0) {
            // A hitch or a clock jump says nothing about the stream; start counting again.
            quiet = 0;
            return false;
        }
        // This is true from the 15th quiet regular tick in a row, and stays true until the count
        // changes or a hitch resets it.
        return ++quiet >= STALLED_TICKS;
    }
}
