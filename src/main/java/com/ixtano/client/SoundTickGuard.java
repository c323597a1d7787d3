package com.ixtano.client;

/**
 * Tracks whether the sound engine tick is in progress, and counts the calls deferred meanwhile.
 */
public final class SoundTickGuard {
    private static boolean walking = false;
    private static int deferred = 0;

    private SoundTickGuard() {
    }

    /** Sets whether the sound engine tick is in progress. */
    public static void walking(boolean now) {
        // This keeps the last value passed, and nothing here resets it.
        walking = now;
    }

    public static boolean isWalking() {
        return walking;
    }

    /** Counts one deferred call. */
    public static void deferred() {
        // The count only grows, since nothing here resets it.
        deferred++;
    }

    public static int deferredCount() {
        return deferred;
    }
}
