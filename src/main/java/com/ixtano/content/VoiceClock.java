package com.ixtano.content;

/**
 * The client's own count of game ticks, advanced by exactly one per tick, for timing sound
 * against the ticking that plays it.
 */
public final class VoiceClock {
    /** One second; a change is not answered until this many ticks have passed. */
    static final int SETTLE_TICKS = 20;

    private static long ticks;

    private VoiceClock() {
    }

    public static long now() {
        return ticks;
    }

    public static void tick() {
        ticks++;
    }

    /** True when a change noted at {@code at} may be answered at {@code now}. */
    public static boolean settled(long now, long at) {
        long age = now - at;
        // A change noted at tick 100 is answered from tick 120 on. A negative age counts as
        // settled.
        return age < 0 || age >= SETTLE_TICKS;
    }
}
