/*
 * Decides from a per-head heat rate whether an exhaust pipe glows, with a lower level needed to
 * stay lit than to light. It also gives the heat as a share of the lighting threshold.
 */
package com.ixtano.engine.sim;

/**
 * Whether an exhaust manifold glows with the heat leaving its heads (in heat units a second per
 * head), with some hold so it does not flicker; a wide pipe takes more heat before it glows.
 */
public final class ManifoldHeat {
    /** Heat per head at which a plain pipe glows. */
    public static final double GLOW = 2.5;
    /** A wide pipe takes this much more heat. */
    public static final double WIDE = 1.5;
    /** A glowing pipe keeps glowing down to this share of its threshold. */
    private static final double HOLD = 0.85;

    private ManifoldHeat() {}

    public static boolean hot(double heat, boolean wide, boolean wasHot) {
        double threshold = threshold(wide);
        // Example: a plain pipe lights at 2.5 and, once lit, stays lit down to 2.125; a wide pipe
        // lights at 3.75.
        return heat >= (wasHot ? threshold * HOLD : threshold);
    }

    /** The heat as a share of what makes the pipe glow. */
    public static double load(double heat, boolean wide) {
        // Non-finite heat reads 0 and negative heat is floored at 0; the share can go above 1.
        return Double.isFinite(heat) ? Math.max(0, heat) / threshold(wide) : 0;
    }

    private static double threshold(boolean wide) {
        return wide ? GLOW * WIDE : GLOW;
    }
}
