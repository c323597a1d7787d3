package com.ixtano.content;

import java.util.HashMap;
import java.util.Map;

/**
 * The place out of which a running engine's exhaust is heard: the loudness-weighted centre of the
 * openings that have reported recently.
 */
final class ExhaustCentre {
    /** Openings not reported for this many ticks are dropped. */
    private static final int FORGET_TICKS = 10;

    private static final class Opening {
        double x;
        double y;
        double z;
        float loudness;
        long seen;
    }

    /**
     * Keyed by the opening's packed block position, so a repeat report updates that opening in
     * place.
     */
    private final Map<Long, Opening> openings = new HashMap<>();

    void report(long key, double x, double y, double z, float loudness, long now) {
        Opening opening = openings.computeIfAbsent(key, k -> new Opening());
        opening.x = x;
        opening.y = y;
        opening.z = z;
        // A non-finite loudness falls out as 0: excluded from the vote, never poisoning the sum.
        opening.loudness = Float.isFinite(loudness) ? Math.max(0, loudness) : 0;
        opening.seen = now;
    }

    /** Loudness-weighted centre, or null while nothing is audibly emitting. */
    double[] centre(long now) {
        // Stale reports, and ones from the future after a clock reset, are dropped.
        openings.values().removeIf(opening -> now - opening.seen > FORGET_TICKS || now < opening.seen);
        double wx = 0;
        double wy = 0;
        double wz = 0;
        double w = 0;
        for (Opening opening : openings.values()) {
            w += opening.loudness;
            wx += opening.loudness * opening.x;
            wy += opening.loudness * opening.y;
            wz += opening.loudness * opening.z;
        }
        // For example, loudness 1 at x 0 and loudness 3 at x 4 gives x 3. Null when there are no
        // openings or all are silent.
        return w > 0 ? new double[] { wx / w, wy / w, wz / w } : null;
    }
}
