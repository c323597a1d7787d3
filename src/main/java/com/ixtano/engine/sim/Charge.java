package com.ixtano.engine.sim;

/** The gas trapped in a cylinder. */
final class Charge {
    double moles;         // Amount of gas in the cylinder.
    double temperature;   // Gas temperature.
    double fresh;          // Fresh share of the charge.

    double pressure(double volume) {
        // This is the ideal gas law with the gas constant folded into the units. The volume must
        // be nonzero.
        return moles * temperature / volume;
    }

    void copyFrom(Charge other) {
        moles = other.moles;
        temperature = other.temperature;
        fresh = other.fresh;
    }
}
