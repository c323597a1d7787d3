/*
 * Builds small engines in the running game from console lines, scans them with EngineScanner, and
 * checks what the scan reports about intake and exhaust runs and turbos. It also drives an
 * EngineSimulation directly to check the wastegate, and calls the heat and throttle signal helpers
 * with fixed inputs. build always lays the same crank, cylinder and head before the caller's run
 * blocks, so every run starts from the head at z -24. scan reads the world as it stands, so a test
 * can place more blocks with a later Game.run and then rescan. Each world test uses its own x, so
 * the engines stand apart.
 */
package com.ixtano.air;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtano.content.airflow.PortKind;
import com.ixtano.engine.sim.CamProfiles;
import com.ixtano.engine.sim.Camshaft;
import com.ixtano.engine.sim.CylinderModel;
import com.ixtano.engine.sim.CylinderSpec;
import com.ixtano.engine.sim.EngineSimulation;
import com.ixtano.engine.sim.FuelSpec;
import com.ixtano.engine.sim.FuelSupply;
import com.ixtano.engine.sim.HeatRecovery;
import com.ixtano.engine.sim.IntakeAir;
import com.ixtano.engine.sim.PipeBore;
import com.ixtano.engine.sim.Throttle;
import com.ixtano.engine.sim.Turbocharger;
import com.ixtano.engine.topology.EngineLayout;
import com.ixtano.engine.topology.EngineScanner;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

/**
 * The rules the air jobs rest on: how port runs are traced (built in the shared game at y 100, this package's z
 * -32 to -17, and scanned as the engine scanner sees them), how a turbo's wastegate holds its boost, and the
 * sensor signals.
 */
class AirRulesTest {

    /** Crank, cylinder and head at x, y 100, z -24 (head at x + 1, y 102), then the run lines, then the scan. */
    static EngineLayout build(int x, String... run) {
        // List.of is fixed-size, so it is copied into an ArrayList before the caller's run lines
        // are appended after the base blocks.
        List<String> l = new ArrayList<>(List.of("place ~0 100 -24 create_engines:crankshaft axis=x",
                "place ~1 100 -24 create_engines:crank_throw axis=x", "place ~2 100 -24 create_engines:crankshaft axis=x",
                "place ~1 101 -24 create_engines:cylinder facing=up", "place ~1 102 -24 create_engines:cylinder_head facing=up"));
        l.addAll(List.of(run));
        // The lines go through AirJobsTest.at with this x before the game runs them, so the same
        // relative lines serve every test's engine.
        com.ixtano.start.Game.run(AirJobsTest.at(x, l.toArray(String[]::new)));
        return scan(x);
    }

    static EngineLayout scan(int x) {
        // The scan starts at the first crankshaft block, and it sees whatever is in the world at
        // that moment, including blocks placed after build.
        return EngineScanner.scan(Minecraft.getInstance().level, new BlockPos(x, 100, -24));
    }

    static EngineLayout.PortNetwork port(EngineLayout layout, PortKind kind) {
        // Takes the first network of the given kind; if there is none, orElseThrow throws
        // NoSuchElementException and the test fails here rather than on a null.
        return layout.ports().stream().filter(p -> p.kind() == kind).findFirst().orElseThrow();
    }

    @Test
    void portRunsAreTracedByKindOpeningAndBore() {
        // The intake run goes north from the head along x + 1: manifold at -25, filter at -26,
        // wide manifold at -27 and the north-facing intake at -28, which is why that intake is the
        // only outlet.
        int x = -56;
        EngineLayout layout = build(x, "place ~1 102 -25 create_engines:intake_manifold",
                "place ~1 102 -26 create_engines:air_filter axis=z", "place ~1 102 -27 create_engines:hi_flow_intake_manifold",
                "place ~1 102 -28 create_engines:air_intake facing=north", "place ~0 102 -25 create_engines:exhaust_manifold",
                "place ~1 103 -24 create_engines:hi_flow_exhaust_manifold", "place ~1 104 -24 create_engines:exhaust_outlet facing=up");
        EngineLayout.PortNetwork intake = port(layout, PortKind.INTAKE);
        EngineLayout.PortNetwork exhaust = port(layout, PortKind.EXHAUST);
        assertEquals(1, intake.openings());
        assertEquals(List.of(new BlockPos(x + 1, 102, -28)), intake.outlets());
        // The exhaust manifold at x sits right beside the intake manifold at x + 1, so this checks
        // that touching alone does not merge runs of different kinds.
        assertFalse(intake.pipes().contains(new BlockPos(x, 102, -25)), "an exhaust pipe never joins an intake run");
        assertEquals(IntakeAir.Filter.INLINE, intake.filtering());
        // The pipe against the opening is the mouth (wide here), the rest is body: a flared mouth.
        assertEquals(PipeBore.of(1, 1, 0, 1), intake.bore());
        assertEquals(PipeBore.of(0, 0, 1, 1), exhaust.bore(), "a wide pipe that is not against the opening is body");

        // A branch round the filter to a second intake bypasses it.
        com.ixtano.start.Game.run(AirJobsTest.at(x, "place ~2 102 -25 create_engines:air_intake facing=east"));
        layout = scan(x);
        assertEquals(IntakeAir.Filter.BYPASSED, port(layout, PortKind.INTAKE).filtering());
        assertEquals(2, port(layout, PortKind.INTAKE).openings());

        // Water at a mouth floods the opening; a block over it shuts it; neither counts as open.
        com.ixtano.start.Game.run(AirJobsTest.at(x, "place ~3 102 -25 minecraft:water", "place ~1 102 -29 minecraft:stone"));
        layout = scan(x);
        assertEquals(0, port(layout, PortKind.INTAKE).openings());
        assertEquals(1, port(layout, PortKind.INTAKE).flooded());
    }

    @Test
    void twinTurbosAreSeriesWhenTheAirMustPassBothAndParallelWhenItCanGoRound() {
        // Twelve blocks apart in x, like -56 above, so no build runs into another.
        int series = -44, parallel = -32;
        // From the intake at 104 -27, air reaches the head only through the turbo at 104 -26, the
        // manifold at 103 -26, the turbo at 103 -25 and the manifold at 102 -25, one after the
        // other. The exhaust manifolds and the outlet border the same two turbos.
        EngineLayout s = build(series, "place ~1 102 -25 create_engines:intake_manifold",
                "place ~1 103 -25 create_engines:turbocharger facing=north", "place ~1 103 -26 create_engines:intake_manifold",
                "place ~1 104 -26 create_engines:turbocharger facing=north", "place ~1 104 -27 create_engines:air_intake facing=north",
                "place ~1 103 -24 create_engines:exhaust_manifold", "place ~1 104 -25 create_engines:exhaust_manifold",
                "place ~1 105 -26 create_engines:exhaust_outlet facing=up");
        assertEquals(2, s.turbos().size());
        for (EngineLayout.Turbo turbo : s.turbos()) {
            // A non-negative intake and exhaust value on a turbo means the scan put it on both
            // runs.
            assertTrue(turbo.intake() >= 0 && turbo.exhaust() >= 0, "each sits on both runs: " + turbo);
            assertFalse(turbo.intakeParallel() || turbo.exhaustParallel(), "in series: " + turbo);
        }
        // The intake column at x + 1 splits at y 104 into branches at x and x + 2. Each branch
        // ends at its own turbo and outward-facing intake, and each turbo has its own outlet, so
        // either side feeds the head without the other.
        EngineLayout p = build(parallel, "place ~1 102 -25 create_engines:intake_manifold",
                "place ~1 103 -25 create_engines:intake_manifold", "place ~1 104 -25 create_engines:intake_manifold",
                "place ~0 104 -25 create_engines:intake_manifold", "place ~2 104 -25 create_engines:intake_manifold",
                "place ~1 103 -24 create_engines:exhaust_manifold", "place ~1 104 -24 create_engines:exhaust_manifold",
                "place ~0 104 -24 create_engines:turbocharger facing=west", "place ~2 104 -24 create_engines:turbocharger facing=east",
                "place ~0 105 -24 create_engines:exhaust_outlet facing=up", "place ~2 105 -24 create_engines:exhaust_outlet facing=up",
                "place ~-1 104 -24 create_engines:air_intake facing=west", "place ~3 104 -24 create_engines:air_intake facing=east");
        assertEquals(2, p.turbos().size());
        for (EngineLayout.Turbo turbo : p.turbos())
            assertTrue(turbo.intakeParallel() && turbo.exhaustParallel(), "side by side: " + turbo);
    }

    /** A four-cylinder diesel with a turbo on all of it, cranked for a second and run against a load. */
    static Turbocharger runTurbo(double limit, boolean dump) {
        List<CylinderModel> cylinders = new ArrayList<>();
        Camshaft cam = new Camshaft();
        // Four cylinders on one shared camshaft, with TDCs spaced 180 degrees apart from 0 to 540.
        for (double tdc : new double[] {0, 180, 540, 360}) {
            CylinderModel cylinder = new CylinderModel(CylinderSpec.build(false, false, false, false), CamProfiles.basic(), tdc, cam, tdc / 2);
            // The supply hands back exactly what is asked, so diesel never runs short and only the
            // turbo settings differ between runs.
            cylinder.fuelSupply = new FuelSupply() {
                @Override public double draw(double mb) { return mb; }
                @Override public FuelSpec fuel() { return FuelSpec.DIESEL; }
            };
            cylinders.add(cylinder);
        }
        EngineSimulation sim = new EngineSimulation(cylinders, 1.55, 0.09, 0);
        // The same cylinder list is passed for both of the turbo's sides, so it sits on all four
        // cylinders.
        Turbocharger turbo = new Turbocharger(cylinders, cylinders, 1.0);
        turbo.limit = limit;
        turbo.dump = dump;
        sim.addTurbo(turbo);
        // 420 ticks in all. The starter speed is 40 rpm for the first 20 ticks and 0 after, so the
        // engine must then run on its own. Oil is updated each tick with a supplier that returns
        // the full amount asked.
        for (int i = 0; i < 420; i++) {
            sim.tickCranked(0.5, EngineSimulation.rpmToOmega(256), i < 20 ? EngineSimulation.rpmToOmega(40) : 0, 1);
            sim.lubrication().update(sim.revolutionsLastTick(), EngineSimulation.TICK, 9, mb -> mb);
        }
        return turbo;
    }

    @Test
    void theWastegateHoldsBoostAtItsLimitAndRedstoneDumpsIt() {
        // Three separate engines run from the same start and differ only in limit and dump: no
        // effective limit, a low 0.1 limit, and the full limit with the dump on.
        Turbocharger free = runTurbo(Turbocharger.MAX_LIMIT, false);
        Turbocharger held = runTurbo(0.1, false);
        Turbocharger dumped = runTurbo(Turbocharger.MAX_LIMIT, true);
        assertTrue(free.boost() > 0.15 && free.wastegate() < 0.05, "spools freely: " + free.boost() + " " + free.wastegate());
        assertTrue(held.boost() < free.boost() - 0.1 && held.wastegate() > 0.3, "held towards the limit: " + held.boost() + " " + held.wastegate());
        // With the dump on, the wastegate must be fully open even though the limit is the maximum.
        assertEquals(1.0, dumped.wastegate(), 1e-9);
        assertTrue(dumped.boost() < held.boost(), "dumping vents the turbine: " + dumped.boost());
        // Holding boost by opening the wastegate also has to lower back pressure against the
        // free-spooling turbo.
        assertTrue(held.backPressure() < free.backPressure());
    }

    @Test
    void sensorAndThrottleSignals() {
        // The heat exchanger's output: nothing below smouldering heat, 1 from there, 15 at 40 HU/s and above.
        assertEquals(0, HeatRecovery.signal(1.4));
        assertEquals(1, HeatRecovery.signal(HeatRecovery.SMOULDERING));
        // Between the ends the signal steps up with heat: 7.3 gives 3.
        assertEquals(3, HeatRecovery.signal(7.3));
        assertEquals(15, HeatRecovery.signal(100));
        // A level once reached holds down to 85% of its threshold.
        assertEquals(HeatRecovery.KINDLE, HeatRecovery.level(5.2, HeatRecovery.KINDLE));
        assertEquals(HeatRecovery.SMOULDER, HeatRecovery.level(5.2, HeatRecovery.SMOULDER));
        // The throttle body opens in a straight line from its idle stop to wide open with the signal.
        assertEquals(0.2, Throttle.opening(0.2, 0), 1e-9);
        // A 0 to 15 signal worked linearly: 0.2 + (1 - 0.2) × 8 / 15 = 0.6267.
        assertEquals(0.627, Throttle.opening(0.2, 8), 1e-3);
        // The three-argument form also takes the wide-open position, here 1.5, which is reached at
        // signal 15.
        assertEquals(1.5, Throttle.opening(0.2, 1.5, 15), 1e-9);
        assertEquals(0.3, Throttle.inSeries(List.of(0.9, 0.3, 1.2)), 1e-9, "the most closed body governs");
    }
}
