package com.ixtano.engine.sim;

/**
 * The power an engine loses to ripple above what it absorbs for free.
 */
public final class Roughness {
    /** Ripple that costs nothing. */
    public static final double FREE_RIPPLE = 0.04;

    /** What each unit of ripple beyond that costs an engine's power, before the balance file scales it. */
    public static final double LOSS_PER_RIPPLE = 1.0;

    /** The most power ripple can take, before the balance file scales it. */
    public static final double MAX_LOSS = 0.4;

    private Roughness() {
    }

    /** The fraction of power ripple takes from an engine, after the balance file's scaling. */
    public static double loss(double ripple) {
        // Ripple up to 0.04 costs nothing, and the loss reaches its 0.4 cap at 0.44. Example:
        // ripple 0.14 loses 0.1 before scaling.
        return Math.clamp((ripple - FREE_RIPPLE) * LOSS_PER_RIPPLE, 0, MAX_LOSS) * Balance.roughnessPenalty;
    }

    /** The fraction of power {@link #loss} leaves an engine. */
    public static double smoothness(double ripple) {
        return 1 - loss(ripple);
    }
}
