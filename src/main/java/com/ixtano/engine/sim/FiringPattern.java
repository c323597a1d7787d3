package com.ixtano.engine.sim;

/**
 * Renders firing intervals as text.
 */
public final class FiringPattern {

    /** Above this many intervals the exact row is replaced by its spread. */
    public static final int MAX_LISTED = 6;

    private FiringPattern() {
    }

    /** Whether every interval is within a degree of the first. */
    public static boolean even(float[] intervals) {
        for (float interval : intervals) {
            // Every interval is checked against the first one only. An empty array counts as even.
            if (Math.abs(interval - intervals[0]) >= 1.0F) return false;
        }
        return true;
    }

    /**
     * The interval row at a glance: more than two even intervals collapse to one line ("120° apart,
     * all even"); a row past {@link #MAX_LISTED} collapses to its spread ("uneven, 30° to 90°").
     */
    public static String describe(float[] intervals) {
        if (intervals.length == 0) return "";
        // One or two even intervals fall through and are listed one by one.
        if (even(intervals) && intervals.length > 2) {
            return Math.round(intervals[0]) + "° apart, all even";
        }
        if (intervals.length <= MAX_LISTED) {
            StringBuilder row = new StringBuilder();
            for (float interval : intervals) {
                if (!row.isEmpty()) row.append(" / ");
                row.append(Math.round(interval)).append("°");
            }
            return row.toString();
        }
        // This is reached only with more than MAX_LISTED intervals, so intervals[0] exists.
        float min = intervals[0], max = intervals[0];
        for (float interval : intervals) {
            min = Math.min(min, interval);
            max = Math.max(max, interval);
        }
        return "uneven, " + Math.round(min) + "° to " + Math.round(max) + "°";
    }
}
