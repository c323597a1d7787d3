package com.ixtano.engine.sim;

/**
 * Where oil comes from: the host's side, a callback so the simulation never needs to see a
 * container.
 */
public interface OilSupply {
    /** Run dry: nothing is ever drawn. */
    OilSupply NONE = mb -> 0.0;

    /** Takes up to {@code mb} millibuckets of oil, reporting back what was actually drawn. */
    double draw(double mb);

    /** What the oil is worth as a lubricant, as a share of full; by default all of it. */
    default double lubricity() {return 1;}

    /** Whether the oil burns off; by default it doesn't. */
    default boolean burnsOff() {return false;}
}
