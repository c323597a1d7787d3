package com.ixtano.engine.sim;

import org.jetbrains.annotations.Nullable;

/** The fuel feeding an engine. */
public interface FuelSupply {

    /** Draws up to {@code mb} of fuel and reports how much was drawn. */
    double draw(double mb);

    /** What the engine is being fed, or {@code null} when there is none. */
    @Nullable
    FuelSpec fuel();

    /**
     * Draws nothing whatever is asked and reports no fuel, so callers must handle the null from
     * fuel().
     */
    FuelSupply NONE = new FuelSupply() {
        @Override
        public double draw(double mb) { return 0; }

        @Override
        public @Nullable FuelSpec fuel() { return null; }
    };
}
