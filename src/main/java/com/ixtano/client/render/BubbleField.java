package com.ixtano.client.render;

/**
 * Bubbles rising through a tank's liquid.
 *
 * <p>Positions are pure functions of (index, seed, seconds), derived from a seed hash, so
 * there is no simulation state and no per-tank cache. Bubbles grow as they rise and shrink
 * and fade out near the surface.
 *
 * <p>Nothing here touches the client world, so this stays logic-side and testable.
 */
public final class BubbleField {

    /** Side wall inset, in layer units (9/128). */
    public static final double HULL = 9.0D / 128.0D;

    /** Cap height, in layer units. */
    public static final double CAP = 0.25D;

    /** Puddle height, in layer units. */
    public static final double PUDDLE = 0.0625D;

    /** Upper bound on bubbles per tank. */
    public static final int MAX_PER_TANK = 40;

    /** Bubbles per unit of footprint area and depth. */
    public static final double DENSITY = 14.0D;

    /** Below this depth the column has no bubbles. */
    private static final double POP = 0.1D;

    private BubbleField() {
    }

    /** Footprint and floor of the liquid column, and its depth. */
    public record Liquid(double x0, double z0, double x1, double z1,
            double floor, double depth) {

        /** The bubble column of a tank of the given width and height, filled to
         *  {@code level} (clamped to [0,1], non-finite reads as empty). */
        public static Liquid of(int width, int height, float level) {
            // Height 2 gives 2 - 0.5 - 0.0625 = 1.4375 before scaling by the fill.
            double d = Math.max(0.0D,
                    (double) height - 0.5D - PUDDLE);
            // NaN or infinite reads as 0. A level of 1.4 clamps to 1.
            double r = Float.isFinite(level) ? Math.max(0.0F, Math.min(1.0F, level)) : 0.0D;
            // The footprint is square. Clamping to HULL keeps x1 >= x0, so width 0 gives zero area
            // rather than a negative one.
            return new Liquid(HULL, HULL,
                    Math.max(HULL, (double) width - HULL),
                    Math.max(HULL, (double) width - HULL),
                    0.3125D,
                    d * r);
        }
    }

    /** One bubble, written field by field by {@link #at} -- mutable so a per-frame loop
     *  allocates nothing. */
    public static final class Bubble {
        public double x;
        public double y;
        public double z;
        /** Quad size, with growth and fade applied. */
        public float size;
        /** [0,1] opacity. */
        public float alpha;
    }

    /** Number of bubbles for this column, between 2 and {@link #MAX_PER_TANK}, or 0 when
     *  the column is too shallow or has no area. */
    public static int count(Liquid liquid) {
        double area = (liquid.x1 - liquid.x0) * (liquid.z1 - liquid.z0);
        // Written in negated form so that a NaN depth counts as too shallow.
        if (!(liquid.depth >= POP && area > 0.0D)) return 0;
        // Width 1, full at height 2: area 0.8594² ≈ 0.7385, and 14 × 0.7385 × 1.4375 ≈ 14.86,
        // which rounds to 15 bubbles.
        return (int) Math.min(MAX_PER_TANK,
                Math.max(2L, Math.round(DENSITY * area * liquid.depth)));
    }

    /**
     * Bubble {@code index}'s state at {@code seconds}, written into {@code into}.
     *
     * @return false when the bubble is not visible at this time: column too shallow,
     *         non-finite time, or the bubble is in its idle gap between rises
     */
    public static boolean at(int index, int seed, double seconds, Liquid liquid, Bubble into) {
        // The negated test also rejects a NaN depth.
        if (!(liquid.depth >= POP) || !Double.isFinite(seconds)) return false;
        // Per-bubble traits straight off the hash, so changing the count reshuffles nothing.
        int h = mix(index * 0x9E3779B1 + seed * 0x85EBCA6B + 0x01234567);
        double s = 0.022D + 0.034D * unit(h, 0);    // base size
        double sp = 0.45D + 0.75D * unit(h, 1);     // rise speed
        // One cycle is the full rise time plus an idle gap of 0.25 to 1.15 seconds.
        double period = liquid.depth / sp + 0.25D + 0.9D * unit(h, 2);
        // The per-bubble phase offset keeps bubbles from rising in step.
        double t = seconds / period + unit(h, 3);
        double life = t - Math.floor(t);            // [0,1)
        // Elapsed seconds in the cycle times speed, divided by depth. This reaches 1 exactly when
        // the rise time has passed.
        double progress = life * period * sp / liquid.depth;
        if (progress >= 1.0D) return false;         // idle gap between rises
        double inset = s + 0.01D;                   // keep the bubble off the walls
        // A column narrower than two insets puts every bubble at the inset instead of a negative
        // span.
        double ix = Math.max(0.0D, liquid.x1 - liquid.x0 - 2.0D * inset);
        double iz = Math.max(0.0D, liquid.z1 - liquid.z0 - 2.0D * inset);
        // Sideways wobble of ±0.018, at 3 to 7 radians per second, with a random phase.
        double wob = 0.018D * Math.sin(seconds * (3.0D + 4.0D * unit(h, 4)) + 6.28D * unit(h, 5));
        double wob2 = 0.018D * Math.cos(seconds * (3.0D + 4.0D * unit(h, 6)) + 6.28D * unit(h, 7));
        into.x = liquid.x0 + inset + ix * unit(h, 8) + wob;
        into.z = liquid.z0 + inset + iz * unit(h, 9) + wob2;
        into.y = liquid.floor + liquid.depth * progress;
        double grow = 0.7D + 0.3D * progress;       // grows as it rises
        // Falls linearly from 1 at progress 0.9 to 0 at the surface.
        double fade = progress > 0.9D ? (1.0D - progress) / 0.1D : 1.0D; // pop at surface
        // While fade is above 0.35 the bubble swells, reaching about 1.26× at that point. Below
        // it, the size shrinks in proportion to fade, reaching zero at the surface.
        into.size = (float) (s * grow * (fade > 0.35D ? 1.0D + 0.4D * (1.0D - fade) : fade * 2.9D));
        // Fades in from 0.25 at the floor to full at progress 0.1875. Below fade 0.35 the alpha
        // drops to zero.
        into.alpha = (float) Math.min(1.0D, (4.0D * progress) + 0.25D) * (float) (fade > 0.35D ? 1.0D : fade / 0.35D);
        return true;
    }

    /** Deterministic value in [0,1) from a hash and a channel. */
    static double unit(int hash, int channel) {
        // The top 24 bits of the mixed value over 2^24 give an exact double in [0,1).
        return ((mix(hash + channel * 0x27D4EB2F) >>> 8) / (double) (1 << 24));
    }

    /**
     * Each xor-shift and each multiply by an odd constant can be reversed, so distinct inputs
     * always give distinct outputs.
     */
    private static int mix(int x) {
        x ^= x >>> 16;
        x *= 0x7FEB352D;
        x ^= x >>> 15;
        x *= 0x846CA68B;
        x ^= x >>> 16;
        return x;
    }
}
