package com.ixtano.engine.sim;

/** A source of spark for an engine. */
public interface IgnitionSource {

    /** Whether it is fitted. */
    boolean installed();

    /** Whether it has current now. */
    boolean powered();

    /** Whether it delivers spark now. */
    boolean spark();

    /** No ignition source. */
    IgnitionSource NONE = new IgnitionSource() {
        // Every query answers false, so an engine relying only on this never gets spark.
        @Override
        public boolean installed() { return false; }

        @Override
        public boolean powered() { return false; }

        @Override
        public boolean spark() { return false; }
    };

    /** A source that always sparks. */
    IgnitionSource UNLIMITED = new IgnitionSource() {
        // Fitted and powered as well as sparking, so checks on installed() and powered() pass too.
        @Override
        public boolean installed() { return true; }

        @Override
        public boolean powered() { return true; }

        @Override
        public boolean spark() { return true; }
    };
}
