package com.ixtano.engine.sim;

import java.util.ArrayList;
import java.util.List;

/**
 * The fuel-datapack rules, as one pure function. They apply to an effective fuel
 * rather than to a single file, so a merged entry is checked as a whole.
 */
public final class FuelCheck {

    /** Bounds outside which a positive value is reported as unusual rather than wrong. */
    public static final double UNUSUAL_ENERGY_LOW = 5.0;
    public static final double UNUSUAL_ENERGY_HIGH = 200.0;
    public static final double UNUSUAL_AIR_LOW = 0.2;
    public static final double UNUSUAL_AIR_HIGH = 10.0;

    private FuelCheck() {}

    /** The values the simulation cannot run with, or an empty list. */
    public static List<String> problems(FuelSpec fuel) {
        // Reports come in field order, each naming its key; an empty list means every checked
        // value passed.
        List<String> out = new ArrayList<>();
        above(out, "energy_per_mb", fuel.energyPerMb(), "it is the energy a mB releases, and an engine cannot run on none");
        above(out, "autoignition_temperature", fuel.autoignitionTemp(), "it is a charge temperature, ambient = 1");
        above(out, "air_per_mb", fuel.airPerMb(), "the injectors are sized by dividing by it");
        notBelow(out, "cold_sensitivity", fuel.coldSensitivity());
        notBelow(out, "charge_cooling", fuel.chargeCooling());
        notBelow(out, "soot_factor", fuel.sootFactor());
        above(out, "preignition_temperature", fuel.preignitionTemp(), "it is a charge temperature, ambient = 1");
        notBelow(out, "sulfur", fuel.sulfur());
        notBelow(out, "heat_factor", fuel.heatFactor());
        above(out, "flammability", fuel.flammability(), "a spill's lighting and burn-off speed are divided by it");
        return out;
    }

    /** Worth looking at, not impossible. */
    public static List<String> unusual(FuelSpec fuel) {
        List<String> out = new ArrayList<>();
        // Only positive values are judged here; zero, negative and NaN values are left to
        // problems().
        if (fuel.energyPerMb() > 0
                && (fuel.energyPerMb() < UNUSUAL_ENERGY_LOW || fuel.energyPerMb() > UNUSUAL_ENERGY_HIGH)) {
            out.add("energy_per_mb " + fuel.energyPerMb() + " is far from the shipped fuels (22 to 40)");
        }
        if (fuel.airPerMb() > 0
                && (fuel.airPerMb() < UNUSUAL_AIR_LOW || fuel.airPerMb() > UNUSUAL_AIR_HIGH)) {
            out.add("air_per_mb " + fuel.airPerMb() + " is far from the shipped fuels (1.0 to 1.7)");
        }
        return out;
    }

    private static void above(List<String> out, String key, double value, String why) {
        // !(value > 0) is also true for NaN, which fails every comparison; positive infinity
        // passes the comparison, so it is rejected separately.
        if (!(value > 0) || Double.isInfinite(value)) {
            out.add(key + " must be a number above 0, not " + value + " (" + why + ")");
        }
    }

    private static void notBelow(List<String> out, String key, double value) {
        // As above, but zero passes, and so does -0.0, since -0.0 >= 0 is true.
        if (!(value >= 0) || Double.isInfinite(value)) {
            out.add(key + " must be a number that is not below 0, not " + value);
        }
    }
}
