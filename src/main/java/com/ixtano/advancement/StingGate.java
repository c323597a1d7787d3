package com.ixtano.advancement;

/**
 * When the completion stinger may sound (see {@link AdvancementSting}).
 */
public final class StingGate {

    /** How long after a sting further stings stay quiet. */
    public static final long QUIET_MILLIS = 60_000L;

    /**
     * Whether a landing is worth a sting at all: only goals or challenges that
     * show a toast.
     */
    public static boolean worthIt(boolean goalOrChallenge, boolean showsToast) {
        return goalOrChallenge && showsToast;
    }

    private boolean played;
    private long lastAt;
    /** Whether the last sting was the challenge cue; a challenge may still sound after a recent non-challenge sting. */
    private boolean lastWasChallenge;

    /**
     * Whether a sting at {@code nowMillis} is allowed to sound, recording it if
     * so. Within {@link #QUIET_MILLIS} of the last sting only a challenge
     * following a non-challenge may sound; a clock that went backwards ends the
     * quiet period.
     */
    public synchronized boolean allow(long nowMillis, boolean challenge) {
        // The method is synchronized so check and record happen as one step. Example: a goal sting
        // at 0 quiets goals until 60_000; a challenge at 30_000 still sounds, then quiets
        // everything until 90_000.
        boolean recent = played && nowMillis >= lastAt && nowMillis - lastAt < QUIET_MILLIS;
        if (recent && (!challenge || lastWasChallenge)) return false;
        played = true;
        lastAt = nowMillis;
        lastWasChallenge = challenge;
        return true;
    }
}
