package com.ixtano.engine.sim;

import java.util.Collection;

/**
 * Throttle/comparator-signal conversion models.
 */
public final class Throttle {
    public static final int FULL_SIGNAL = 15;

    private static final double AIR_CURVE = 4.0;

    public static final double MAX_WIDE_OPEN = 1.5;

    /**
     * Relative margin kept above the leanest shot that still lights.
     */
    private static final double LIGHTING_MARGIN = 1.01;

    private Throttle() {
    }

    public static double fuelTrim(double opening) {
        double clamped = Math.max(0.0, Math.min(1.0, opening));
        // Normalised so 0 maps to 0 and 1 to 1; fuel is front-loaded, e.g. half opening gives
        // about 0.88.
        return (1.0 - Math.exp(-AIR_CURVE * clamped)) / (1.0 - Math.exp(-AIR_CURVE));
    }

    // At or above the leanest lightable shot: unchanged. Below it, raised to 1% above it unless the untrimmed shot stays short.
    static double keptLightable(double shot, double fuelTrim, double leanest) {
        double raised = leanest * LIGHTING_MARGIN;
        // The negated test also sends a NaN trim down the unchanged path.
        if (!(fuelTrim > 0.0) || shot >= leanest || shot / fuelTrim < raised) {
            return shot;
        }
        return raised;
    }

    public static double inSeries(Collection<Double> openings) {
        // The most closed valve in series sets the opening; no valves reads as fully open.
        return openings.stream().mapToDouble(Double::doubleValue).min().orElse(1.0);
    }

    public static double opening(double idle, int signal) {
        return opening(idle, 1.0, signal);
    }

    public static double opening(double idle, double wideOpen, int signal) {
        double wide = Math.max(idle, Math.min(MAX_WIDE_OPEN, wideOpen));
        // Wide open is held between idle and MAX_WIDE_OPEN and the signal to 0..15, e.g. idle 0.1,
        // wide 1.0, signal 6 give 0.46.
        return idle + (wide - idle) * Math.max(0, Math.min(FULL_SIGNAL, signal)) / 15.0;
    }
}
