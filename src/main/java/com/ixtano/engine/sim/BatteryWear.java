package com.ixtano.engine.sim;

/**
 * How a charge tank grows weak.
 *
 * <p>Every spark drawn from a tank costs a fraction of its total life. The
 * cost is higher when the tank was nearly empty and when it is cold. Wear
 * fades the tank's usable capacity down to half of its rated capacity.
 *
 * <p>Pure and stateless.
 */
public final class BatteryWear {

    /** The share of capacity a fully worn tank loses. */
    public static final double MAX_FADE = 0.5;

    /** The charge share below which drawing counts as a deep draw. */
    public static final double DEEP_BELOW = 0.2;

    /**
     * A tier's wear behaviour.
     *
     * @param cycles      one life's draw, as multiples of the tank's capacity
     * @param deepStress  wear multiplier when drawing from an empty tank
     * @param coldStress  extra wear multiplier at full cold
     */
    public record Profile(double cycles, double deepStress, double coldStress) {}

    /**
     * Drawing one full capacity from a PLAIN tank above 20% charge and at no cold costs 1/1500 of
     * its life, times Balance.batteryWear.
     */
    private static final Profile PLAIN = new Profile(1500, 3.0, 2.0);

    /**
     * A cold stress of 0 means cold never adds wear to a dry cell.
     */
    private static final Profile DRY_CELL = new Profile(800, 4.0, 0.0);

    private static final Profile LARGE = new Profile(3000, 2.0, 3.0);

    /** Whole steps for the readout: 0-10% in tenths, beyond in whole %. */
    private static final int WHOLE_STEPS = 100;

    private BatteryWear() {}

    /** The tier's wear profile. */
    public static Profile profile(BatteryTier tier) {
        // The switch has no default, so a new tier will not compile until it is given a profile
        // here.
        return switch (tier) {
            case PLAIN -> PLAIN;
            case DRY_CELL -> DRY_CELL;
            case LARGE -> LARGE;
        };
    }

    /**
     * Usable capacity in FE. Starts at {@link BatteryTier#capacity} and fades
     * to half of it as the cell wears out.
     */
    public static float capacity(BatteryTier tier, double wear) {
        // Wear 0.5 gives 75% of rated capacity and wear 1 gives 50%. Wear above 1 is clamped, so
        // it never fades further.
        return (float) (tier.capacity() * capacityShare(wear));
    }

    /** The surviving share of capacity at a clamped wear. */
    public static double capacityShare(double wear) {
        return 1 - MAX_FADE * Wear.clamp(wear);
    }

    /**
     * The stress multiplier from how low the tank sits when drawn from: 1.0 at
     * or above a 20% charge, climbing linearly to the tier's deep stress at
     * empty. {@link Double#NaN} counts as a full tank.
     */
    public static double depthFactor(BatteryTier tier, double share) {
        double s = Double.isNaN(share) ? 1 : Math.clamp(share, 0, 1);
        // Share 0.1 gives deep 0.5, so PLAIN (deep stress 3) reads 2.0. Any share at or above 0.2
        // gives deep 0 and a factor of 1.
        double deep = Math.clamp((DEEP_BELOW - s) / DEEP_BELOW, 0, 1);
        return 1 + (profile(tier).deepStress() - 1) * deep;
    }

    /** The stress multiplier from an ambient 0..1 cold, up to the tier's cold stress. */
    public static double coldFactor(BatteryTier tier, double cold) {
        double c = Double.isNaN(cold) ? 0 : Math.clamp(cold, 0, 1);
        // Full cold on LARGE gives 1 + 3 = 4; on DRY_CELL it always gives 1.
        return 1 + profile(tier).coldStress() * c;
    }

    /**
     * The wear a draw inflicts: the share of the cell's total life spent on
     * these sparks, scaled by where the tank sat and how cold it ran. A
     * non-finite draw wears nothing.
     */
    public static double drawWear(BatteryTier tier, double drawn, double share, double cold) {
        if (!Double.isFinite(drawn)) return 0;
        // This is the life spent per FE at factor 1: one capacity's worth times cycles uses up the
        // whole life.
        double perSpark = 1 / (tier.capacity() * profile(tier).cycles());
        // A negative draw counts as zero. A single draw can never inflict more than a whole life
        // of wear.
        return Math.min(1, Math.max(0, drawn) * perSpark * depthFactor(tier, share) * coldFactor(tier, cold)
                * Balance.batteryWear);
    }

    /**
     * How a cell's wear reads as text: a percentage with one decimal place
     * below 10%, rounded to whole percents above. A clean cell reads "0".
     */
    public static String percentText(double wear) {
        double worn = Wear.clamp(wear);
        // Only an exactly clean cell reads "0". A tiny nonzero wear rounds to step 0 and reads
        // "0.0".
        if (worn == 0) return "0";
        int step = shownStep(worn);
        // Subtracting WHOLE_STEPS recovers the whole percent. Steps below it split into percent
        // and tenth, e.g. 12 gives "1.2".
        return step >= WHOLE_STEPS
                ? Integer.toString(step - WHOLE_STEPS)
                : (step / 10) + "." + (step % 10);
    }

    /**
     * The step the percentage readout shows: below 10% in tenths of a
     * percent, beyond that {@code WHOLE_STEPS} plus whole percents; {@code -1}
     * for a clean cell.
     */
    public static int shownStep(double wear) {
        double worn = Wear.clamp(wear);
        if (worn == 0) return -1;
        // Wear 0.0123 gives 12 tenths, so 1.2%. Wear 0.0996 rounds to 100 tenths, so it switches
        // to whole percent and reads 10, not 10.0.
        int tenths = (int) Math.round(worn * (10 * WHOLE_STEPS));
        return tenths < WHOLE_STEPS ? tenths : WHOLE_STEPS + (int) Math.round(worn * WHOLE_STEPS);
    }

    /** Whether the wear counts as heavy. */
    public static boolean heavy(double wear) {
        return Wear.clamp(wear) > 0.35;
    }

    /** Whether a cell at this wear can still be repaired. */
    public static boolean repairable(double wear) {
        return Wear.repairable(wear);
    }

    /** The wear a repair leaves behind. */
    public static double repaired(double wear) {
        return Wear.repaired(wear);
    }
}
