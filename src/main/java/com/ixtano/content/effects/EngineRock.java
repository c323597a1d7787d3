package com.ixtano.content.effects;

/**
 * Turns how roughly an engine runs into a visible wobble and shaken-off dust.
 */
public final class EngineRock {

    private EngineRock() {
    }

    /** Roughness below this does not move the engine at all. */
    public static final float STILL_BELOW = 0.03f;
    /** Roughness at which the rocking reaches full strength. */
    public static final float ROUGHEST = 0.4f;
    /** The largest offset, in blocks. */
    public static final float MOST_STRAY = 0.04f;
    /** The highest chance of shedding dust per call. */
    public static final float MOST_DUST = 0.6f;

    /** Roughness scaled to 0..1: 0 below {@link #STILL_BELOW}, 1 from {@link #ROUGHEST}. */
    public static float strength(float roughness) {
        if (roughness < STILL_BELOW) return 0;
        // For example, roughness 0.2 gives (0.2 - 0.03) / (0.4 - 0.03), about 0.46. Roughness 0.4
        // and above gives 1.
        return Math.min(1, (roughness - STILL_BELOW) / (ROUGHEST - STILL_BELOW));
    }

    /**
     * How far off its place the engine sits at this crank angle, in blocks on two axes, phased by
     * {@code phase} so engines do not move in step.
     */
    public static float[] stray(float roughness, float crankAngle, int phase) {
        float reach = strength(roughness) * MOST_STRAY;
        // Too little roughness returns no offset without any trigonometry.
        if (reach == 0) return new float[]{0, 0};
        double angle = Math.toRadians(crankAngle);
        // Masking with 7 keeps eight lags, from 0 to 4.9 radians. Negative phases fall in the same
        // range.
        double lag = (phase & 7) * 0.7;
        // Second and third harmonics of the crank angle, one per axis.
        return new float[]{
                (float) (reach * Math.sin(2 * angle + lag)),
                (float) (reach * Math.cos(3 * angle + 1.3 * lag)),
        };
    }

    /** The chance of shedding dust this call. */
    public static float dustChance(float roughness) {
        // For example, full strength gives 0.6, and strength 0.5 gives 0.3.
        return strength(roughness) * MOST_DUST;
    }
}
