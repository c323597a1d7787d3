package com.ixtano.engine.topology;

import java.util.Locale;

/** A fault of one cylinder, stored as a bit in a fault word. */
public enum CylinderFault {

    // Missing or misplaced parts that stop the cylinder.
    NOT_ON_THROW(true), NO_PISTON(true), NO_ROD(true), NO_HEAD(true),
    // Missing or blocked supply and valve parts.
    NO_INJECTOR(false), NO_CAM(false), NO_INTAKE(false), INTAKE_BLOCKED(false), NO_EXHAUST(false), EXHAUST_BLOCKED(false),
    NO_BATTERY(false),
    BROKEN_CAM(false),
    NO_ROTOR(true),
    NO_PLUG(false),
    ROTARY_DISABLED(true),
    // Water in the intake.
    INTAKE_FLOODED(false),
    // Water in the exhaust.
    EXHAUST_FLOODED(false),
    // Water over both.
    SUBMERGED(false),
    // Damage.
    BLOWN_GASKET(true), THROWN_ROD(true), BROKEN_HEAD(true), SEIZED(true),
    APEX_FAILED(true),
    WARPED_HEAD(false);

    /** True when this fault stops the cylinder from running. */
    public final boolean disablesCylinder;

    CylinderFault(boolean disablesCylinder) {
        this.disablesCylinder = disablesCylinder;
    }

    public int bit() {
        // The bit is the declaration order, so reordering or inserting constants changes the
        // meaning of every fault word already built. An int holds 32 bits, so at most 32 constants
        // fit; NO_PISTON, second in the list, is 1 << 1 = 2.
        return 1 << ordinal();
    }

    public boolean in(int faults) {
        return (faults & bit()) != 0;
    }

    /** The goggle tooltip language key for this fault. */
    public String langKey() {
        // For example, NO_PISTON gives "goggles.fault.no_piston".
        return "goggles.fault." + name().toLowerCase(Locale.ROOT);
    }

    // Readings of a fault word, so callers need not know which bit is which.

    public static boolean intakeShut(int faults) {
        return NO_INTAKE.in(faults) || INTAKE_BLOCKED.in(faults) || INTAKE_FLOODED.in(faults) || SUBMERGED.in(faults);
    }

    public static boolean exhaustShut(int faults) {
        // SUBMERGED shuts both the intake and the exhaust.
        return NO_EXHAUST.in(faults) || EXHAUST_BLOCKED.in(faults) || EXHAUST_FLOODED.in(faults) || SUBMERGED.in(faults);
    }

    /** Whether any water fault is set. */
    public static boolean underwater(int faults) {
        return INTAKE_FLOODED.in(faults) || EXHAUST_FLOODED.in(faults) || SUBMERGED.in(faults);
    }

    public static boolean disables(int faults) {
        // True as soon as any set bit belongs to a fault that disables the cylinder.
        for (CylinderFault f : values()) if (f.disablesCylinder && f.in(faults)) return true;
        return false;
    }

    /**
     * The drag factor this cylinder puts on the crank: none when it is not connected to it,
     * four times when seized, half without a piston, one otherwise.
     */
    public static double dragOnCrank(int faults) {
        // The disconnection checks come first, so a seized cylinder that is off its throw puts no
        // drag on the crank.
        if (NOT_ON_THROW.in(faults) || NO_ROD.in(faults) || NO_ROTOR.in(faults) || ROTARY_DISABLED.in(faults)) return 0.0;
        // Seizing outranks a missing piston, giving 4.0 rather than 0.5.
        if (SEIZED.in(faults)) return 4.0;
        return NO_PISTON.in(faults) ? 0.5 : 1.0;
    }

    /** The grip multiplier on the crank; forty times when {@link #APEX_FAILED} is set. */
    public static double gripOnCrank(int faults) {
        return APEX_FAILED.in(faults) ? 40.0 : 1.0;
    }
}
