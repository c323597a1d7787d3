/*
 * Tracks one engine's relative temperature, where 0.7 reads as normal and 1.0 as hot, and turns it
 * into display values and penalty factors. Each update folds into one heat balance scaled by
 * cylinder count: heat input, a passive loss that grows with the square of temperature, coolant
 * drawn above the thermostat, and radiator shedding. Preheat and crank assist are set between
 * updates. The instance readers derive from the stored temperature and go neutral when
 * Tuning.engineTemperature is off, while the static helpers keep no state.
 */
package com.ixtano.engine.sim;

import java.util.Locale;

/**
 * Relative thermal model: 0.7 normal, 1.0 hot, 1.2 overheating, 1.45 critical.
 */
public final class Thermal {
    public static final double NORMAL = 0.7;
    public static final double HOT = 1.0;
    public static final double OVERHEATING = 1.2;
    public static final double CRITICAL = 1.45;
    public static final double MAX_HOT_BURN_LOSS = 0.18;
    public static final double MAX_HOT_PREIGNITION = 0.3;
    /**
     * Display scale is degrees = 20 + 100 × temperature, so NORMAL shows 90 and CRITICAL shows
     * 165.
     */
    private static final double AMBIENT_DEGREES = 20.0;
    private static final double DEGREES_PER_UNIT = 100.0;

    private static final double ABSOLUTE_ZERO_DEGREES = -273.15;

    public static final double COLD_BELOW = 0.30;
    public static final double MAX_COLD_FRICTION = 0.25;
    public static final double THERMOSTAT = 0.40;
    public static final double COOL_FULL = 0.45;
    public static final double COOL_NONE = 0.65;
    public static final double MAX_COOL_CHARGE = 0.03;

    static final double PASSIVE   = 5.102040816326531;
    static final double CAPACITY = 60.0;
    static final double COOLANT_CONDUCTANCE = 100.0;
    static final double COOLANT_PER_HEAT = 0.15;
    static final double HEAT_SHARE = 1.00;
    static final double BURN_SHARE = 0.0804;
    static final double FRICTION_HEAT = 0.35;
    static final double FRICTION_KNEE = 2.50;
    static final double FAST_FRICTION_HEAT = 0.10;
    static final double EXHAUST_HEAT = 0.65;
    static final double DRY_HEAT = 8.0;

    public static final double MAX_COLD_BURN_LOSS = 0.12;
    public static final double COOLING_FROM = 0.12;
    public static final double GLOW_FROM = 0.50;
    public static final double GLOW_SPAN = 0.35;
    public static final double WARMUP_ASSIST = 0.8;
    static final double FULL_LOAD_HEAT = 2.5;

    public enum Band {
        COLD,
        COOL,
        WARM,
        HOT,
        OVERHEATING,
        CRITICAL;

        public String langKey() {
            return "goggles.temperature." + name().toLowerCase(Locale.ROOT);
        }
    }

    /**
     * A value exactly on a boundary falls into the higher band. NaN compares false everywhere, so
     * it lands in CRITICAL.
     */
    public static Band band(double temperature) {
        if (temperature < COLD_BELOW) {
            return Band.COLD;
        }
        if (temperature < COOL_NONE) {
            return Band.COOL;
        }
        if (temperature < HOT) {
            return Band.WARM;
        }
        if (temperature < OVERHEATING) {
            return Band.HOT;
        }
        return temperature < CRITICAL ? Band.OVERHEATING : Band.CRITICAL;
    }

    /**
     * Relative temperature shown in degrees; non-finite values read as ambient.
     */
    public static int degrees(double temperature) {
        // Negative input is floored to zero, so anything below ambient reads 20. Example: 0.455
        // gives 65.5, which rounds to 66.
        return (int) Math.round(AMBIENT_DEGREES + DEGREES_PER_UNIT
                * (Double.isFinite(temperature) ? Math.max(0.0, temperature) : 0.0));
    }

    /**
     * Charge ratio against ambient in kelvin, shown in degrees.
     */
    public static int chargeDegrees(double charge) {
        // A ratio of 1 converts 293.15 K back to 20 degrees. NaN or infinity uses ratio 1, so it
        // also reads 20.
        double ratio = Double.isFinite(charge) ? Math.max(0.0, charge) : 1.0;
        return (int) Math.round(293.15 * ratio + ABSOLUTE_ZERO_DEGREES);
    }

    private static final double[] PREHEAT = {0.0, 0.4, 0.9, 1.6};

    public static double heatIn(double burnHeat, double otherExhaust, double frictionPower,
                                int cylinders) {
        // Friction heat splits at a knee of 2.5 per cylinder. Example: two cylinders and
        // frictionPower 7 give 5 × 0.35 + 2 × 0.10 = 1.95.
        double knee = FRICTION_KNEE * Math.max(1, cylinders);
        return burnHeat * BURN_SHARE * Tuning.heatPerFuel
                + otherExhaust * EXHAUST_HEAT
                + Math.min(frictionPower, knee) * FRICTION_HEAT
                + Math.max(0.0, frictionPower - knee) * FAST_FRICTION_HEAT;
    }

    /**
     * Heat multiplier as the oil film runs thin: up to 1 + DRY_HEAT with no film.
     */
    public static double dryHeat(double film) {
        if (!Double.isFinite(film)) {
            return 1.0;
        }
        // Film at or above 0.15 leaves the factor at 1. Film 0.075 gives 5, and zero or negative
        // film gives 9.
        return 1.0 + DRY_HEAT * Math.clamp(1.0 - film / 0.15,
                0.0, 1.0);
    }

    public double overheat() {
        // Ramps from 0 at OVERHEATING to 1 at CRITICAL, so 1.325 gives 0.5.
        return Tuning.engineTemperature
                ? Math.clamp((temperature - OVERHEATING) / (CRITICAL - OVERHEATING), 0.0, 1.0)
                : 0.0;
    }

    private Radiator.Supply radiators = Radiator.NONE;

    public void setRadiators(Radiator.Supply radiators) {
        this.radiators = radiators;
    }

    /**
     * Radiator cooling, capped at {@code most} and scaled evenly across the radiators.
     */
    private double radiate(double most, double dt) {
        // The first pass sums each radiator's demand. The second pass reports each radiator's
        // share through ran, so every radiator is cut by the same fraction. Example: demand 10
        // against a cap of 4 gives scale 0.4 and returns 4.
        int count = radiators.count();
        if (count == 0) {
            return 0.0;
        }
        double wanted = 0.0;
        for (int i = 0; i < count; i++) {
            wanted += Radiator.shed(temperature, radiators.quality(i), radiators.airflow(i));
        }
        // A negative cap counts as zero. With no demand the scale is 0, yet ran is still called
        // for each radiator with zero shed.
        double scale = wanted <= 0.0 ? 0.0 : Math.min(1.0, Math.max(0.0, most) / wanted);
        for (int i = 0; i < count; i++) {
            double quality = radiators.quality(i);
            double shed = Radiator.shed(temperature, quality, radiators.airflow(i)) * scale;
            radiators.ran(i, shed, Radiator.boiled(temperature, shed, quality, dt));
        }
        return wanted * scale;
    }

    public static double burnFactor(double cold, double sensitivity) {
        return Math.max(0.5, 1.0 - MAX_COLD_BURN_LOSS * cold * sensitivity);
    }

    public static boolean isCooling(double temperature, boolean turning) {
        return !turning && temperature >= COOLING_FROM;
    }

    public static double glow(double temperature) {
        return Math.clamp((temperature - GLOW_FROM) / GLOW_SPAN,
                0.0, 1.0);
    }

    public static double tickChance(double temperature) {
        if (temperature < COOLING_FROM) {
            return 0.0;
        }
        // Rises linearly from 0.004 at COOLING_FROM to 0.049 at 0.70, then holds.
        return 0.004 + 0.045 * Math.clamp((temperature - COOLING_FROM) / 0.58,
                0.0, 1.0);
    }

    private double crankAssist;

    public void setCrankAssist(double assist) {
        crankAssist = Math.clamp(assist, 0.0, 1.0);
    }

    public double crankAssist() {
        return crankAssist;
    }

    private double preheat;

    public void setPreheat(int level) {
        preheat = PREHEAT[Math.clamp(level, 0, PREHEAT.length - 1)];
    }

    public double preheat() {
        return preheat;
    }

    private double temperature;
    private double coolantRate;
    private double coolantQuality;

    public Thermal(double temperature) {
        this.temperature = Math.max(0.0, temperature);
    }

    public double temperature() {
        return temperature;
    }

    public void setTemperature(double temperature) {
        this.temperature = Math.max(0.0, temperature);
    }

    public double coolantRate() {
        return coolantRate;
    }

    public double coolantQuality() {
        return coolantQuality;
    }

    /**
     * Advances the heat balance by dt: heat in, passive loss, coolant, then radiators.
     */
    public void update(double exhaustHeat, int cylinders, double dt,
                       CoolantSupply coolant) {
        int n = Math.max(1, cylinders);
        // light is 1 with no exhaust heat and 0 at FULL_LOAD_HEAT per cylinder. A fully cold,
        // unloaded engine therefore gets its heat input raised by up to 1.8 times.
        double light = Math.clamp(1.0 - exhaustHeat / (FULL_LOAD_HEAT * n), 0.0, 1.0);
        double in = exhaustHeat * HEAT_SHARE * (1.0 + WARMUP_ASSIST * cold() * light)
                + preheat * n;
        double out = PASSIVE * n * temperature * temperature;
        // Cleared on every update, so these readings stay zero when the coolant branch is skipped.
        coolantRate = 0.0;
        coolantQuality = 0.0;
        double above = temperature - THERMOSTAT;
        double pan = 0.0;
        double quality = coolant.quality();
        if (above > 0 && quality > 0) {
            // Quality cancels out of wanted, so the coolant drawn depends only on the excess over
            // THERMOSTAT, while the heat removed scales with quality. A partial draw removes heat
            // in proportion to given / wanted.
            double carried = COOLANT_CONDUCTANCE * n * quality * above;
            double wanted = carried * COOLANT_PER_HEAT
                    / quality * dt * Balance.coolantUse;
            double given = wanted <= 0.0 ? 0.0 : coolant.draw(wanted);
            double share = wanted <= 0.0 ? 0.0 : Math.min(1.0, given / wanted);
            pan = carried * share;
            out += pan;
            coolantRate = given / dt;
            coolantQuality = share > 0.0 ? quality : 0.0;
        }
        // Caps radiators at the heat that would bring the temperature back to THERMOSTAT within
        // this step, less what coolant already removed. If coolant removed more than that, the cap
        // goes negative and radiate treats it as zero.
        out += radiate(Math.max(0.0, above) * CAPACITY * n / dt
                - pan, dt);
        temperature = Math.max(0.0, temperature + (in - out) * dt / (CAPACITY * n));
    }

    public double cold() {
        // Equals 1 at zero temperature and falls to 0 at COLD_BELOW, so 0.15 gives 0.5.
        return Tuning.engineTemperature
                ? Math.clamp((COLD_BELOW - temperature) / COLD_BELOW, 0.0, 1.0)
                : 0.0;
    }

    public double felt() {
        // Crank assist removes its share of the felt cold, so cold 0.5 with assist 0.4 gives 0.3.
        return cold() * (1.0 - crankAssist);
    }

    public double cool() {
        if (!Tuning.engineTemperature) {
            return 0.0;
        }
        // Product of two ramps: 0 below COLD_BELOW, rising to 1 at THERMOSTAT, holding through
        // COOL_FULL, then falling back to 0 at COOL_NONE.
        double cooled = Math.clamp((COOL_NONE - temperature) / (COOL_NONE - COOL_FULL),
                0.0, 1.0);
        double warmed = Math.clamp((temperature - COLD_BELOW) / (THERMOSTAT - COLD_BELOW),
                0.0, 1.0);
        return cooled * warmed;
    }

    public double drag() {
        return 1.0 + MAX_COLD_FRICTION * felt() * Balance.coldFriction;
    }

    public double hotness() {
        return overheat() * Tuning.overheatPenalty;
    }

    public double chargeFactor() {
        return 1.0 - MAX_COOL_CHARGE * cool() * Tuning.coolingBonus;
    }
}
