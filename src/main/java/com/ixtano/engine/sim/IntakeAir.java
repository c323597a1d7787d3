/*
 * Turns the gas measured at an intake mouth into a 0..1 dirt figure, then into a share of air
 * density lost, scaled by how the filters sit on the intake.
 */
package com.ixtano.engine.sim;

/**
 * Dirty air at an intake: the share of air density lost to the pollution at its mouth, less what
 * an air filter takes back.
 */
public final class IntakeAir {
    /** The density lost at the dirtiest air. */
    public static final double MAX_LOSS = 0.08;

    /** How the intake's air filters sit. */
    public enum Filter {
        NONE(1.0),
        /** Every path passes a filter: most of the loss is taken back. */
        INLINE(0.2),
        /** Some air goes round the filters: much less is taken back. */
        BYPASSED(0.7);

        /**
         * The share of the dirt loss that still gets past the filters.
         */
        final double passed;

        Filter(double passed) {
            this.passed = passed;
        }
    }

    private IntakeAir() {}

    /** How dirty the air at a mouth is, 0 clean to 1 at the dirtiest. */
    public static double dirt(long gasAtMouth, long dirtiestAir) {
        // A reference of zero or less means no dirt, which also avoids dividing by zero.
        if (dirtiestAir <= 0) return 0;
        return Math.clamp((double) gasAtMouth / dirtiestAir, 0.0, 1.0);
    }

    /** The share of air density lost at this mean dirt through this filtering. */
    public static double loss(double meanDirt, Filter filter) {
        double dirt = Double.isNaN(meanDirt) ? 0 : Math.clamp(meanDirt, 0.0, 1.0);
        // A NaN dirt counts as clean. Example: at dirt 1 and no filter the loss is 0.08; INLINE
        // gives 0.08 × 0.2 = 0.016, and BYPASSED gives 0.056.
        return MAX_LOSS * dirt * filter.passed;
    }
}
