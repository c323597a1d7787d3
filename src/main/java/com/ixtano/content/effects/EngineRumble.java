package com.ixtano.content.effects;

/**
 * How hard a running engine shakes the camera of someone near it. The strength falls off with
 * distance, grows with the number of cylinders, fades out as the engine speeds up, and rises
 * with load and rough running. It is eased over time and turned into a slow roll of the camera
 * with a smaller pitch beside it.
 *
 * <p>The roll and pitch are built from sines at rates with no simple ratio between them, so the
 * motion does not visibly repeat.</p>
 */
public final class EngineRumble {
    /** The largest roll the strongest rumble gives the camera. */
    public static final float MOST_DEGREES = 0.12F;

    /** The pitch's swing as a share of the roll's, so the camera reads as rolling rather than tilting. */
    static final float PITCH_SHARE = 0.4F;

    /** Distance, in blocks, within which nearness takes nothing off the strength. */
    static final double FULL_WITHIN = 1.5;

    /** The farthest, in blocks, any engine can be felt at all. */
    public static final double REACH = 6.0;

    /** Cylinders at which an engine is felt fully; more cylinders beyond this add nothing. */
    static final int FULL_CYLINDERS = 12;

    /** At or below this many cylinders an engine is not felt at all. */
    static final int UNFELT_CYLINDERS = 2;

    /** rpm below which the engine shakes at full strength. */
    static final float SLOW_RPM = 250.0F;

    /** rpm at and above which the shaking has faded out. */
    static final float UNFELT_RPM = 1000.0F;

    /** The share of the shaking a spark-ignition engine gives next to a compression-ignition one. */
    static final float SPARK_SHARE = 0.6F;

    /** Combustion roughness at which rough running adds its full share to the shaking. */
    static final float ROUGHEST = 0.4F;

    /** How much of the gap to its target a rumble closes on each settle step. */
    static final float SETTLE = 0.15F;

    private EngineRumble() {}

    /**
     * How strongly an engine should be felt at a listener's distance, where 0 is not at all and
     * 1 is the full rumble. An engine shakes only while it is burning.
     *
     * @param distance    how far away the listener stands, in blocks
     * @param burning     whether the engine is firing at all; an engine shakes nothing while it does not
     * @param cylinders   how many cylinders the engine has — more cylinders shake harder
     * @param rpm         the crank speed, taken by magnitude so a reverse run shakes as a forward one
     * @param load        throttle as a fraction (0 idle, 1 full), clamped
     * @param roughness   how rough the combustion is this cycle, past a clean burn (0 none)
     * @param compression a compression-ignition engine, which shakes harder than a spark-ignition one
     * @return a value in [0, 1], 0 when not burning or given a non-finite input
     */
    public static float strength(
            double distance, boolean burning, int cylinders, float rpm, float load,
            float roughness, boolean compression) {
        // Bad input returns 0 before any maths, so a NaN never reaches the product. Cylinders is
        // an int and needs no check.
        if (!burning
                || !Double.isFinite(distance)
                || !Float.isFinite(rpm)
                || !Float.isFinite(load)
                || !Float.isFinite(roughness)) {
            return 0.0F;
        }
        // Nearness runs from 1 at FULL_WITHIN or closer to 0 at REACH or beyond. At 3.75 blocks,
        // (3.75 - 1.5) / 4.5 = 0.5, which smooths to 0.5, so nearness is 0.5.
        float trackNear = 1.0F - smooth((float) ((distance - FULL_WITHIN) / (REACH - FULL_WITHIN)));

        // The float cast keeps the division from truncating. Seven cylinders give (7 - 2) / 10 =
        // 0.5; two or fewer give 0, twelve or more give 1.
        float trackSize = clamp01((cylinders - UNFELT_CYLINDERS) / (float) (FULL_CYLINDERS - UNFELT_CYLINDERS));

        // 625 rpm gives (625 - 250) / 750 = 0.5, which smooths to 0.5 and leaves a factor of 0.5.
        float trackCrank = 1.0F - smooth((Math.abs(rpm) - SLOW_RPM) / (UNFELT_RPM - SLOW_RPM));

        // An idling engine still shakes at 0.35 of full, and full throttle gives 1.
        float trackBite = 0.35F + (0.65F * clamp01(load));

        // A clean burn keeps 0.75. Roughness 0.2 gives 0.75 + 0.25 * 0.5 = 0.875.
        float trackShake = 0.75F + (0.25F * clamp01(roughness / ROUGHEST));

        float trackKick = compression ? 1.0F : SPARK_SHARE;

        // Every factor is already in 0..1, so any one of them at 0 silences the engine.
        return clamp01(trackNear * trackSize * trackCrank * trackBite * trackShake * trackKick);
    }

    /**
     * Joins two strengths by the larger, treating a non-finite one as zero, so strengths neither
     * stack nor average.
     */
    public static float together(float a, float b) {
        // Taking the larger rather than the sum keeps several engines nearby from shaking harder
        // than the strongest one alone.
        return Math.max(Float.isFinite(a) ? a : 0.0F, Float.isFinite(b) ? b : 0.0F);
    }

    /**
     * A strength scaled by a factor clamped to 0..1.
     *
     * @param wanted     the strength, clamped to 0..1
     * @param distortion the factor to scale it by, clamped to 0..1
     * @return the scaled strength, 0 when either input is not finite
     */
    public static float scaled(float wanted, double distortion) {
        if (!Float.isFinite(wanted) || !Double.isFinite(distortion)) return 0.0F;
        return clamp01(wanted) * (float) Math.clamp(distortion, 0.0, 1.0);
    }

    /**
     * Eases a held strength toward a target, each call closing a fixed share of the remaining
     * gap. Both values are clamped to 0..1, and a non-finite one reads as 0.
     */
    public static float settle(float held, float wanted) {
        float dest = Float.isFinite(wanted) ? clamp01(wanted) : 0.0F;
        float have = Float.isFinite(held) ? clamp01(held) : 0.0F;
        // Each call closes 15% of the gap and never overshoots. From 0 toward 1 it reads 0.15,
        // then 0.2775, and needs 29 calls to come within 1%.
        return have + ((dest - have) * SETTLE);
    }

    /**
     * The camera's roll at a moment of time. Zero whenever the listener is not being shaken;
     * otherwise a wobble that grows with the felt strength.
     *
     * @param strength the felt strength, clamped to 0..1
     * @param worldSeconds the time in seconds, fractional
     * @return the roll, finite, and within {@link #MOST_DEGREES} at full strength
     */
    public static float roll(float strength, double worldSeconds) {
        // A strength of 0 or less leaves the camera perfectly still instead of scaling a wobble to
        // nothing.
        if (!Float.isFinite(strength) || !Double.isFinite(worldSeconds) || strength <= 0.0F) return 0.0F;

        // Wrapping time at 1000 s keeps the sine arguments small, so a long-running world does not
        // coarsen the phase. The phase restarts once in each 1000 s.
        double t = worldSeconds % 1000.0;
        // Rates in rad/s, about 7.3 and 11.7 Hz, with no simple ratio between them
        double drift = 0.6 * Math.sin(t * 45.867252742410976) + (0.4 * Math.sin((t * 73.51326809400115) + 1.3));
        // The weights 0.6 and 0.4 sum to 1, so the drift stays within ±1 and the roll stays within
        // MOST_DEGREES.
        double degrees = MOST_DEGREES * clamp01(strength) * drift;
        return (float) degrees;
    }

    /**
     * The camera's pitch at a moment of time — the smaller companion to {@link #roll}.
     *
     * @param strength the felt strength, clamped to 0..1
     * @param worldSeconds the time in seconds, fractional
     * @return the pitch, finite, and within {@link #PITCH_SHARE} of {@link #MOST_DEGREES}
     */
    public static float pitch(float strength, double worldSeconds) {
        if (!Float.isFinite(strength) || !Double.isFinite(worldSeconds) || strength <= 0.0F) return 0.0F;

        double t = worldSeconds % 1000.0;
        // This rate lies between the roll's two rates, so pitch and roll drift in and out of step.
        double drift = Math.sin(t * 57.17698629533423 + 0.7);
        double degrees = (PITCH_SHARE * MOST_DEGREES) * clamp01(strength) * drift;
        return (float) degrees;
    }

    /** Smoothstep: eases a fraction 0 to 1 along a curve that starts and ends flat. */
    private static float smooth(float t) {
        float c = clamp01(t);
        // It maps 0 to 0, 0.5 to 0.5 and 1 to 1, with zero slope at both ends.
        return c * c * (3.0F - (2.0F * c));
    }

    private static float clamp01(float x) {
        // A NaN fails both comparisons and reads as 0.
        return x > 1.0F ? 1.0F : (x > 0.0F ? x : 0.0F);
    }
}
