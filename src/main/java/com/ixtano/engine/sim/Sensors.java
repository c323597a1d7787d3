package com.ixtano.engine.sim;

/**
 * Reads of the running engine other blocks can see.
 */
public final class Sensors {
    private Sensors() {
    }

    /**
     * Fresh air as a share of the cylinder's volume at bottom dead centre.
     */
    public static double airCharge(CylinderSpec spec, double freshAir) {
        // Negative air reads as 0. A value of 1 fills the cylinder's volume at bottom dead centre.
        return Math.max(0.0, freshAir) / spec.volumeAt(180.0);
    }
}
