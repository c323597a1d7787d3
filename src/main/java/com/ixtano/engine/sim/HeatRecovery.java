package com.ixtano.engine.sim;

/**
 * Levels of recovered heat. A level once reached is kept until the heat falls below
 * {@link #HOLD} of its threshold.
 */
public final class HeatRecovery {

    /** Heat needed for each level. */
    public static final double SMOULDERING = 1.5;
    public static final double KINDLED = 6.0;
    public static final double SEETHING = 20.0;

    /** The fraction of a level's threshold the heat must stay at to keep that level. */
    private static final double HOLD = 0.85;

    public static final int NONE = 0, SMOULDER = 1, KINDLE = 2, SEETHE = 3;

    private HeatRecovery() {}

    /** The level this heat earns, or {@code current} while the heat still holds it. */
    public static int level(double heat, int current) {
        int earned = heat >= SEETHING ? SEETHE
                : heat >= KINDLED ? KINDLE
                : heat >= SMOULDERING ? SMOULDER
                : NONE;
        if (earned >= current) return earned;
        // Example: at KINDLE, heat 5.2 is above 6 * 0.85 = 5.1 and keeps KINDLE; 5.0 drops
        // straight to the earned level, SMOULDER, or lower.
        return heat >= threshold(current) * HOLD ? current : earned;
    }

    private static double threshold(int level) {
        return switch (level) {
            case SMOULDER -> SMOULDERING;
            case KINDLE -> KINDLED;
            case SEETHE -> SEETHING;
            default -> 0.0;
        };
    }

    /**
     * The redstone signal for this heat: 0 below {@link #SMOULDERING}, otherwise scaled so
     * that 40 gives 15, kept between 1 and 15.
     */
    public static int signal(double heat) {
        if (heat < SMOULDERING) return 0;
        // 1.5 gives round(0.5625) = 1 and 40 gives 15; anything above 40 stays at 15.
        return Math.clamp(Math.round(15 * heat / 40.0), 1, 15);
    }
}
