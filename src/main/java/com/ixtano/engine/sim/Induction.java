/*
 * Turns an engine's boost stages into per-breather intake conditions. tick first advances the
 * turbos, after setting each one's wastegate input, then the superchargers and nitrous supplies.
 * It then gathers every breather that any part touches into one identity set and feeds each one
 * once. Nitrous apply runs last, after every breather holds this tick's values. Breathers are
 * matched by identity throughout, never by equals.
 */
package com.ixtano.engine.sim;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * The intake path of one engine: ambient air, the boost stages, intercoolers and nitrous. Each tick
 * it runs the stages, then writes every breather's intake pressure and temperature and its exhaust
 * pressure afresh, so nothing compounds from one tick to the next.
 */
final class Induction {
    /** Ambient air density, 1 at sea level. */
    double density = 1;
    /** Ambient air temperature as a ratio. */
    double airTemperature = 1;
    final List<Turbocharger> turbos = new ArrayList<>();
    final List<Supercharger> superchargers = new ArrayList<>();
    final List<Intercooler> intercoolers = new ArrayList<>();
    final List<Nitrous> nitrous = new ArrayList<>();
    /** Breathers that are ordinary sources too, kept out of plain source feeding. */
    final Set<Breather> attached = Collections.newSetFromMap(new IdentityHashMap<>());
    /** The air fed to sources that are not cylinders. */
    double sourcePressure = 1;
    double sourceTemperature = 1;

    void tick(double crankRpm, List<CylinderModel> cylinders, double chargeFactor) {
        for (Turbocharger turbo : turbos) {
            // The wastegate reads the manifold pressure, which the other stages on its intake raise.
            turbo.alongside = turbo.compressor().isEmpty() ? 1.0 : density * others(turbo.compressor().get(0), turbo);
            turbo.tick(EngineSimulation.TICK);
        }
        for (Supercharger blower : superchargers) {
            // A crank-driven blower turns at the crank speed's magnitude times its drive ratio, so
            // a reversed crank still spins it forwards; other blowers keep their rpm.
            if (blower.followsCrank()) blower.rpm = Math.abs(crankRpm) * blower.driveRatio;
            blower.tick(EngineSimulation.TICK);
        }
        for (Nitrous supply : nitrous) supply.tick(EngineSimulation.TICK);

        // An identity set, so a breather that several parts list, or that is also a cylinder, is
        // fed only once.
        Set<Breather> breathers = Collections.newSetFromMap(new IdentityHashMap<>());
        breathers.addAll(cylinders);
        for (Turbocharger turbo : turbos) {
            breathers.addAll(turbo.compressor());
            breathers.addAll(turbo.turbine());
        }
        for (Supercharger blower : superchargers) breathers.addAll(blower.compressor());
        for (Intercooler cooler : intercoolers) breathers.addAll(cooler.charge());
        for (Nitrous supply : nitrous) breathers.addAll(supply.charge());
        breathers.addAll(attached);
        for (Breather breather : breathers) feed(breather, chargeFactor);

        // Runs only after the feed loop, once every breather has its pressure and temperature for
        // this tick.
        for (Nitrous supply : nitrous) supply.apply();
    }

    /** Plain air for the sources that are not cylinders. */
    void airForSources(List<CylinderModel> cylinders, double chargeFactor) {
        sourcePressure = density;
        sourceTemperature = airTemperature * chargeFactor;
    }

    private void feed(Breather breather, double chargeFactor) {
        // Without forced induction the breather gets ambient density, ambient temperature scaled
        // by chargeFactor, and an exhaust pressure of 1.
        double start = airTemperature * chargeFactor;
        double pressure = density;
        double temperature = start;
        double exhaust = 1;
        if (Tuning.forcedInduction) {
            // The stage ratio is capped at 1 + MAX_STACK_BOOST before density scales it. ratio is
            // given no stage to skip, so every stage on the intake counts.
            pressure = density * Math.min(1 + Turbocharger.MAX_STACK_BOOST, ratio(breather, null));
            // heating multiplies together the charge temperature factors of every stage on this
            // intake.
            temperature = start * heating(breather);
            for (Intercooler cooler : intercoolers) {
                if (!holds(cooler.charge(), breather)) continue;
                // Each cooler holding the breather removes HEAT_TAKEN times Balance.intercooling
                // of the rise above start, and PRESSURE_LOSS of the pressure above density.
                // Example: start 1 heated to 1.5 gives 1 + 0.5 × 0.4 = 1.2, and pressure 2 at
                // density 1 becomes 1 + 1 × 0.96 = 1.96. Two coolers compound.
                temperature = start + (temperature - start) * (1 - Intercooler.HEAT_TAKEN * Balance.intercooling);
                pressure = density + (pressure - density) * (1 - Intercooler.PRESSURE_LOSS);
            }
            for (Turbocharger turbo : turbos) {
                // Each turbo whose turbine takes this breather's exhaust adds its back pressure
                // above 1.
                if (holds(turbo.turbine(), breather)) exhaust += turbo.backPressure() - 1;
            }
        }
        breather.setIntakePressure(pressure);
        breather.setIntakeTemperature(temperature);
        breather.setExhaustPressure(exhaust);
    }

    /** The pressure ratio of the stages this breather's intake passes, leaving one stage out. */
    private double ratio(Breather breather, Object skip) {
        // Series stages multiply; parallel stages are averaged, and that average then multiplies
        // the series product. Example: two series stages of boost 0.5 at boostStrength 1 give 1.5
        // × 1.5 = 2.25; the same two in parallel give 1.5.
        double series = 1;
        double parallel = 0;
        int parallels = 0;
        for (Turbocharger turbo : turbos) {
            // skip is compared by identity, so passing null leaves every stage in.
            if (turbo == skip || !holds(turbo.compressor(), breather)) continue;
            double stage = 1 + turbo.boost() * Tuning.boostStrength;
            if (turbo.parallelCompressor) {
                parallel += stage;
                parallels++;
            } else {
                series *= stage;
            }
        }
        for (Supercharger blower : superchargers) {
            if (blower == skip || !holds(blower.compressor(), breather)) continue;
            double stage = 1 + blower.boost() * Tuning.boostStrength;
            if (blower.parallel) {
                parallel += stage;
                parallels++;
            } else {
                series *= stage;
            }
        }
        // Stages side by side on one intake share the air, so they give their average.
        return parallels == 0 ? series : series * parallel / parallels;
    }

    /** The ratio of the stages other than this turbo, or 1 while forced induction is off. */
    private double others(Breather breather, Turbocharger turbo) {
        return Tuning.forcedInduction ? ratio(breather, turbo) : 1;
    }

    /** How much hotter the stages on this intake leave the charge. */
    private double heating(Breather breather) {
        // Starts at 1, so an intake with no stages leaves the charge temperature as it is.
        double heat = 1;
        for (Turbocharger turbo : turbos) {
            if (holds(turbo.compressor(), breather)) heat *= turbo.chargeTemperature();
        }
        for (Supercharger blower : superchargers) {
            if (holds(blower.compressor(), breather)) heat *= blower.chargeTemperature();
        }
        return heat;
    }

    /**
     * A linear identity search; two breathers that are equal but not the same object still count
     * apart.
     */
    private static boolean holds(List<Breather> breathers, Breather breather) {
        for (int i = 0, n = breathers.size(); i < n; i++) {
            if (breathers.get(i) == breather) return true;
        }
        return false;
    }
}
