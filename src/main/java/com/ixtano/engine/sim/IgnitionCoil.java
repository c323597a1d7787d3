package com.ixtano.engine.sim;

/**
 * A spark coil fitted to an engine, needed by fuels that cannot be ignited by compression
 * alone ({@link FuelSpec#needsSpark}).
 */
public interface IgnitionCoil {

    double COST = 0.5;

    /** Factor on the lean limit when a coil is fitted. */
    double LEAN = 0.7;

    /** Whether a coil is fitted. */
    boolean installed();

    /** Whether it has current now. */
    boolean powered();

    /** Fires the coil; whether it sparked. */
    boolean fire();

    /** The lean limit, scaled by {@link #LEAN} when a coil is fitted. */
    static double leanLimit(double limit, boolean coiled) {
        // Example: a limit of 0.6 becomes 0.42 with a coil.
        return coiled ? limit * LEAN : limit;
    }

    /** Factor on the burn when a coil is fitted. */
    public static final double BURN = 0.9;

    /** The burn, scaled by {@link #BURN} when a coil is fitted. */
    static double burn(double burn, boolean coiled) {
        // A coil takes a tenth off the burn: 1.0 becomes 0.9.
        return coiled ? burn * BURN : burn;
    }

    /** Factor on the fouling loss when a coil is fitted. */
    public static final double FOULING = 0.4;

    /** The fouling loss, scaled by {@link #FOULING} when a coil is fitted. */
    static double fouledLoss(double loss, boolean coiled) {
        // A coil keeps 40% of the fouling loss: 0.5 becomes 0.2.
        return coiled ? loss * FOULING : loss;
    }

    /** No coil. */
    IgnitionCoil NONE = new IgnitionCoil() {
        // Never fitted, powered or sparking, whatever is asked.
        @Override
        public boolean installed() { return false; }

        @Override
        public boolean powered() { return false; }

        @Override
        public boolean fire() { return false; }
    };

    /** A coil that is always fitted, powered and firing. */
    IgnitionCoil UNLIMITED = new IgnitionCoil() {
        // Answers true to every query, so it needs no current source.
        @Override
        public boolean installed() { return true; }

        @Override
        public boolean powered() { return true; }

        @Override
        public boolean fire() { return true; }
    };
}
