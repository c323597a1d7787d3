package com.ixtano.engine.topology;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks rotor phases on a grid of 15° steps so that, together with the fixed
 * phases, the firing events are spaced as evenly as possible over 720°.
 */
public final class RotorPlanner {

    /** Length of the cycle the phases are spread over, in degrees. */
    private static final double CYCLE = 720.0;
    public static final double STEP = 15.0;

    /** Up to this many rotors every combination is tried; past it, greedy passes. */
    private static final int EXHAUSTIVE_LIMIT = 3;

    /**
     * even() treats a worst gap error under half a degree as even.
     */
    public record Plan(double[] phases, double deviation) {
        public boolean even() {
            return deviation < 0.5;
        }
    }

    private RotorPlanner() {
    }

    /** Converts a rotor phase to its eccentric angle. */
    public static double eccentricFor(double phase, int harmonic, int shift) {
        return wrap(-harmonic * shift * (phase - 180.0));
    }

    public static double phaseOf(double eccentric, int harmonic, int shift) {
        // This inverts eccentricFor only when harmonic * shift is 1 or -1. Otherwise the phase is
        // not recovered.
        return wrap(180.0 - harmonic * shift * eccentric);
    }

    /**
     * Worst deviation of the angular spacing from even, in degrees, over all
     * adjacent gaps including the wrap. Every rotor counts at {@code phase}
     * and {@code phase + 360}; all angles are wrapped to [0, 720) before sorting.
     */
    public static double deviation(double[] fixedEcc, double[] rotorPhases) {
        // The copy leaves the caller's fixedEcc untouched. Fixed angles count once, while each
        // rotor counts twice, half a cycle apart.
        double[] ecc = Arrays.copyOf(fixedEcc, fixedEcc.length + 2 * rotorPhases.length);
        for (int i = 0; i < rotorPhases.length; i++) {
            ecc[fixedEcc.length + 2 * i] = wrap(rotorPhases[i]);
            ecc[fixedEcc.length + 2 * i + 1] = wrap(rotorPhases[i]) + 360.0;
        }
        int n = ecc.length;
        // With fewer than two events there are no gaps to compare.
        if (n < 2) return 0;
        // Double modulo folds negative or large fixed angles into [0, 720).
        for (int i = 0; i < n; i++) ecc[i] = ((ecc[i] % CYCLE) + CYCLE) % CYCLE;
        Arrays.sort(ecc);
        double worst = 0;
        for (int i = 0; i < n; i++) {
            double gap = ecc[(i + 1) % n] - ecc[i];
            // A non-positive gap only occurs on the wrap from last to first or on coincident
            // angles. Both become a full-cycle gap, so duplicate events score very badly.
            if (gap <= 0) gap += CYCLE;
            // Example: fixed {0, 180} with rotor 90 gives events 0, 90, 180, 450. The ideal gap is
            // 180, the gaps are 90, 90, 270, 270, so the worst deviation is 90.
            worst = Math.max(worst, Math.abs(gap - CYCLE / n));
        }
        return worst;
    }

    /**
     * Phases that minimize {@link #deviation}, taken from the grid of every
     * {@code harmonic}-th 15° step below 360°. Without a positive stride or
     * rotors, the start phases are returned unchanged.
     */
    public static Plan solve(int harmonic, double[] fixedEcc, double[] startPhases) {
        int n = startPhases.length;
        int step = harmonic;
        // A non-positive stride must return here, since the grid loop below would never advance.
        if (step <= 0 || n == 0)
            return new Plan(startPhases.clone(), deviation(fixedEcc, startPhases));

        List<Double> grid = new ArrayList<>();
        // Harmonic 1 gives 24 points (0, 15, ..., 345); harmonic 2 gives 12 (0, 30, ..., 330).
        for (int multiple = 0; multiple * STEP < 360.0; multiple += step) {
            grid.add(multiple * STEP);
        }
        double[] best = new double[n];
        if (n <= EXHAUSTIVE_LIMIT) {
            double bestDev = Double.MAX_VALUE;
            int[] counter = new int[n];
            // With at most 3 rotors on 24 points, this is at most 13824 deviation calls.
            long combos = (long) Math.pow(grid.size(), n);
            double[] trial = new double[n];
            for (long code = 0; code < combos; code++) {
                long c = code;
                // Decodes code as base grid.size() digits, with the last rotor changing fastest.
                for (int i = n - 1; i >= 0; i--) {
                    counter[i] = (int) (c % grid.size());
                    c /= grid.size();
                }
                for (int i = 0; i < n; i++) trial[i] = grid.get(counter[i]);
                double dev = deviation(fixedEcc, trial);
                // Only a strictly better result is kept, so ties keep the earliest combination
                // tried.
                if (dev < bestDev - 1e-9) {
                    bestDev = dev;
                    // trial is reused on every iteration, so the best one must be copied.
                    best = trial.clone();
                }
            }
        } else {
            // Seed each rotor at the grid point nearest an even 360/n spread,
            // then improve one rotor at a time over a few passes.
            double[] current = new double[n];
            for (int i = 0; i < n; i++) {
                double ideal = 360.0 * i / n;
                double nearest = grid.get(0);
                for (double g : grid) {
                    if (Math.abs(g - ideal) < Math.abs(nearest - ideal)) nearest = g;
                }
                current[i] = nearest;
            }
            // Always exactly three passes, with no check for convergence. Each rotor's choice sees
            // the updates made earlier in the same pass.
            for (int pass = 0; pass < 3; pass++) {
                for (int i = 0; i < n; i++) {
                    best[i] = bestFor(grid, fixedEcc, current, i);
                    current[i] = best[i];
                }
            }
        }
        return new Plan(best, deviation(fixedEcc, best));
    }

    /**
     * Tries every grid point for one rotor while the others stay fixed.
     */
    private static double bestFor(List<Double> grid, double[] fixedEcc, double[] current, int index) {
        double bestPhase = current[index];
        double bestDev = Double.MAX_VALUE;
        double[] trial = current.clone();
        for (double g : grid) {
            trial[index] = g;
            double dev = deviation(fixedEcc, trial);
            if (dev < bestDev - 1e-9) {
                bestDev = dev;
                bestPhase = g;
            }
        }
        return bestPhase;
    }

    private static double wrap(double angle) {
        return ((angle % 360.0) + 360.0) % 360.0;
    }
}
