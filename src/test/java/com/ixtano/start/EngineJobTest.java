/*
 * Builds one working diesel engine and two faulty ones in the shared game session and checks what
 * the goggles, block and dyno readings say at each stage. The build runs once in buildAndStart,
 * and each stage's printed output is kept in a static field, so most tests read those lists
 * instead of repeating the steps. All runs go to one world, so commands a test issues itself (the
 * fuel cut, the starter at x 14, the extra build at z -51) change the world the other tests see.
 * The stored lists are not affected by those later commands.
 */
package com.ixtano.start;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.ixtano.start.Game.flat;
import static com.ixtano.start.Game.number;
import static com.ixtano.start.Game.run;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Job 3 of the start, and the rules it rests on: one diesel engine built as the Ponder texts describe (crank line on
 * x at z -58, cam line beside it geared at half speed, a starter turned by a creative motor, a shaft, fan and dyno as
 * the load), built and started once for the class; two faulty builds beside it.
 */
class EngineJobTest {
    /**
     * Output of each stage in build order; each list holds only what its own run call printed.
     */
    private static List<String> bare, assembled, timed, idle, cranking, running, loaded, unloaded;

    @BeforeAll
    static void buildAndStart() {
        // A crank line with a bare cylinder and head and nothing fitted, so the cylinder must
        // report no piston and no rod.
        bare = run("place 0 64 -58 create_engines:crankshaft axis=x", "place 1 64 -58 create_engines:crank_throw axis=x",
                "place 2 64 -58 create_engines:crankshaft axis=x", "place 1 65 -58 create_engines:cylinder facing=up",
                "place 1 66 -58 create_engines:cylinder_head facing=up", "tick 20", "goggles 1 65 -58");
        // Fits rod, piston and injector by use, then adds intake, exhaust, the cam line geared off
        // the crank, the starter, a shaft and fan as load and the dyno, and fills diesel and oil.
        // Not yet timed or cranked, it must still read stalled.
        assembled = run("hold create_engines:connecting_rod", "use 1 65 -58 north", "hold create_engines:piston",
                "use 1 65 -58 north", "hold create_engines:fuel_injector", "use 1 66 -58 north",
                "place 1 66 -59 create_engines:air_intake facing=north", "place 1 66 -57 create_engines:exhaust_outlet facing=south",
                "place 3 64 -58 create:cogwheel axis=x", "place 3 65 -57 create:large_cogwheel axis=x",
                "place 2 65 -57 create_engines:camshaft axis=x", "place 1 65 -57 create_engines:cam_lobe axis=x",
                "place 0 65 -57 create_engines:camshaft axis=x", "place 0 64 -59 create_engines:starter facing=south",
                "place -1 64 -58 create:shaft axis=x", "place -2 64 -58 create:encased_fan facing=west",
                "place -1 63 -58 create_engines:dyno", "fill 1 66 -58 create_engines:diesel 1000 east",
                "fill 1 66 -58 create_engines:engine_oil 1000 east", "tick 40", "goggles 0 64 -58", "goggles 1 65 -58");
        // The timing tool is used on the crankshaft and the valve timing is read on the cylinder
        // afterwards.
        timed = run("hold create_engines:timing_tool", "use 0 64 -58 north", "tick 20", "goggles 1 65 -58");
        // A creative motor at 64 rpm faces the starter, but with no redstone the crank must not
        // turn.
        idle = run("motor 0 64 -60 64 facing=south", "tick 20", "goggles 0 64 -58", "block 2 64 -58");
        // A full signal on the starter cranks for 60 ticks.
        cranking = run("redstone 0 64 -59 15", "tick 60", "goggles 0 64 -59", "goggles 0 64 -58");
        // With the signal off the engine must keep running for 80 ticks; the readings cover the
        // far journal, shaft, fan, camshaft and dyno, which the speed checks pick out by their
        // printed coordinates.
        running = run("redstone 0 64 -59 0", "tick 80", "goggles 0 64 -58", "goggles 1 65 -58", "block 2 64 -58",
                "block -1 64 -58", "block -2 64 -58", "block 0 65 -57", "goggles -1 63 -58");
        // A pump is added on the crank's far end and then broken, 40 ticks each, for the load
        // readings.
        loaded = run("place 4 64 -58 create:mechanical_pump facing=north", "tick 40", "goggles 0 64 -58");
        unloaded = run("break 4 64 -58", "tick 40", "goggles 0 64 -58");
        // Faulty builds: a cylinder on a plain journal; a whole cylinder whose air intake is walled in and whose
        // camshaft a plain shaft splits.
        run("place 10 64 -58 create_engines:crankshaft axis=x", "place 11 64 -58 create_engines:crankshaft axis=x",
                "place 10 65 -58 create_engines:cylinder facing=up", "place 10 66 -58 create_engines:cylinder_head facing=up",
                "place 14 64 -58 create_engines:crankshaft axis=x", "place 15 64 -58 create_engines:crank_throw axis=x",
                "place 16 64 -58 create_engines:crankshaft axis=x", "place 15 65 -58 create_engines:cylinder facing=up",
                "place 15 66 -58 create_engines:cylinder_head facing=up", "hold create_engines:connecting_rod",
                "use 15 65 -58 north", "hold create_engines:piston", "use 15 65 -58 north", "hold create_engines:fuel_injector",
                "use 15 66 -58 north", "place 15 66 -59 create_engines:air_intake facing=north", "place 15 66 -60 minecraft:stone",
                "place 15 66 -57 create_engines:exhaust_outlet facing=south", "place 17 65 -57 create_engines:camshaft axis=x",
                "place 16 65 -57 create:shaft axis=x", "place 15 65 -57 create_engines:cam_lobe axis=x",
                "place 14 65 -57 create_engines:camshaft axis=x", "fill 15 66 -58 create_engines:diesel 1000 east",
                "fill 15 66 -58 create_engines:engine_oil 1000 east", "tick 20");
    }

    @Test
    void anEngineBuiltAsThePonderSaysCranksCatchesRunsTurnsTheNetworkAndStallsOnAFuelCut() {
        // flat joins the wrapped goggle lines, so a heading and its status read as one phrase.
        assertTrue(flat(bare).contains("Cylinder No piston installed No connecting rod installed"), bare.toString());
        assertTrue(flat(assembled).contains("Engine Stalled"), assembled.toString());
        assertTrue(flat(assembled).contains("Firing cylinders: 0 of 1"), assembled.toString());
        assertTrue(flat(timed).contains("Valve timing: on time"), timed.toString());
        assertTrue(flat(cranking).contains("Starter Cranking the engine"), cranking.toString());
        assertTrue(flat(cranking).contains("Engine Cranking"), cranking.toString());
        String run = flat(running);
        assertTrue(run.contains("Engine Running") && run.contains("Firing cylinders: 1 of 1") && run.contains("Cylinder Firing"), run);
        // The crank's speed reaches the shaft and the fan beyond it; the camshaft turns at half speed.
        double crank = number(running, "2, 64, -58, speed");
        assertTrue(crank > 40, run);
        // Shaft and fan sit straight on the crank line, so they must match its speed within 0.01.
        assertEquals(crank, number(running, "-1, 64, -58, speed"), 0.01);
        assertEquals(crank, number(running, "-2, 64, -58, speed"), 0.01);
        // The camshaft must turn at half the crank's speed with the opposite sign: a crank at 60
        // rpm must give about -30, within 1 rpm.
        assertEquals(-crank / 2, number(running, "0, 65, -57, speed"), 1.0);
        assertTrue(run.contains("Dynamometer Torque") && run.contains("Peak torque:") && run.contains("Peak power:"), run);

        // Redstone on the camshaft from its west side cuts the fuel; after 100 ticks nothing fires
        // and the engine coasts.
        List<String> cut = run("redstone 0 65 -57 15 west", "tick 100", "goggles 0 64 -58", "goggles 1 65 -58");
        assertTrue(flat(cut).contains("Coasting: nothing is firing"), cut.toString());
        assertTrue(flat(cut).contains("Fuel cut: redstone on the camshaft"), cut.toString());
        List<String> after = cut;
        // Coasting down has no fixed length, so the crank is read every 100 ticks, at most 12 more
        // times, until it reports stalled.
        for (int i = 0; i < 12 && !flat(after).contains("Engine Stalled"); i++) after = run("tick 100", "goggles 0 64 -58");
        assertTrue(flat(after).contains("Engine Stalled"), after.toString());
        // Once stalled, the shaft on the crank line must stand at 0.
        assertEquals(0, number(run("block -1 64 -58"), "speed"), 0.01);

        // A separate line at z -51 with only a journal, a throw, a cylinder and a head and nothing
        // fitted, so every missing part must be named.
        List<String> missing = run("place 0 64 -51 create_engines:crankshaft axis=x", "place 1 64 -51 create_engines:crank_throw axis=x",
                "place 1 65 -51 create_engines:cylinder facing=up", "place 1 66 -51 create_engines:cylinder_head facing=up",
                "tick 20", "goggles 0 64 -51", "goggles 1 65 -51");
        String told = flat(missing);
        // Each phrase is checked alone, so a failure names the one that is missing.
        for (String part : List.of("A cylinder is missing a part", "No piston installed", "No connecting rod installed",
                "Head has no fuel injector", "No cam lobe touching the head or the cylinder", "Head has no intake", "Head has no exhaust"))
            assertTrue(told.contains(part), part + " in " + told);
    }

    @Test
    void topologyAssemblesTheEngineFromEitherEndAndNamesEachFault() {
        // The build at x 10 has a cylinder over a plain crankshaft, so the crank finds no cylinder
        // and the cylinder finds no throw.
        String journal = flat(run("goggles 10 64 -58", "goggles 10 65 -58"));
        assertTrue(journal.contains("No cylinders attached") && journal.contains("Cylinder Not mounted on a crank throw"), journal);
        // The build at x 14 has every part fitted, but stone walls in its intake and a plain shaft
        // sits in its cam line; both faults must be named and no fitted part reported missing.
        String blocked = flat(run("goggles 14 64 -58", "goggles 15 65 -58"));
        assertTrue(blocked.contains("Firing cylinders: 0 of 1") && blocked.contains("Air cannot get in"), blocked);
        assertTrue(blocked.contains("Intake has no open air intake"), blocked);
        assertTrue(blocked.contains("A plain Shaft splits the camshaft"), blocked);
        assertFalse(blocked.contains("No piston installed"), blocked);
        // The far journal of the working engine reads the same engine as the near one.
        assertTrue(flat(run("goggles 2 64 -58")).contains("Rotating inertia: 0.6"));
    }

    @Test
    void aStarterCranksOnlyOnASignalAndAnEngineThatDoesNotFireCoastsDownWhenItLetsGo() {
        // idle was read with the motor turning and no signal on the starter.
        assertTrue(flat(idle).contains("Engine Stalled"), idle.toString());
        assertEquals(0, number(idle, "speed"), 0.01, "a turning input without a signal does not crank");

        // The blocked build at x 14 gets its own motor and starter; with its intake walled in it
        // can be cranked, but nothing fires.
        List<String> cranked = run("motor 14 64 -60 64 facing=south", "place 14 64 -59 create_engines:starter facing=south",
                "redstone 14 64 -59 15", "tick 40", "goggles 14 64 -58", "block 16 64 -58");
        assertTrue(flat(cranked).contains("Engine Cranking") && flat(cranked).contains("Firing cylinders: 0 of 1"), cranked.toString());
        // A speed above 30 shows the starter is turning the crank.
        assertTrue(number(cranked, "speed") > 30, cranked.toString());
        // Let go, it coasts down: nothing fires (the stall to a standstill is the fuel cut's, above).
        List<String> released = run("redstone 14 64 -59 0", "tick 100", "goggles 14 64 -58", "block 16 64 -58");
        assertTrue(flat(released).contains("Coasting: nothing is firing"), released.toString());
        // 100 more ticks must leave it slower still, so it keeps losing speed once the starter
        // lets go.
        assertTrue(number(run("tick 100", "block 16 64 -58"), "speed") < number(released, "speed"), released.toString());
    }

    @Test
    void theEngineCarriesTheStressOfItsNetworkAsLoad() {
        // Uses only the stored stage outputs, so the fuel cut in another test cannot change these
        // figures.
        double alone = number(running, "Load:");
        assertEquals(2, alone, 0.3, "the fan's stress per rpm");
        // With the pump on the crank's far end the load must rise by more than 3 over the fan
        // alone.
        assertTrue(number(loaded, "Load:") > alone + 3, "a pump on the crank's far end adds its stress: " + loaded);
        assertEquals(alone, number(unloaded, "Load:"), 0.3, "and taking it off takes it away: " + unloaded);
    }
}
