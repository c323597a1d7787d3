/*
 * Estimates torsional-flex loss from how many crank throws sit on each line. Parallel arrays
 * describe the parts in order, and a new line opens at index 0 and wherever startsLine is set.
 * throwsPerLine and weightPerLine group the parts by line. loss averages each line's lineLoss
 * weighted by its throw count, and scaled and stiffness then apply Tuning.torsionalFlex.
 */
package com.ixtano.engine.sim;

/**
 * Connecting-rod/cylinder-count torsional-flex factor.
 */
public final class Torsion {
    public static final int FREE_THROWS = 8;
    public static final double LOSS_PER_THROW = 0.025;
    public static final double MAX_LOSS = 0.35;

    private static final double ABSOLUTE_MAX_LOSS = 0.80;

    private Torsion() {
    }

    public static int[] throwsPerLine(boolean[] isThrow, boolean[] startsLine) {
        int lines = 0;
        for (int i = 0; i < isThrow.length; i++) {
            // startsLine must be at least as long as isThrow. Index 0 always opens a line, so any
            // nonempty input has at least one line.
            if (i == 0 || startsLine[i]) {
                lines++;
            }
        }
        int[] counts = new int[lines];
        int line = -1;
        for (int i = 0; i < isThrow.length; i++) {
            if (i == 0 || startsLine[i]) {
                line++;
            }
            if (isThrow[i]) {
                counts[line]++;
            }
        }
        return counts;
    }

    public static double[] weightPerLine(boolean[] isThrow, boolean[] startsLine, double[] flex) {
        double[] weights = new double[throwsPerLine(isThrow, startsLine).length];
        int line = -1;
        for (int i = 0; i < isThrow.length; i++) {
            if (i == 0 || startsLine[i]) {
                line++;
            }
            if (isThrow[i]) {
                weights[line] += flex[i];
            }
        }
        return weights;
    }

    public static double loss(int[] throwsPerLine, double[] weightPerLine) {
        int total = 0;
        double weighted = 0.0;
        for (int i = 0; i < throwsPerLine.length; i++) {
            total += throwsPerLine[i];
            // Here each line's summed flex weight takes the place of its throw count in lineLoss,
            // while the averaging weight stays the throw count.
            weighted += throwsPerLine[i] * lineLoss(weightPerLine[i]);
        }
        return total == 0 ? 0.0 : weighted / total;
    }

    public static double lineLoss(double throwsOnLine) {
        // Loss starts past 8 throws: 12 throws give 0.1, and 22 or more reach the 0.35 cap.
        return Math.min(MAX_LOSS, Math.max(0.0, throwsOnLine - FREE_THROWS) * LOSS_PER_THROW);
    }

    public static double loss(int[] throwsPerLine) {
        int total = 0;
        double weighted = 0.0;
        for (int count : throwsPerLine) {
            total += count;
            // Lines of 10 and 4 throws give (10 × 0.05 + 4 × 0) / 14 ≈ 0.036. With no throws at
            // all, the result is 0.
            weighted += count * lineLoss(count);
        }
        return total == 0 ? 0.0 : weighted / total;
    }

    public static double scaled(double loss) {
        // However large torsionalFlex is, loss cannot pass 0.8, so stiffness stays at least 0.2.
        return Math.clamp(loss * Tuning.torsionalFlex, 0.0, ABSOLUTE_MAX_LOSS);
    }

    public static double stiffness(double loss) {
        return 1.0 - scaled(loss);
    }
}
