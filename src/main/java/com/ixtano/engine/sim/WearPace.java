package com.ixtano.engine.sim;

public final class WearPace {
    private WearPace() {
    }

    // Scales rpm as if the engine's limit were 256.
    public static double rpm(double rpm, double limit) {
        // For example, a limit of 128 doubles the rpm. A zero, negative or non-finite limit leaves
        // rpm unchanged.
        return limit > 0 && Double.isFinite(limit) ? rpm * (256.0 / limit) : rpm;
    }

    public static double seconds(double seconds) {
        return seconds * Tuning.wearRate;
    }
}
