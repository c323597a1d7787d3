package com.ixtano.content;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Who may start sounding. A start is refused when too many voices are alive, when the owner
 * finished within {@code REST_TICKS}, or when the current window has already had
 * {@code STARTS_PER_WINDOW} starts.
 */
public final class VoiceBudget {
    /** Ticks an owner must rest after finishing before it may start again. */
    static final int REST_TICKS = 40;

    /** Length of the start-throttle window, in ticks. */
    static final int WINDOW_TICKS = 20;

    /** Starts allowed per window. */
    static final int STARTS_PER_WINDOW = 4;

    /** Finished owners older than this are forgotten. */
    private static final int FORGET_TICKS = WINDOW_TICKS * STARTS_PER_WINDOW * 5;

    private final int maxAlive;
    /**
     * Owners are matched by identity, not equals.
     */
    private final Map<Object, Long> finishedAt = new IdentityHashMap<>();
    /**
     * Half of MIN_VALUE keeps now - windowStart from overflowing for nonnegative now, so the first
     * call opens a fresh window.
     */
    private long windowStart = Long.MIN_VALUE / 2;
    private int startsInWindow;

    public VoiceBudget(int maxAlive) {
        this.maxAlive = maxAlive;
    }

    /** True if {@code owner} may start sounding, and notes it if so. */
    public boolean tryStart(Object owner, long now, int alive) {
        // A refusal here leaves the window count untouched.
        if (alive >= maxAlive)
            return false;
        Long finished = finishedAt.get(owner);
        // A finish time later than now (negative age) does not block the start.
        if (finished != null && now - finished >= 0 && now - finished < REST_TICKS)
            return false;
        long age = now - windowStart;
        // A negative age also opens a new window.
        if (age < 0 || age >= WINDOW_TICKS) {
            windowStart = now;
            startsInWindow = 0;
        }
        if (startsInWindow >= STARTS_PER_WINDOW)
            return false;
        // Only granted starts count toward the window.
        startsInWindow++;
        return true;
    }

    /** Starts the rest period for {@code owner}. */
    public void finished(Object owner, long now) {
        finishedAt.put(owner, now);
    }

    /**
     * A voice was lost. One that sounded for at least {@code REST_TICKS} is forgotten and may start
     * again at once; any other starts its rest period.
     */
    public void lost(Object owner, long now, long playedTicks, boolean didSound) {
        // A voice that played its full rest length is treated as having already rested.
        if (didSound && playedTicks >= REST_TICKS) {
            finishedAt.remove(owner);
        } else {
            finished(owner, now);
        }
    }

    /** Lets go of owners long gone. Safe to run every tick. */
    public void prune(long now) {
        Iterator<Map.Entry<Object, Long>> it = finishedAt.entrySet().iterator();
        while (it.hasNext()) {
            long age = now - it.next().getValue();
            // FORGET_TICKS is 20 * 4 * 5 = 400 ticks, well past the 40-tick rest. Entries with a
            // negative age are dropped too.
            if (age < 0 || age >= FORGET_TICKS)
                it.remove();
        }
    }

    public void clear() {
        finishedAt.clear();
        windowStart = Long.MIN_VALUE / 2;
        startsInWindow = 0;
    }

    int remembered() {
        return finishedAt.size();
    }
}
