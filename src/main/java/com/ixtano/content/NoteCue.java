package com.ixtano.content;

/** When a sound was heard, for the engine to read. */
public final class NoteCue {

    private static final long UNSAID = Long.MIN_VALUE;

    /** When it was heard; {@code UNSAID} until then. */
    private volatile long heardAt = Long.MIN_VALUE;

    void heardAt(long nanos) {
        // Long.MIN_VALUE is kept for "never heard", so a reading equal to it is moved up by one.
        heardAt = nanos == UNSAID ? UNSAID + 1 : nanos;
    }

    /** Whether it had been heard by {@code nanos}. */
    public boolean heardBy(long nanos) {
        long at = heardAt;
        // Compared by difference, so the order holds even when the nanosecond counter wraps.
        return at != Long.MIN_VALUE && nanos - at >= 0;
    }
}
