package com.ixtano.engine.sim;

/**
 * Mean wear over an engine's parts.
 */
public final class WearTotal {
    /** Below zero means there is no figure yet. */
    public static final float NONE = -1f;

    private WearTotal() {
    }

    public static float mean(double... wears) {
        return meanOfFirst(wears, wears.length);
    }

    public static float meanOfFirst(double[] wears, int count) {
        return (float) exactMean(wears, count);
    }

    /** The mean at double precision, or -1 when there are no parts. */
    public static double exactMean(double[] wears, int count) {
        if (count <= 0) {
            // This matches NONE. Count must not exceed the array length.
            return -1.0;
        }
        double sum = 0;
        for (int i = 0; i < count; i++) {
            // Each wear is clamped to [0, 1], and NaN counts as 0.
            sum += Wear.clamp(wears[i]);
        }
        return sum / count;
    }

    /**
     * The last total read, kept between syncs.
     */
    public static final class Held {
        private float total = NONE;
        /** Whether a total has been read at all. */
        private boolean read;

        public float total() {
            return total;
        }

        /** Whether a request has to be made: on a step, or while nothing has been read yet. */
        public boolean wanted(boolean step) {
            return step || !read;
        }

        public void read(float total) {
            this.total = total;
            this.read = true;
        }
    }

    /** The total as a percentage capped at 100, or -1 when there is none. */
    public static int percent(float total) {
        // For example, 0.996 rounds to 100. NaN or a negative total gives -1.
        return total < 0 || Float.isNaN(total) ? -1 : Math.min(100, Math.round(total * 100f));
    }
}
