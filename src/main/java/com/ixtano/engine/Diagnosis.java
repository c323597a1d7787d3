package com.ixtano.engine;

import com.ixtano.engine.sim.CycleResult;
import com.ixtano.engine.topology.CylinderFault;

import java.util.Locale;
import java.util.Map;

/**
 * Health bands and cause names for the engine's displays. Every name here maps onto the
 * language file by prefix.
 */
public final class Diagnosis {

    /** Roughness at or above this reads a running engine as rough. */
    public static final double ROUGH_LOSS = 0.05;
    /** Below this oil level a running engine reads rough. */
    public static final double DRY_BELOW = 0.4;
    /** Below this oil level a running engine reads failing. */
    public static final double SEIZING_BELOW = 0.15;
    /** Coldness at or above this reads a running engine as rough. */
    public static final double COLD_ROUGH = 0.5;

    /**
     * The cause of a dead cylinder or of a struggling engine. {@code BUILD} names a cylinder the
     * build itself disables, kept apart from the running faults.
     */
    public enum Cause {
        /**
         * Declaration order is also the tie-break in assess: when two causes are counted equally
         * often, the one declared earlier is blamed.
         */
        NONE, BUILD, WATER, NO_AIR, NO_CAM, NO_FUEL, NO_SPARK, NO_PLUG,
        NO_EXHAUST, NO_IGNITION, TOO_LEAN, TOO_RICH, FOULED, DRY_OIL, UNEVEN, COLD;

        /** The Goggles tooltip key. */
        public String langKey() { return "goggles.cause." + name().toLowerCase(Locale.ROOT); }

        /** The display key for the cylinder status table. */
        public String displayKey() { return "display.engine.fault." + name().toLowerCase(Locale.ROOT); }
    }

    /** The whole-engine health band. */
    public enum Health {
        HEALTHY, ROUGH, FAILING;

        public String langKey() { return "goggles.health." + name().toLowerCase(Locale.ROOT); }
    }

    /** A whole-engine reading: the band, and what is wrong. */
    public record Report(Health health, Cause cause) {

        /**
         * One shared instance, returned whenever nothing is wrong.
         */
        public static final Report HEALTHY = new Report(Health.HEALTHY, Cause.NONE);
    }

    private Diagnosis() {}

    /**
     * Maps one cylinder's {@link CylinderFault} bits to a {@link Cause}, falling back to the
     * cylinder's last cycle result when no fault bit names one.
     */
    public static Cause ofCylinder(int faults, CycleResult result) {
        // The first matching check wins, so a cylinder with several faults reports the earliest:
        // build faults, then world faults, then missing parts. The cycle result is read only when
        // no bit matched.
        if (CylinderFault.disables(faults) || CylinderFault.ROTARY_DISABLED.in(faults))   return Cause.BUILD;
        if (CylinderFault.underwater(faults))                          return Cause.WATER;
        if (CylinderFault.intakeShut(faults))                          return Cause.NO_AIR;
        if (CylinderFault.NO_CAM.in(faults) || CylinderFault.BROKEN_CAM.in(faults))             return Cause.NO_CAM;
        if (CylinderFault.NO_INJECTOR.in(faults))   return Cause.NO_FUEL;
        if (CylinderFault.NO_BATTERY.in(faults))   return Cause.NO_SPARK;
        if (CylinderFault.NO_PLUG.in(faults))      return Cause.NO_PLUG;
        if (CylinderFault.exhaustShut(faults)) return Cause.NO_EXHAUST;
        // An exhaustive switch over the result, so a new result constant will not compile until it
        // is mapped here. Both FIRED and NONE mean nothing is wrong.
        return switch (result) {
            case NO_FUEL     -> Cause.NO_FUEL;
            case NO_AIR      -> Cause.NO_AIR;
            case NO_SPARK    -> Cause.NO_SPARK;
            case NO_IGNITION -> Cause.NO_IGNITION;
            case TOO_LEAN    -> Cause.TOO_LEAN;
            case TOO_RICH    -> Cause.TOO_RICH;
            case FOULED      -> Cause.FOULED;
            case FIRED, NONE -> Cause.NONE;
        };
    }

    /**
     * Folds the per-cylinder causes into one whole-engine reading. {@code working} is how many
     * cylinders can work at all and {@code firing} how many of them fire.
     */
    public static Report assess(boolean running, int working, int firing,
                                Map<Cause, Integer> causes, double roughness, double oil, double cold) {
        // The cause blamed is the most common one; ties go to the lower ordinal.
        Cause cause = Cause.NONE;
        // Starting at zero means a cause counted zero times never wins.
        int most = 0;
        for (Map.Entry<Cause, Integer> entry : causes.entrySet()) {
            if (entry.getKey() == Cause.NONE) {
                continue;
            }
            boolean outvotes = entry.getValue() > most;
            boolean earlier = entry.getValue() == most && entry.getKey().ordinal() < cause.ordinal();
            // A tie replaces the pick only once a cause has been chosen. {NO_FUEL: 2, WATER: 2}
            // blames WATER in either iteration order.
            if (outvotes || (earlier && most > 0)) {
                most = entry.getValue();
                cause = entry.getKey();
            }
        }

        // No working cylinder is a build fault whatever else is reported. This also guards the
        // division below.
        if (working == 0) {
            return new Report(Health.FAILING, Cause.BUILD);
        }
        // The share of working cylinders that do not fire.
        double idle = 1.0 - (double) firing / working;
        // Seizing oil outranks any cylinder cause.
        if (running && oil < SEIZING_BELOW) {
            return new Report(Health.FAILING, Cause.DRY_OIL);
        }
        if (cause != Cause.NONE) {
            // A stopped engine with a cause always fails. Four working and two firing gives idle
            // 0.5, which also fails.
            if (!running || idle >= 0.5) {
                return new Report(Health.FAILING, cause);
            }
            // A cause with every working cylinder firing falls through to the oil, roughness and
            // cold checks.
            if (idle > 0.0) {
                return new Report(Health.ROUGH, cause);
            }
        }
        // The rough checks run in order of priority: dry oil, then uneven, then cold.
        if (running && oil < DRY_BELOW) {
            return new Report(Health.ROUGH, Cause.DRY_OIL);
        }
        if (running && roughness >= ROUGH_LOSS) {
            return new Report(Health.ROUGH, Cause.UNEVEN);
        }
        if (running && cold >= COLD_ROUGH) {
            return new Report(Health.ROUGH, Cause.COLD);
        }
        return Report.HEALTHY;
    }
}
