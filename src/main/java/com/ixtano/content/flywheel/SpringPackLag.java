package com.ixtano.content.flywheel;

import com.ixtano.engine.sim.DualMass;

// The Spring Pack twist-lag schedule: how far, in degrees, the secondary mass
// trails the primary, built from a load wind-up, a resonance bell and a firing
// pulse.
public final class SpringPackLag {
    // Full-scale wind-up from load, in degrees.
    public static final double WINDUP_MAX = 8.0;

    // Full-scale firing pulse, in degrees.
    public static final double PULSE_MAX = 8.0;

    // Peak of the resonance bell, in degrees.
    public static final double BELL_MAX = 3.0;

    // Share of the wind-up present even with no load.
    public static final double PRELOAD = 0.4;

    // Share of the pulse that passes through when the pack isolates nothing.
    public static final double RIGID_SWING = 0.35;

    // Ripple at which the pulse reaches full height.
    public static final double RIPPLE_FULL = 0.15;

    // Bounds of the twist: how far the secondary may trail or lead.
    public static final double MAX_BEHIND = 19.0;
    public static final double MAX_AHEAD = 8.0;

    private SpringPackLag() { }

    // Clamps to 0..1; NaN and infinities count as 0.
    private static double unit(double fraction) {
        // Math.clamp would pass NaN straight through, so the finite check comes first.
        return Double.isFinite(fraction) ? Math.clamp(fraction, 0.0, 1.0) : 0.0;
    }

    // One sine period per whole turn of the phase. Public so the renderer can
    // use the same wave the simulation twists with.
    public static double firingWave(double shaftRevolutions) {
        // A non-finite phase gives a flat wave instead of NaN.
        double within = Double.isFinite(shaftRevolutions)
                ? shaftRevolutions - Math.floor(shaftRevolutions) : 0.0;
        return Math.sin(Math.PI * 2.0 * within);
    }

    // Resonance's contribution, 0..1: a smoothstep rising to 1 at the resonance
    // rpm and falling back to zero at three times it.
    static double bell(double rpm, double resonanceRpm) {
        if (!Double.isFinite(rpm) || !Double.isFinite(resonanceRpm)) return 0.0;
        double speed = Math.abs(rpm);
        if (speed <= 0.0 || resonanceRpm <= 0.0) return 0.0;
        double fraction = speed / resonanceRpm;
        // Rises linearly to 1 at the resonance rpm, then falls by half per multiple: at twice
        // resonance the peak is 0.5, at three times it is 0.
        double peak = fraction <= 1.0
                ? fraction : 1.0 - (fraction - 1.0) / 2.0;
        // Past three times resonance the falling branch goes negative, and the clamp holds it at 0
        // there. Smoothing example: 0.5 gives 0.5*0.5*(3-1) = 0.5, and 0.25 gives 0.156.
        peak = Math.clamp(peak, 0.0, 1.0);
        return peak * peak * (3.0 - 2.0 * peak);
    }

    // The total twist lag, in degrees: wind-up from load, the resonance bell and
    // the firing pulse, clamped between MAX_AHEAD of lead and MAX_BEHIND of lag.
    public static double twist(double rpm, double resonanceRpm, double preloadFraction,
            double ripplePerRpm, double shaftRevolutions) {
        // A stopped shaft has no twist at all, not even the preload wind-up.
        if (!Double.isFinite(rpm) || rpm == 0.0) return 0.0;
        double wave = firingWave(shaftRevolutions);
        double transmit = RIGID_SWING + 0.65 * DualMass.isolation(Math.abs(rpm), resonanceRpm);
        // Ripple lifts the pulse from 60% to 100% of PULSE_MAX. For example, a ripple of 0.075
        // gives 0.6 + 0.4*0.5 = 0.8.
        double pulse = PULSE_MAX * (0.6 + 0.4 * unit(ripplePerRpm / RIPPLE_FULL)) * transmit * wave;
        // Wind-up runs from 3.2 degrees unloaded (8 x 0.4) to 8 degrees at full preload.
        double lag = WINDUP_MAX * (PRELOAD + 0.6 * unit(preloadFraction))
                + BELL_MAX * bell(rpm, resonanceRpm) + pulse;
        // With transmit at 1, full preload and the bell at its peak, the largest lag is 8 + 3 + 8
        // = 19, exactly MAX_BEHIND.
        return Math.clamp(lag, -MAX_AHEAD, MAX_BEHIND);
    }

    // The secondary's heading: the primary heading moved back by the twist
    // against the direction of rotation.
    public static double secondaryAngle(double primaryDegrees, double rpm, double twistDegrees) {
        if (!Double.isFinite(primaryDegrees)) return 0.0;
        if (!Double.isFinite(rpm) || !Double.isFinite(twistDegrees)) {
            // Without a usable twist the secondary follows the primary.
            return primaryDegrees;
        }
        // The sign of rpm sets the direction, so reverse rotation shifts the other way and rpm 0
        // shifts nothing. This clamp allows MAX_BEHIND either way, wider than the lead bound in
        // twist.
        return primaryDegrees - Math.signum(rpm) * Math.clamp(twistDegrees, -MAX_BEHIND, MAX_BEHIND);
    }
}
