package com.ixtano.client;

/** Counts closed sound sources. */
public final class SoundStopRace {
    /**
     * The field is volatile so count() sees writes made on other threads.
     */
    private static volatile int closed = 0;

    private SoundStopRace() {
    }

    /** Records one closed source. */
    public static void closed() {
        closed++;
    }

    public static int count() {
        return closed;
    }
}
