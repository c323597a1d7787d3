package com.ixtano.engine;

import com.ixtano.engine.sim.OilSupply;

import java.util.function.DoubleConsumer;

/**
 * Oil drawn from the pans first, and only what they cannot give from the gallery. Lubricity and
 * burn-off are those of the mix last drawn, and every draw is reported to {@code drawn}.
 */
final class PanFirstOilSupply implements OilSupply {

    private final OilSupply pans;
    private final OilSupply gallery;
    private final DoubleConsumer drawn;
    private double lubricity = 1;
    private boolean burnsOff;

    PanFirstOilSupply(OilSupply pans, OilSupply gallery, DoubleConsumer drawn) {
        this.pans = pans;
        this.gallery = gallery;
        this.drawn = drawn;
    }

    @Override public double draw(double mb) {
        // This local shadows the field; this.drawn is the consumer that is told of the draw.
        double drawn = pans.draw(mb);
        double hand = drawn < mb ? gallery.draw(mb - drawn) : 0;
        double filled = drawn + hand;
        this.drawn.accept(filled);
        // A draw that yields nothing keeps the lubricity and burn-off of the last mix.
        if (filled > 0) {
            // This is a weighted mix. 3 mb from the pans at 1.0 and 1 mb from the gallery at 0.6
            // gives 0.9.
            lubricity = (drawn * pans.lubricity() + hand * gallery.lubricity()) / filled;
            // The mix burns off only if every source that actually gave oil burns off.
            burnsOff = (drawn <= 0 || pans.burnsOff()) && (hand <= 0 || gallery.burnsOff());
        }
        return filled;
    }

    @Override public double lubricity() {
        return lubricity;
    }

    @Override public boolean burnsOff() {
        return burnsOff;
    }
}
