/*
 * Holds global simulation settings as static volatile fields that other code reads directly, so a
 * write on one thread is seen by later reads on others. Numeric multipliers start at 1.0, and
 * blend turns such a strength into a scaled effect. reset puts every field back to its declared
 * starting value.
 */
package com.ixtano.engine.sim;

/**
 * Global simulation tuning.
 */
public final class Tuning {
    public static volatile double precisionBonus = 1.0;

    public static volatile double boostStrength = 1.0;

    public static volatile double rotaryPower = 1.0;

    public static volatile double fuelConsumption = 1.0;

    /**
     * Multiplies the torsional loss in Torsion.scaled.
     */
    public static volatile double torsionalFlex = 1.0;

    public static volatile double coolingBonus = 1.0;

    public static volatile double overheatPenalty = 1.0;

    /**
     * Scales the burn-heat term in Thermal.heatIn.
     */
    public static volatile double heatPerFuel = 1.0;

    public static volatile double heatRecovery = 1.0;

    public static volatile double revResponse = 1.0;

    public static volatile boolean forcedInduction = true;

    public static volatile boolean sparkFouling = true;
    public static volatile boolean oilDilution = true;
    public static volatile boolean oilAgeing = true;

    /**
     * When false, Thermal's cold, cool and overheat all return 0, which leaves drag and
     * chargeFactor at 1 and hotness at 0.
     */
    public static volatile boolean engineTemperature = true;
    public static volatile boolean batteryCold = true;
    public static volatile boolean crankingDraw = true;
    public static volatile boolean pilotInjection = true;
    public static volatile boolean rotaryEngines = true;
    public static volatile boolean heatRecoveryEnabled = true;
    public static volatile boolean altitudeThinning = true;
    public static volatile boolean sableAirPressure = true;
    public static volatile boolean biomeIntakeAir = false;
    public static volatile boolean fuelFire = true;
    public static volatile boolean fuelFireByVolatility = true;
    public static volatile boolean meterAllHeads = false;
    public static volatile boolean wearMode = false;
    public static volatile double wearRate = 1.0;
    public static volatile double altitudeStart = 128.0;
    public static volatile double altitudeScale = 1200.0;
    public static volatile double altitudeFloor = 0.25;

    private Tuning() {
    }

    public static double blend(double base, double strength) {
        // Scales how far base sits from 1. Example: blend(1.4, 0.5) = 1.2; strength 0 gives 1, and
        // strength 1 returns base unchanged.
        return 1.0 + (base - 1.0) * strength;
    }

    /**
     * Each field is written separately, so a concurrent reader may see a mix of old and new
     * values. Any field added to the class must also be listed here, or it keeps its current
     * setting.
     */
    public static void reset() {
        precisionBonus = 1.0;
        boostStrength = 1.0;
        rotaryPower = 1.0;
        fuelConsumption = 1.0;
        heatRecovery = 1.0;
        coolingBonus = 1.0;
        overheatPenalty = 1.0;
        heatPerFuel = 1.0;
        torsionalFlex = 1.0;
        revResponse = 1.0;
        forcedInduction = true;
        sparkFouling = true;
        oilDilution = true;
        oilAgeing = true;
        engineTemperature = true;
        batteryCold = true;
        crankingDraw = true;
        pilotInjection = true;
        rotaryEngines = true;
        heatRecoveryEnabled = true;
        altitudeThinning = true;
        sableAirPressure = true;
        biomeIntakeAir = false;
        fuelFire = true;
        fuelFireByVolatility = true;
        meterAllHeads = false;
        wearMode = false;
        wearRate = 1.0;
        altitudeStart = 128;
        altitudeScale = 1200;
        altitudeFloor = 0.25;
    }
}
