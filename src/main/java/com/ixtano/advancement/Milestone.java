/*
 * Lists the moments of building and running an engine that Achievements.award reports through the
 * event trigger for an engine's latest operator. id() derives each identifier from the constant's
 * name, so TWELVE_CYLINDERS gives twelve_cylinders, and renaming a constant changes its
 * identifier. The constants carry no data of their own.
 */
package com.ixtano.advancement;

import java.util.Locale;

/**
 * A moment on the road to running an engine, reported through
 * {@link EventTrigger}.
 */
public enum Milestone {

    CRANKING,
    ENGINE_RUNNING,

    FOUR_CYLINDERS,
    EIGHT_CYLINDERS,
    TWELVE_CYLINDERS,

    HIGH_REVS,
    REDLINE,
    HEAVY_DUTY,
    STEAM_HERD,
    STEAM_TITAN,

    SPARK_ENGINE,
    SMOKE_SIGNALS,
    STALLED,
    OVERLOADED,
    CHARGED_BATTERY,

    PUSHROD_CAM,
    VALLEY_CAM,
    EVEN_FIRING,

    DIALED_IN,

    FOULED_PLUG,
    THINNED_OIL,

    BOOST,
    BIG_BOOST,
    BLOW_OFF,
    SUPERCHARGED,
    COMPOUND_BOOST,
    TWIN_TURBO,
    TWINCHARGED,
    COOLED_CHARGE,

    VARIABLE_DRIVE,

    SHIFTED,
    REVERSE,
    EVERY_GEAR,
    AUTO_SHIFTED,

    MAF_TRIM,
    MAF_ENRICH,

    STEAM_BEATER,
    PRECISION_ENGINE,

    TOOL_TIMED,
    GOVERNED,

    SIXTEEN_CYLINDERS,
    COUPLED_CRANKS,
    CAMSHAFT_TIMED,
    PIPED_ENGINE,
    THROTTLED,
    DIESEL_BURNED,
    GASOLINE_BURNED,
    SUMP_OILING,
    SUMP_METERED,

    ENGINE_DISPLAYED,
    STAMPEDE,
    MAF_READING,

    PRECISION_BORE,
    PRECISION_HEAD,
    PRECISION_PISTON,
    PRECISION_INJECTOR,
    ALTERNATOR_CHARGING,
    GOVERNOR_ACTIVE,
    GOVERNOR_COMMANDED,
    ENERGY_GENERATED,
    TOOL_USED,
    FUEL_TUNED,
    BANK_BUILT,
    CAMS_LAID,
    DYNO_RUN,
    STALL_RECORDED,

    VEE_ENGINE,
    FLAT_ENGINE,

    FLYWHEEL_SMOOTH,

    VARIABLE_VANES,
    ANTI_LAG,
    ROTOR_HOUSING_TURNED,

    ROTARY_ENGINE,
    ROTARY_REVS,
    TWIN_ROTORS,

    ETHANOL_BURNED,
    ETHANOL_BOOSTED,
    HEAT_RECOVERED,
    SUPERHEAT_RECOVERED,
    COMBINED_CYCLE,

    MUFFLED,
    CLAD,
    ENCASED,
    OIL_EXCHANGED,
    OIL_FILTERED,
    OIL_KEPT_FRESH,
    WARMED_UP,
    PREHEATED,
    HARD_START,
    COOLANT_USED,
    COOL_RUNNING,
    DUAL_FUEL,
    WASTE_OIL_BURNED,

    STIFF_CRANK,

    FLOODED,

    COLD_START;

    /** The lower-case identifier of this milestone. */
    public String id() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }

}
