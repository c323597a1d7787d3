package com.ixtano.engine.sim;

/**
 * Wear added to a part in the last step, including its share of the battery draw.
 */
public final class WearGain {
    private double batteriesBefore = Double.NaN;
    private float added = -1f;

    public float added() {
        return added;
    }

    /**
     * @param before    the total before the step, or negative if unknown
     * @param after     the total after the step, or negative if unknown
     * @param batteries the cumulative battery draw
     * @param parts     the count the draw is shared between
     */
    public void step(double before, double after, double batteries, int parts) {
        // The baseline updates even when the totals are unknown, so the next share covers one step
        // only. The first step, or a falling battery counter, adds no share.
        double drawn = batteries - batteriesBefore;
        batteriesBefore = batteries;
        if (!(before >= 0) || !(after >= 0)) {
            added = -1f;
            return;
        }
        double share = Double.isNaN(drawn) || parts <= 0 ? 0.0 : Math.max(0.0, drawn) / parts;
        added = (float) (Math.max(0.0, after - before) + share);
    }
}
