/*
 * Decides when an engine exhaust blows smoke rings and builds the ring's particle velocities.
 * rings checks the engine figures against fixed limits. velocities builds an orthonormal frame
 * around the outlet axis and spaces POINTS velocities evenly around it. Every velocity has the
 * same forward speed and the same sideways magnitude.
 */
package com.ixtano.content.effects;

/**
 * Smoke rings: a slow, lightly loaded engine with few cylinders, burning clean, blows rings instead
 * of puffs.
 */
public final class SmokeRing {
    /** Most cylinders an engine may have and still blow rings. */
    private static final int MAX_CYLINDERS = 2;
    /** Fastest speed at which each pulse stays a ring. */
    private static final float MAX_RPM = 90;
    /** Most load share at which the pulses are gentle enough. */
    private static final float MAX_LOAD = 0.3F;
    /** Velocities in one ring. */
    private static final int POINTS = 12;

    private SmokeRing() {}

    public static boolean rings(int cylinders, float rpm, boolean rich, float loadShare) {
        // Every limit is inclusive except the zero bounds. For example, 2 cylinders at 60 rpm, not
        // rich, with load 0.3 gives true. Load 0.31, rpm 0, 0 cylinders or 3 cylinders each give
        // false.
        return cylinders > 0 && cylinders <= MAX_CYLINDERS && rpm > 0 && rpm <= MAX_RPM && !rich
                && loadShare <= MAX_LOAD;
    }

    /** Velocities round the outlet's axis: each moves out along it at {@code speed}, spread sideways by {@code spread}. */
    public static double[][] velocities(double[] axis, double speed, double spread) {
        double length = Math.sqrt(axis[0] * axis[0] + axis[1] * axis[1] + axis[2] * axis[2]);
        // An axis of zero length falls back to straight up, (0,1,0).
        double[] n = length > 0 ? new double[]{axis[0] / length, axis[1] / length, axis[2] / length} : new double[]{0, 1, 0};
        // Two unit vectors across the axis: any vector not along it, crossed with it, then crossed again.
        double[] other = Math.abs(n[1]) < 0.9 ? new double[]{0, 1, 0} : new double[]{1, 0, 0};
        // The helper vector is chosen so it is never close to parallel with n (|n[1]| < 0.9 keeps
        // it more than about 26 degrees away from Y). That keeps the cross product from shrinking
        // toward zero before normalize.
        double[] u = normalize(cross(n, other));
        // n and u are unit length and perpendicular, so v is already unit length and needs no
        // normalize.
        double[] v = cross(n, u);
        double[][] out = new double[POINTS][];
        for (int i = 0; i < POINTS; i++) {
            // Points are 30 degrees apart for 12 points. For axis (0,0,1), u is (-1,0,0) and v is
            // (0,-1,0), so point 0 is (-spread, 0, speed).
            double angle = 2 * Math.PI * i / POINTS;
            double c = Math.cos(angle) * spread, s = Math.sin(angle) * spread;
            out[i] = new double[]{n[0] * speed + u[0] * c + v[0] * s, n[1] * speed + u[1] * c + v[1] * s,
                    n[2] * speed + u[2] * c + v[2] * s};
        }
        return out;
    }

    private static double[] cross(double[] a, double[] b) {
        return new double[]{a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0]};
    }

    private static double[] normalize(double[] a) {
        double length = Math.sqrt(a[0] * a[0] + a[1] * a[1] + a[2] * a[2]);
        return new double[]{a[0] / length, a[1] / length, a[2] / length};
    }
}
