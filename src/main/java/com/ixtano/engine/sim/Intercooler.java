/*
 * Holds the fixed list of breathers whose charge a cooler treats; Induction applies the heat and
 * pressure shares defined here to each breather on that list.
 */
package com.ixtano.engine.sim;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * An intercooler on an intake: it takes part of the heat that compression put into the charge of
 * the cylinders it feeds, at a small cost in boost.
 */
public final class Intercooler {
    /** The share of the charge's temperature rise taken away, at {@code Balance.intercooling} 1. */
    static final double HEAT_TAKEN = 0.6;
    /** The share of the boost lost through the core. */
    static final double PRESSURE_LOSS = 0.04;

    private final List<Breather> charge;

    public Intercooler(List<? extends Breather> charge) {
        // List.copyOf gives an unmodifiable copy, so later changes to the caller's list do not
        // move the cooler; it throws on null elements.
        this.charge = List.copyOf(charge);
    }

    /** The cylinders whose charge passes through this cooler. */
    public List<Breather> charge() {
        return charge;
    }

    /** A copy on the mapped cylinders; those with no copy are dropped. */
    public Intercooler copyOnto(Map<? extends Breather, ? extends Breather> copies) {
        List<Breather> mapped = new ArrayList<>();
        for (Breather cylinder : charge) {
            Breather copy = copies.get(cylinder);
            // Only breathers that have a copy go across, in their original order; if none has one,
            // the new cooler has an empty charge.
            if (copy != null) mapped.add(copy);
        }
        return new Intercooler(mapped);
    }
}
