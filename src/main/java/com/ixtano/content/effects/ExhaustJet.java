package com.ixtano.content.effects;

/**
 * How fast and how far exhaust travels after leaving the pipe: it leaves at an exit speed,
 * runs straight out to {@link #REACH}, and from there slows with the distance it has covered,
 * the faster the larger the decay.
 */
public final class ExhaustJet {
    /** The exit speed with no rev. */
    public static final float IDLE = 0.15F;

    /** The most full rev adds to the exit speed, scaled by how hard the engine is working. */
    public static final float FULL_EXTRA = 0.6F;

    /** The distance out to which exhaust runs at its exit speed before it starts to slow. */
    public static final float REACH = 0.3F;

    /** Firings per second at and below which the exhaust leaves as separate puffs, at {@link #PUFF_DECAY}. */
    public static final float PUFFS_BELOW = 2.0F;

    /** Firings per second at and above which the exhaust runs as a steady jet, at {@link #JET_DECAY}. */
    public static final float JET_ABOVE = 10.0F;

    /** The decay of separate puffs. */
    public static final float PUFF_DECAY = 3.0F;

    /** The decay of a steady jet. */
    public static final float JET_DECAY = 1.0F;

    /** A step shorter than this counts as no movement. */
    public static final float SPENT = 0.01F;

    private ExhaustJet() {
    }

    /**
     * The speed exhaust leaves the pipe at.
     *
     * @param rev  how far the engine is revved, 0..1
     * @param work how hard the engine is working, capped at 1.1
     */
    public static float exitSpeed(float rev, float work) {
        final float t = clamp(rev, 0.0F, 1.0F);
        final float w = clamp(work, 0.0F, 1.1F);
        // Rev 1 with work 1 gives 0.15 + 0.6 = 0.75. Rev 1 with work 0 gives 0.39, and work 1.1
        // gives 0.786.
        return IDLE + (FULL_EXTRA * t * (0.4F + (0.6F * w)));
    }

    /**
     * How fast the exhaust slows for a given firing rate: {@link #PUFF_DECAY} for separate puffs,
     * easing to {@link #JET_DECAY} once the firings run together.
     */
    public static float decay(float firingsPerSecond) {
        // Six firings per second give t = 0.5 and a decay of 2. A NaN rate clamps to 0, which
        // gives puffs.
        final float t = clamp(
                (firingsPerSecond - PUFFS_BELOW) / (JET_ABOVE - PUFFS_BELOW), 0.0F, 1.0F);
        return PUFF_DECAY + (t * (JET_DECAY - PUFF_DECAY));
    }

    /**
     * Firings per second at one pipe: each cylinder fires once every two turns of the crank, and
     * the firings are shared across the pipes.
     *
     * @param cylinders the engine's cylinders
     * @param rpm       the crank speed, signed
     * @param pipes     the pipes the firings are shared across
     */
    public static float firingsPerSecond(int cylinders, float rpm, int pipes) {
        // Dividing by 120 means 60 seconds a minute times two turns per firing. Four cylinders at
        // 3000 rpm over 2 pipes give 4 * 3000 / 120 / 2 = 50.
        return (Math.max(0, cylinders) * Math.abs(rpm) / 120.0F)
                / Math.max(1, pipes);
    }

    /**
     * How far exhaust has travelled {@code age} ticks after leaving at {@code exitSpeed}: straight
     * out until {@link #REACH}, then slowing under this decay. Zero for no speed or no age.
     */
    public static float distance(float exitSpeed, float decay, float age) {
        if (exitSpeed <= 0.0F || age <= 0.0F) return 0.0F;
        // This is the ticks taken to reach REACH at full speed: 0.4 ticks at 0.75.
        final float reached = REACH / exitSpeed;
        if (age <= reached) return exitSpeed * age;
        // Past the reach the speed falls with the distance covered, carrying on smoothly from the straight run
        final double p = decay + 1.0F;
        return (float) Math.pow(
                Math.pow(REACH, p) + (p * exitSpeed * Math.pow(REACH, decay) * (age - reached)),
                1.0D / p);
    }

    /**
     * How far the exhaust moves between tick {@code age} and the next; zero once that is less than
     * {@link #SPENT}.
     */
    public static float step(float exitSpeed, float decay, int age) {
        final float step = distance(exitSpeed, decay, age + 1) - distance(exitSpeed, decay, age);
        // Steps below SPENT read as 0, so callers can treat 0 as the exhaust having stopped.
        return step < SPENT ? 0.0F : step;
    }

    /** Clamps, reading NaN as the low end. */
    private static float clamp(float value, float min, float max) {
        // NaN fails every comparison, so it is caught here before max and min.
        if (Float.isNaN(value)) return min;
        return Math.max(min, Math.min(max, value));
    }
}
