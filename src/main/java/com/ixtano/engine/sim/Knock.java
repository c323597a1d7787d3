/*
 * Maps a cycle's preignition share to a 0..1 knock intensity, and from that to whether the knock
 * is audible and how much extra piston wear it adds.
 */
package com.ixtano.engine.sim;

/**
 * Knock: how hard a cycle's preignition hammers the piston, whether it can be heard, and the piston
 * wear it adds.
 */
public final class Knock {
    /** Preignition below this is not knock (the goggles show preignition from 2%). */
    public static final double FROM = 0.02;
    /** The most preignition a cycle reports. */
    public static final double FULL = 0.35;
    /** Intensity from which the knock pings. */
    public static final double AUDIBLE = 0.15;
    /** Piston wear of full knock, against plain wear at the same speed. */
    private static final double WEAR = 4.0;

    private Knock() {}

    /** Knock intensity, 0 to 1. */
    public static double intensity(double preignition) {
        // Written as a negated comparison so that NaN also gives 0.
        if (!(preignition > FROM)) return 0;
        // Linear from FROM to FULL: preignition 0.185 gives (0.185 - 0.02) / 0.33 = 0.5, and
        // anything at 0.35 or above gives 1.
        return Math.min(1, (preignition - FROM) / (FULL - FROM));
    }

    public static boolean audible(double preignition) {
        // Intensity 0.15 is reached at preignition 0.02 + 0.15 × 0.33 ≈ 0.07.
        return intensity(preignition) >= AUDIBLE;
    }

    /** Piston wear from knock over these seconds, in the unit of {@link Wear#pistonWear}. */
    public static double pistonWear(double preignition, double linearRpm, double seconds, boolean forged) {
        double knock = intensity(preignition);
        if (knock <= 0 || !Double.isFinite(seconds)) return 0;
        double life = Wear.PISTON_LIFE * (forged ? Wear.PRECISION_LIFE : 1);
        // Wear is the share of piston life elapsed times the speed factor, WEAR, intensity and
        // knockWear; forged pistons have a longer life. Negative seconds count as none, and one
        // call never adds more than 1.
        return Math.min(1, Math.max(0, seconds) / life
                * Wear.speedFactor(linearRpm) * WEAR * knock * Balance.knockWear);
    }
}
