package com.ixtano.engine;

import com.ixtano.engine.sim.CycleResult;
import com.ixtano.engine.sim.CycleStats;
import com.ixtano.engine.sim.CylinderModel;
import com.ixtano.engine.sim.Tuning;

import java.util.Locale;

/**
 * What would let an engine's injectors deliver more fuel, read from the last
 * cycle of a {@link CylinderModel}.
 */
public enum InjectorHint {
    /** Nothing to suggest. */
    NONE,

    /** Either precision injectors or an assist would help. */
    PRECISION_OR_ASSIST,

    /**
     * Only the assist would help: precision is fitted or would not help.
     */
    ASSIST,
    /**
     * Only precision would help, because the assist is already fitted.
     */
    PRECISION,

    /** The assist is installed but fired no shots in the last cycle. */
    ASSIST_CHARGE,

    /** Both are installed; there is nothing left to add. */
    FULL,

    /** A plain engine running lean with the rack open and metering at its top. */
    METERING_TOP;

    /** Capped fraction below which nothing is suggested. */
    static final double CAPPED = 0.05;

    private static final double AT_TOP = 1e-6;
    /**
     * rack × fuelTrim at or above this counts as fully open.
     */
    private static final double OPEN = 0.99;

    /**
     * The hint for a cylinder's last cycle. A cycle that neither fired nor ran
     * too lean gives none.
     */
    public static InjectorHint of(CylinderModel cylinder) {
        // A null cylinder gives no hint.
        if (cylinder == null) return NONE;
        CycleStats last = cylinder.lastCycle();
        // Only a fired or TOO_LEAN cycle gives a hint.
        if (!last.result.fired() && last.result != CycleResult.TOO_LEAN) return NONE;
        boolean assistFitted = cylinder.assist.installed();
        // An engine counts as metered by air when airMatch > 0, and precision counts as fitted
        // when injectorFlow > 1. The trim passed is rack × fuelTrim, so rack 1 with trim 0.99 is
        // open.
        return of(cylinder.airMatch > 0, last.injectorCapped, last.equivalence,
                cylinder.metering, cylinder.rack * cylinder.fuelTrim, cylinder.spec.injectorFlow() > 1,
                Tuning.precisionBonus > 0, assistFitted, assistFitted && last.assistedShots == 0 && last.deadAssists > 0);
    }

    /**
     * Decides the hint from the values of a cycle.
     */
    static InjectorHint of(boolean maf, double cycleCapped, double equivalence,
                           double metering, double fuelTrim, boolean precisionInstalled,
                           boolean precisionHelps, boolean assistInstalled, boolean assistFlat) {
        return maf ? mafEngine(cycleCapped, assistInstalled, precisionInstalled, precisionHelps, assistFlat)
                : plainEngine(equivalence, metering, fuelTrim);
    }

    private static InjectorHint mafEngine(double cycleCapped, boolean assistInstalled,
                                         boolean precisionInstalled, boolean precisionHelps, boolean assistFlat) {
        // Below 5% capped, nothing is suggested, even for an assist that fired nothing.
        if (cycleCapped < CAPPED) return NONE;
        /* An assist that fired nothing comes before any other suggestion. */
        if (assistFlat) return ASSIST_CHARGE;
        boolean wantsPrecision = !precisionInstalled && precisionHelps;
        // Precision is suggested alongside the assist only while neither is fitted.
        if (wantsPrecision && !assistInstalled) return PRECISION_OR_ASSIST;
        if (wantsPrecision) return PRECISION;
        if (!assistInstalled) return ASSIST;
        return FULL;
    }

    private static InjectorHint plainEngine(double equivalence, double metering, double fuelTrim) {
        /* Lean with the rack fully open and metering at its top. */
        return equivalence > 0 && equivalence < 0.8 && fuelTrim >= OPEN && metering >= 1.999999
                ? METERING_TOP : NONE;
    }

    /**
     * The key is built from the constant's name, so renaming a constant changes its key.
     */
    public String key() { return "goggles.injector_limit." + name().toLowerCase(Locale.ROOT); }
}
