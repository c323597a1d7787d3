package com.ixtano.engine.sim;

/**
 * The dual-mass flywheel's split of inertia into two rings joined by a
 * torsional spring.
 *
 * <p>Below the resonant speed the springs do not isolate and the crank counts
 * {@code crankInertia} alone; the secondary share fades in above it
 * (see {@link #isolation}).
 */
public final class DualMass {

    /** Multiple of the resonance speed where the secondary share is fully counted. */
    public static final double FULL_AT = 3.0;

    private DualMass() {}

    /**
     * How separated the rings are at the current speed: 0 at or below resonance,
     * 1 at {@link #FULL_AT} times resonance. A smoothstep so the change between the
     * two is seamless.
     *
     * <p>A non-positive or non-finite {@code resonanceRpm} and a non-finite {@code rpm}
     * give 0.
     */
    public static double isolation(double rpm, double resonanceRpm) {
        if (!Double.isFinite(rpm) || !Double.isFinite(resonanceRpm) || resonanceRpm <= 0.0) return 0.0;
        // Resonance 100 rpm: 150 rpm gives t = 0.25 → 0.156, 200 rpm gives 0.5 → 0.5, and 300 rpm
        // or more gives 1.
        double t = Math.clamp((rpm / resonanceRpm - 1.0) / (FULL_AT - 1.0), 0.0, 1.0);
        return t * t * (3.0 - 2.0 * t);
    }

    /**
     * The crank's effective inertia at the current speed. The {@code max(0, ...)}
     * guard keeps a negative secondary inertia from being added.
     */
    public static double effectiveInertia(double crankInertia, double secondaryInertia,
                                          double rpm, double resonanceRpm) {
        // At or below resonance this returns crankInertia alone. The secondary share reaches its
        // full value only at FULL_AT times resonance.
        return crankInertia + Math.max(0.0, secondaryInertia) * isolation(rpm, resonanceRpm);
    }
}
