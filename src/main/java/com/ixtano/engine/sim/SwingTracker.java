/*
 * Integrates per-step work and crank angle into an energy curve. Each time the summed angle
 * reaches two revolutions, it stores the curve's largest spread around the straight line of its
 * mean torque and starts a fresh window.
 */
package com.ixtano.engine.sim;

import java.util.Arrays;

/**
 * Measures the peak-to-trough energy swing about the mean torque over two revolutions.
 */
final class SwingTracker {
    private double[] angles = new double[128];
    private double[] energies = new double[128];
    private int count;
    private double totalAngle;
    private double totalEnergy;
    private double result;

    double result() {
        return result;
    }

    void add(double work, double radians) {
        totalAngle += radians;
        totalEnergy += work;
        if (count == angles.length) {
            angles = Arrays.copyOf(angles, count * 2);
            energies = Arrays.copyOf(energies, count * 2);
        }
        angles[count] = totalAngle;
        energies[count] = totalEnergy;
        count++;
        // The tolerance lets float step sums close the window, and any overshoot stays in this
        // window. Example: steps (10, 2π) then (−2, 2π) give slope 8/4π, excesses 6 and 0, and
        // result 6.
        if (totalAngle >= Math.toRadians(720.0) - 1.0e-9) {
            double slope = totalEnergy / totalAngle;
            double low = 0.0;
            double high = 0.0;
            for (int i = 0; i < count; i++) {
                double excess = energies[i] - slope * angles[i];
                low = Math.min(low, excess);
                high = Math.max(high, excess);
            }
            result = high - low;
            count = 0;
            totalAngle = 0.0;
            totalEnergy = 0.0;
        }
    }
}
