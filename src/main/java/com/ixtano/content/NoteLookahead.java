/*
 * Extrapolates a value a short time ahead from its recent history. ahead records the value only
 * when it changes, keeping up to eight timestamped points. It then measures the slope over the
 * last 0.4 s and adds slope × aheadSeconds, clamped to ±most. It returns the value unchanged with
 * fewer than three points, when the last change is older than 0.2 s, or when the span is zero.
 */
package com.ixtano.content;

final class NoteLookahead {
    static final double WINDOW = 0.4;

    static final double STALE = 0.2;
    private static final int KEPT = 8;

    private final float[] values = new float[KEPT];
    private final long[] times = new long[KEPT];
    private int count;

    float ahead(float source, long nowNanos, double aheadSeconds, float most) {
        if (!Float.isFinite(source)) {
            // A non-finite source clears the history and is passed straight back.
            count = 0;
            return source;
        }
        if (count == 0 || source != values[count - 1]) {
            note(source, nowNanos);
        }

        int from = 0;
        // Points older than WINDOW are skipped, but the newest point is always kept.
        while (from < count - 1
                && (nowNanos - times[from]) * 1.0e-9 > WINDOW) {
            from++;
        }
        if (count - from < 3 || (nowNanos - times[count - 1]) * 1.0e-9 > STALE) {
            return source;
        }
        double seconds = (times[count - 1] - times[from]) * 1.0e-9;
        if (seconds <= 0.0) {
            return source;
        }
        // For example, a rise from 100 to 130 over 0.3 s with 0.1 s ahead gives +10 before
        // clamping.
        float move = (float) ((values[count - 1] - values[from]) / seconds * aheadSeconds);
        float bound = Math.max(0.0f, most);
        return source + Math.clamp(move, -bound, bound);
    }

    // A change of direction restarts the history from the last value.
    private void note(float source, long nowNanos) {
        if (count >= 2
                && (source - values[count - 1] > 0.0f) != (values[count - 1] - values[count - 2] > 0.0f)) {
            values[0] = values[count - 1];
            times[0] = times[count - 1];
            count = 1;
        } else if (count == KEPT) {
            // When full, the oldest point is shifted out to make room.
            System.arraycopy(values, 1, values, 0, KEPT - 1);
            System.arraycopy(times, 1, times, 0, KEPT - 1);
            count--;
        }
        values[count] = source;
        times[count] = nowNanos;
        count++;
    }
}
