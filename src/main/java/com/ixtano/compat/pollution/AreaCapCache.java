package com.ixtano.compat.pollution;

import java.util.HashMap;
import java.util.Map;
import java.util.function.LongSupplier;

/**
 * A short-lived cache of how much gas a neighbourhood of blocks holds.
 *
 * <p>A count is taken once per window and the last reading is handed back in between, so
 * repeated asks cost one scan per window.
 *
 * <p>Keyed, because different outlets face different neighbourhoods.
 */
final class AreaCapCache<K> {
    /** Ticks a count is trusted for. */
    static final int KEEP = 60;

    /** Past this many neighbourhoods, readings already out of date are thrown away. */
    static final int PRUNE_FROM = 1024;

    /** How much gas an area held when it was measured. */
    private static final class Reading {
        final long at;
        long held;

        Reading(long at, long held) {
            this.at = at;
            this.held = held;
        }
    }

    private final Map<K, Reading> readings = new HashMap<>();

    /**
     * Whether {@code outlet}'s neighbourhood is already holding {@code cap} or more.
     *
     * @param measure how much the neighbourhood holds, asked only when the reading is out of date
     */
    boolean full(K outlet, long now, long cap, LongSupplier measure) {
        return held(outlet, now, measure) >= cap;
    }

    /** Gas the neighbourhood is holding at {@code now}, from a count at most KEEP ticks old. */
    long held(K outlet, long now, LongSupplier measure) {
        Reading reading = readings.get(outlet);
        if (reading == null || !current(reading, now)) {
            if (readings.size() >= PRUNE_FROM) {
                // Pruning runs only once the map is large and drops only stale readings. Current
                // ones survive, so the map can still grow past PRUNE_FROM.
                readings.values().removeIf(old -> !current(old, now));
            }
            reading = new Reading(now, measure.getAsLong());
            readings.put(outlet, reading);
        }
        return reading.held;
    }

    /**
     * Credits a release against the outlet's reading so the cap cannot be overshot within one
     * window.
     */
    void added(K outlet, long steps) {
        Reading reading = readings.get(outlet);
        if (reading != null) {
            // Only an existing reading is credited. Without one nothing is recorded, and the next
            // held() measures afresh.
            reading.held += steps;
        }
    }

    /** Tracked neighbourhoods. */
    int size() {
        return readings.size();
    }

    private static boolean current(Reading reading, long now) {
        // A reading dated after now counts as stale. With KEEP 60, a count taken at tick 100 is
        // reused through 159 and retaken at 160.
        return now >= reading.at && now - reading.at < KEEP;
    }
}
