package com.ixtano.engine;

import com.ixtano.engine.sim.Camshaft;
import com.ixtano.engine.sim.CylinderModel;
import com.ixtano.engine.sim.EngineSimulation;
import com.ixtano.engine.sim.Supercharger;
import com.ixtano.engine.sim.Turbocharger;

import java.util.List;

/**
 * The values a rating is captured for, banded coarsely enough that small drift does not change
 * the key: when any of them moves a band, the captured rating no longer describes the engine.
 */
final class RatingKey {

    private RatingKey() {}

    /** The full key: the build together with its current state — oil, heat, air, wear and power. */
    static void add(List<Object> key, EngineSimulation sim) {
        // Oil and the engine's heat state.
        key.add(step(sim.lubrication().effective(), 5));
        key.add(step(sim.lubrication().condition(), 8));
        key.add(step(sim.thermal().cold(), 4));
        key.add(step(sim.thermal().cool(), 4));
        key.add(step(sim.thermal().hotness(), 8));
        // The air the engine breathes.
        key.add(step(sim.ambientDensity(), 20));
        key.add(step(sim.airTemperature(), 20));
        for (CylinderModel model : sim.cylinders()) {
            key.add(model.fuelSupply.fuel());
            key.add(model.pilotSupply.fuel());
            key.add(step(model.metering, 20));
            key.add(step(model.intakeFactor, 20));
            key.add(step(model.exhaustFactor, 20));
            // At 1000 per unit, a change of 0.001 already moves a band.
            key.add(step(model.intakeLowSpeedLoss, 1000));
            key.add(step(model.exhaustLowSpeedLoss, 1000));
            key.add(step(model.fuelTrim, 20));
            key.add(step(model.airMatch, 20));
            // In the full key a part counts only when it is both installed and powered.
            key.add(model.ignition.installed() && model.ignition.powered());
            key.add(model.assist.installed() && model.assist.powered());
            key.add(model.coil.installed() && model.coil.powered());
            key.add(step(model.wear.seal(), 20));
            key.add(step(model.wear.drag(), 10));
            key.add(step(model.wear.misfire(), 20));
            // A cylinder whose cam has locked its phase runs differently from one that has not.
            Camshaft phase = model.camshaft();
            key.add(phase != null && phase.isPhaseLocked());
        }
        for (Turbocharger turbo : sim.turbos()) {
            key.add(step(turbo.limit, 20));
            // Turbo output is part of the state, so it is keyed here but not in the build key.
            key.add(step(turbo.output, 20));
        }
        for (Supercharger blower : sim.superchargers()) {
            key.add(step(blower.limit, 20));
            key.add(step(blower.driveRatio, 4));
            key.add(blower.variableDrive);
        }
        // Only the number of intercoolers is keyed, not their state.
        key.add(sim.intercoolers().size());
        key.add(sim.direction());
    }

    /**
     * What a build is, with none of its state: parts are keyed as installed rather than powered, and
     * wear as new, so a fresh engine and a worn one of the same build share a key.
     */
    static void addBuild(List<Object> key, EngineSimulation sim) {
        for (CylinderModel model : sim.cylinders()) {
            key.add(model.fuelSupply.fuel());
            key.add(model.pilotSupply.fuel());
            key.add(step(model.metering, 20));
            key.add(step(model.intakeFactor, 20));
            key.add(step(model.exhaustFactor, 20));
            key.add(step(model.intakeLowSpeedLoss, 1000));
            key.add(step(model.exhaustLowSpeedLoss, 1000));
            key.add(step(model.fuelTrim, 20));
            key.add(step(model.airMatch, 20));
            key.add(model.ignition.installed());
            key.add(model.assist.installed());
            key.add(model.coil.installed());
            // Wear is keyed as new, in fine bands, so wearing an engine down never changes its
            // build key.
            key.add(step(model.wear.asNew().seal(), 1000));
            key.add(step(model.wear.asNew().viscous(), 1000));
            key.add(step(model.wear.asNew().mass(), 1000));
            Camshaft phase = model.camshaft();
            key.add(phase != null && phase.isPhaseLocked());
        }
        for (Turbocharger turbo : sim.turbos())
            key.add(step(turbo.limit, 20));
        for (Supercharger blower : sim.superchargers()) {
            key.add(step(blower.limit, 20));
            key.add(step(blower.driveRatio, 4));
            key.add(blower.variableDrive);
        }
        key.add(sim.intercoolers().size());
        key.add(sim.direction());
    }

    private static int step(double value, int perUnit) {
        // Math.round takes halves upward: 2.5 keys as 3 and -2.5 keys as -2.
        return (int) Math.round(value * perUnit);
    }
}
