package com.ixtano.engine.sim;

/** What feeds an engine's coolant. */
public interface CoolantSupply {
    /** Draws up to {@code mb} of coolant; returns the amount drawn. */
    double draw(double mb);
    /** The quality of the coolant available. */
    double quality();

    /**
     * Supplies nothing and reports quality 0.
     */
    CoolantSupply NONE = new CoolantSupply() {
        @Override public double draw(double mb) { return 0; }
        @Override public double quality() { return 0; }
    };
}
