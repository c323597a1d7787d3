package com.ixtano.engine.sim;

/**
 * How many percent more a column yields than a basin, for display.
 */
public final class ColumnAdvantage {
    /** The smallest advantage shown; anything less reads as 0. */
    public static final int MIN_PERCENT = 1;

    /** The largest advantage shown. */
    public static final int MAX_PERCENT = 999;

    private ColumnAdvantage() {}

    /**
     * The column's advantage over the basin in whole percent, capped at
     * {@link #MAX_PERCENT}; 0 for non-positive or infinite yields.
     */
    public static int percentMore(double columnsMbPerTick, double flatMbPerTick) {
        // The test !(x > 0) catches NaN as well as zero and negative yields.
        if (!(columnsMbPerTick > 0) || !(flatMbPerTick > 0)
                || Double.isInfinite(columnsMbPerTick) || Double.isInfinite(flatMbPerTick)) {
            return 0;
        }
        // 3 against 2 gives 50. The long keeps a huge ratio from overflowing before the cap at
        // 999.
        long percent = Math.round((columnsMbPerTick / flatMbPerTick - 1) * 100);
        // A column that yields less than the basin, or under 0.5% more, reads 0.
        if (percent < MIN_PERCENT) return 0;
        return (int) Math.min(percent, MAX_PERCENT);
    }
}
