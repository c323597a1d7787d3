package com.ixtano.content.transmission;

/**
 * Transmission gear positions and ratios.
 *
 *   N = 0 (neutral)
 *   1 .. 13 = forward gears, 1 the shortest (ratio 12) up to 13 the tallest (ratio 1)
 *   R = 14 (reverse: flips the shaft's rotation sign)
 *   A = 15, a dial setting only (automatic)
 *
 * kinetic speed after = source speed * modifier(gear), where modifier = 1 / ratio
 *
 * The forward ratios step geometrically from 12 down to 1.
 */
public final class Gears {

    public static final int NEUTRAL  = 0;
    public static final int FIRST    = 1;
    public static final int TOP      = 13;
    public static final int REVERSE  = 14;
    /**
     * Sizes the ratio table: neutral, the 13 forward gears and reverse. AUTO equals this value, so
     * it never indexes the table.
     */
    public static final int POSITIONS = 15;

    /** Dial index for "automatic": one slot above reverse, never a gear itself. */
    public static final int AUTO = 15;
    /** Every gear selection the dial can show, automatic included. */
    public static final int SETTINGS = 16;

    /** Ratio of first gear. */
    private static final double LOWEST_RATIO = 12.0;
    /** Ratio of reverse. */
    private static final double REVERSE_RATIO = 3.0;

    /**
     * Slot 0 (neutral) is left at 0.0. Every other slot is filled below.
     */
    private static final double[] RATIOS = new double[POSITIONS];
    static {
        for (int gear = FIRST; gear <= TOP; gear++) {
            // step runs from 1 at first gear to 1/12 at top, a factor of about 1.23 per gear.
            // After rounding to two places, gear 7 is 3.46 and top is exactly 1.0.
            double step = Math.pow(1D / LOWEST_RATIO, (gear - 1) / (double) (TOP - 1));
            RATIOS[gear] = Math.round(LOWEST_RATIO * step * 100D) / 100D;
        }
        RATIOS[REVERSE] = REVERSE_RATIO;
    }

    private Gears() {
    }

    /** Redstone signal -> dial setting: 1..15 select that setting directly (15 = automatic).
     * No signal gives -1. */
    public static int fromSignal(int signal) {
        if (signal <= 0) return -1;
        // Signal 14 selects reverse, and 15 or more caps at AUTO.
        return Math.min(signal, POSITIONS);
    }

    /** Multiplier applied to the source speed when read out of the shaft: sign = rotation direction. */
    public static float speedModifier(int gear) {
        int clamped = clamp(gear);
        // Neutral must return before the division because its ratio slot is 0.
        if (clamped == NEUTRAL) return 0F;
        float modifier = (float) (1D / RATIOS[clamped]);
        return clamped == REVERSE ? -modifier : modifier;
    }

    /** Ratio of the gear, top forward gear = 1; {@link #REVERSE} shows its reverse ratio. */
    public static double ratio(int gear) {
        return RATIOS[clamp(gear)];
    }

    public static boolean isForward(int gear) {
        return gear >= FIRST && gear <= TOP;
    }

    /** The dial letter: N, R, a number (1 = the shortest gear up to 13 = the tallest), or A for
     * automatic. */
    public static String label(int gear) {
        // Checked before clamp, which would turn AUTO into reverse.
        if (gear >= AUTO) return "A";
        return switch (clamp(gear)) {
            case NEUTRAL -> "N";
            case REVERSE -> "R";
            default -> Integer.toString(gear);
        };
    }

    /** Translation key for the gear's display text: neutral, reverse, or a forward gear. */
    public static String displayKey(int gear) {
        return switch (clamp(gear)) {
            case NEUTRAL -> "display.transmission.neutral";
            case REVERSE -> "display.transmission.reverse";
            default -> "display.transmission.gear";
        };
    }

    /**
     * Maps anything outside 0..14 to neutral or reverse. AUTO would become reverse, so dial
     * settings go through clampSetting instead.
     */
    public static int clamp(int gear) {
        return Math.max(NEUTRAL, Math.min(REVERSE, gear));
    }

    /** Clamps into the dial's range rather than just the gear range, automatic included. */
    public static int clampSetting(int setting) {
        return Math.max(NEUTRAL, Math.min(AUTO, setting));
    }

    /** Remaps a gear read from a save written before the gear count grew
     * (1 -> 6, 2 -> 9, 3 -> 11, 4 -> 13, 5 -> reverse, anything else -> neutral). */
    public static int fromLegacy(int gear) {
        return switch (gear) {
            case 1 -> 6;
            case 2 -> 9;
            case 3 -> 11;
            case 4 -> 13;
            case 5 -> REVERSE;
            default -> NEUTRAL;
        };
    }
}
