package com.ixtano.engine.sim;

/**
 * Two-input differential output law and stress accounting.
 *
 * <p>Output RPM is the average of both input speeds and output capacity is twice
 * the weaker input's capacity. Non-finite or negative inputs count as zero.
 */
public final class DifferentialSum {
    private DifferentialSum() {}

    /** Average of both input speeds. */
    public static double outputRpm(double a, double b) {
        // Speeds use their magnitude, so direction is dropped: −40 and 60 give 50.
        return (size(a) + size(b)) / 2.0;
    }

    /** Output capacity: twice the weaker input's capacity. */
    public static double outputCapacity(double capacityA, double capacityB) {
        // Capacities 10 and 30 give 20. A negative or non-finite capacity counts as 0, giving 0.
        return 2 * Math.min(clean(capacityA), clean(capacityB));
    }

    /** Load paid by one engine-side input: half the output impact, at most its capacity. */
    public static double engineLoad(double outputImpact, double engineCapacity) {
        // Each input pays half. Impact 50 on capacity 20 gives 20, never more than the input can
        // carry.
        return Math.min(clean(outputImpact) / 2.0, clean(engineCapacity));
    }

    /** Network stress per output rpm; zero when the output is stopped. */
    public static double outputImpact(double networkStress, double outputRpm) {
        double rpm = size(outputRpm);
        // A stopped output reports no impact rather than dividing by zero.
        return rpm > 0.0 ? clean(networkStress) / rpm : 0.0;
    }

    private static double size(double value) {
        return Double.isFinite(value) ? Math.abs(value) : 0.0;
    }

    private static double clean(double value) {
        return Double.isFinite(value) ? Math.max(0.0, value) : 0.0;
    }
}
