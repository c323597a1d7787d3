package com.ixtano.content.effects;

/**
 * Maths for exhaust flame and spark particles: their colour over life, how long their streaks
 * are drawn, how a streak faces the camera, and how they bounce off blocks.
 */
public final class FlameMotion {
    private FlameMotion() {
    }

    /** Ramp keyframes, ageing hot to cold: an orange-white core, deepening red at the fringe. */
    private static final float[][] FLAME = {
        {1.00F, 0.93F, 0.66F},
        {1.00F, 0.66F, 0.14F},
        {1.00F, 0.42F, 0.05F},
        {0.82F, 0.20F, 0.04F},
        {0.30F, 0.11F, 0.08F},
    };

    /** Spark colours, from a near-white core cooling to a deep orange ember. */
    private static final float[][] SPARK = {
        {1.00F, 0.98F, 0.85F},
        {1.00F, 0.82F, 0.28F},
        {1.00F, 0.48F, 0.08F},
        {0.70F, 0.14F, 0.03F},
    };

    /** Streak length per unit of spark speed. */
    private static final double SPARK_SMEAR = 1.0D;

    /** The longest a spark streak grows from speed alone, in blocks. */
    private static final double LONGEST_SPARK = 0.28D;

    /** The share of speed kept, reversed, on an axis that hit a block. */
    private static final double BOUNCE = 0.45D;

    /** The share of speed kept on the axes that hit nothing. */
    private static final double SKID = 0.7D;

    /** Flame colour at a point in its life, 0 fresh to 1 spent. */
    public static float[] flameColour(float life) {
        return ramp(FLAME, life);
    }

    /** Spark colour at a point in its life, 0 fresh to 1 spent. */
    public static float[] sparkColour(float life) {
        return ramp(SPARK, life);
    }

    /**
     * Half the length of a flame tongue: its speed stretched by 1.3, no less than its width and
     * no more than three widths.
     *
     * @param width the flame quad's width
     * @param speed the flame's speed
     */
    public static double tongueHalfLength(double width, double speed) {
        // Width 0.1 with speed 0.2 gives 0.26, inside 0.1..0.3. Speed 0.05 gives 0.065, raised to
        // 0.1.
        return Math.max(width, Math.min(width * 3.0D, speed * 1.3D));
    }

    /**
     * Half the length of a spark streak: its speed, up to {@link #LONGEST_SPARK}, halved, and
     * never less than its width.
     */
    public static double sparkHalfLength(double width, double speed) {
        // Speed 0.5 gives min(0.28, 0.5) / 2 = 0.14. A width of 0.2 wins over that.
        return Math.max(width, Math.min(LONGEST_SPARK, speed * SPARK_SMEAR) / 2.0D);
    }

    /**
     * The two half axes of a quad streaked along its velocity and turned to face the camera.
     *
     * @param velocity   streak velocity
     * @param toCamera   vector between the camera and the particle, any length
     * @param halfLength half the quad's length
     * @param facing     half the quad's width
     * @return {alongAxis, acrossAxis}, or null when the streak barely moves or flies nearly
     *         straight toward or away from the camera
     */
    public static double[][] streakAxes(double[] velocity, double[] toCamera, double halfLength, double facing) {
        final double speed = length(velocity);
        // Below this speed the quad is dropped, so the axes never divide by a near-zero speed.
        if (speed < 1.0E-4D) return null;

        // Across the streak: the cross product of its velocity and the direction to the camera
        final double[] across = {
            velocity[1] * toCamera[2] - velocity[2] * toCamera[1],
            velocity[2] * toCamera[0] - velocity[0] * toCamera[2],
            velocity[0] * toCamera[1] - velocity[1] * toCamera[0],
        };
        final double wide = length(across);
        // The cross product's length is |v||c|sinθ, so this rejects streaks within about 14.5° of
        // the line of sight. A zero toCamera gives 0 ≤ 0 and is rejected too.
        if (wide <= 0.25D * speed * length(toCamera)) return null;
        return new double[][] {
            scaled(velocity, halfLength / speed),
            scaled(across, facing / wide),
        };
    }

    /**
     * Velocity after a move: unchanged when nothing blocked it; otherwise each blocked axis
     * reverses, keeping {@link #BOUNCE} of its speed, and the others keep {@link #SKID}.
     *
     * <p>An axis counts as blocked when the move made differs from the move wanted.</p>
     *
     * @param wanted the velocity before the move
     * @param moved  the move actually made
     */
    public static double[] bounce(double[] wanted, double[] moved) {
        boolean any = false;
        boolean[] struck = new boolean[3];
        for (int i = 0; i < 3; i++) {
            // The tolerance ignores rounding in the move, so only a real shortfall counts as a
            // hit.
            struck[i] = Math.abs(wanted[i] - moved[i]) > 1.0E-7D;
            any |= struck[i];
        }
        // A copy is returned, so the caller can change the result without touching the input.
        if (!any) return wanted.clone();

        double[] out = new double[3];
        for (int i = 0; i < 3; i++) {
            // Wanted (0.2, -0.4, 0.1) with y blocked gives (0.14, 0.18, 0.07).
            out[i] = struck[i] ? -wanted[i] * BOUNCE : wanted[i] * SKID;
        }
        return out;
    }

    /** Piecewise-linear RGB interpolation across the even keyframes of {@code stops}. */
    static float[] ramp(float[][] stops, float life) {
        // With 5 stops, life 0.6 gives t = 2.4, index 2 and frac 0.4. Life 1 gives index 3 and
        // frac 1, landing exactly on the last stop.
        final float t = Math.max(0.0F, Math.min(1.0F, life)) * (stops.length - 1);
        final int index = Math.min(stops.length - 2, (int) t);
        final float frac = t - index;
        final float[] out = new float[3];
        for (int c = 0; c < 3; c++) {
            out[c] = stops[index][c] + (stops[index + 1][c] - stops[index][c]) * frac;
        }
        return out;
    }

    private static double length(double[] v) {
        return Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
    }

    private static double[] scaled(double[] v, double by) {
        return new double[] {v[0] * by, v[1] * by, v[2] * by};
    }
}
