/*
 * Drives EngineSimulation the way its controller does: a four-cylinder diesel engine is built from
 * specs on one camshaft, cranked for 20 ticks, then left to run against a load while its
 * lubrication is updated after every tick. Each case builds a fresh engine, so runs under
 * different loads, oil supplies or a turbo are compared as separate results. A separate case
 * sweeps an engine through the dynamometer, one measurement point per call.
 */
package com.ixtano.engine.sim;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** The engine core as the controller drives it: built from specs, cranked, loaded, oiled, boosted and rated. */
class EngineSimulationTest {
    /**
     * The speed cap passed to every tick, 256 rpm converted to angular speed.
     */
    static final double LIMIT = EngineSimulation.rpmToOmega(256);

    /**
     * A fuel source that grants every draw in full, so fuel never limits these runs.
     */
    static FuelSupply unlimited(FuelSpec fuel) {
        return new FuelSupply() {
            @Override public double draw(double mb) { return mb; }
            @Override public FuelSpec fuel() { return fuel; }
        };
    }

    /** A four-cylinder compression engine on one camshaft, fed diesel. */
    static EngineSimulation engine(List<CylinderModel> cylinders) {
        Camshaft cam = new Camshaft();
        // The firing angles 0, 180, 540 and 360 spread the cylinders across the cycle. Each
        // cylinder's last argument is half its angle: 0, 90, 270 and 180.
        for (double tdc : new double[]{0, 180, 540, 360}) {
            CylinderModel cylinder = new CylinderModel(CylinderSpec.build(false, false, false, false),
                    CamProfiles.basic(), tdc, cam, tdc / 2);
            cylinder.fuelSupply = unlimited(FuelSpec.DIESEL);
            cylinders.add(cylinder);
        }
        return new EngineSimulation(cylinders, 0.15 * 5 + 0.2 * 4, 0.01 * 9, 0);
    }

    /** Cranks at 40 rpm for a second, then runs on its own against the load, oiled as the controller oils it. */
    static void run(EngineSimulation sim, double load, int ticks, OilSupply oil) {
        for (int i = 0; i < 20 + ticks; i++) {
            // For the first 20 ticks the crank is driven at 40 rpm. After that the drive is 0, so
            // the engine only keeps turning if its cylinders fire.
            sim.tickCranked(load, LIMIT, i < 20 ? EngineSimulation.rpmToOmega(40) : 0, 1);
            // Lubrication is updated after each tick using that tick's revolutions, so the oil
            // film follows how far the engine actually turned.
            sim.lubrication().update(sim.revolutionsLastTick(), EngineSimulation.TICK, 9, oil);
        }
    }

    /**
     * An oil supply that hands over whatever amount is asked for.
     */
    static final OilSupply OIL = mb -> mb;

    @Test
    void crankedEngineCatchesAndHoldsALoad() {
        // Three separate engines: one with no load must outrun cranking speed, one with load 1
        // must settle slower but above 40 rpm, and one with load 8 must stall.
        EngineSimulation free = engine(new ArrayList<>());
        run(free, 0, 200, OIL);
        assertFalse(free.isStopped());
        assertTrue(free.rpm() > 60, "runs well past cranking speed: " + free.rpm());

        EngineSimulation loaded = engine(new ArrayList<>());
        run(loaded, 1, 200, OIL);
        assertFalse(loaded.isStopped());
        assertTrue(loaded.rpm() < free.rpm() && loaded.rpm() > 40, "holds the load slower: " + loaded.rpm());

        EngineSimulation overloaded = engine(new ArrayList<>());
        run(overloaded, 8, 200, OIL);
        assertTrue(overloaded.isStopped());
    }

    @Test
    void dynoGivesATorqueCurve() {
        EngineSimulation sim = engine(new ArrayList<>());
        Dynamometer.Measurement measurement = new Dynamometer.Measurement(sim, Dynamometer.DEFAULT_MAX_RPM);
        // The count starts at 1 because the advance call that finally returns true is itself a
        // call. The total is checked against pointCount.
        int calls = 1;
        while (!measurement.advance()) calls++;
        double[] curve = measurement.curve();
        assertEquals(Dynamometer.pointCount(Dynamometer.DEFAULT_MAX_RPM), calls, "one point per call");
        // Curve index 1 is the first measured speed, 32 rpm. The peak can never be lower than that
        // point.
        assertTrue(curve[1] > 0, "torque at 32 rpm: " + curve[1]);
        assertTrue(Dynamometer.peakTorque(curve, Dynamometer.DEFAULT_MAX_RPM) >= curve[1]);
    }

    @Test
    void oilStarvationThinsTheFilmAndSlowsTheEngine() {
        EngineSimulation oiled = engine(new ArrayList<>());
        run(oiled, 0, 200, OIL);
        // Friction is read from the well-oiled engine to serve as the baseline for the starved
        // one.
        double friction = oiled.frictionTorque();

        EngineSimulation starved = engine(new ArrayList<>());
        run(starved, 0, 200, OilSupply.NONE);
        assertTrue(starved.lubrication().film() < 0.99, "film wears off: " + starved.lubrication().film());
        assertTrue(starved.frictionTorque() > friction);

        EngineSimulation dry = engine(new ArrayList<>());
        // The film is set to zero before the run and no oil is supplied, so the engine runs dry
        // from its first revolution.
        dry.lubrication().setFilm(0);
        run(dry, 0, 200, OilSupply.NONE);
        assertTrue(dry.rpm() < 0.6 * oiled.rpm(), "a dry engine tops out near half speed: " + dry.rpm());
    }

    @Test
    void turboBuildsBoostThroughInduction() {
        List<CylinderModel> cylinders = new ArrayList<>();
        EngineSimulation sim = engine(cylinders);
        // The turbo is fed by and feeds the same four cylinders. Its limit is raised to the
        // maximum, so boost is held back only by the run itself.
        Turbocharger turbo = new Turbocharger(cylinders, cylinders, 1.0);
        turbo.limit = Turbocharger.MAX_LIMIT;
        sim.addTurbo(turbo);
        run(sim, 0.5, 400, OIL);
        assertTrue(turbo.boost() > 0.01, "spools: " + turbo.boost());
        for (CylinderModel cylinder : cylinders) {
            // Every cylinder reads 1 plus the boost at its intake and the turbo's back pressure at
            // its exhaust, matched within 1e-9.
            assertEquals(1 + turbo.boost(), cylinder.intakePressure(), 1e-9);
            assertEquals(turbo.backPressure(), cylinder.exhaustPressure(), 1e-9);
        }
    }
}
