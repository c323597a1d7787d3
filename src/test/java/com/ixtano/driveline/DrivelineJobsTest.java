/*
 * Builds machines by typing console lines into the shared game through Game.run, reading figures
 * from the replies with Game.number and searching the text Game.flat makes of them. engine() and
 * crankByMotor() return command lists rather than running them, so a test can edit a build before
 * running it, and must run the build before the cranking. Each test works at its own coordinates
 * so the builds do not touch. Later commands in a test depend on the state earlier ones left, such
 * as a redstone signal, a panel value or a swapped block.
 */
package com.ixtano.driveline;

import static com.ixtano.start.Game.flat;
import static com.ixtano.start.Game.number;
import static com.ixtano.start.Game.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The drivetrain, electrics and instruments jobs, each typed at the stand-in game's console as a player would. Each
 * test builds at its own x in this package's part of the shared level (z -16 to -1, y 60 to 120).
 */
class DrivelineJobsTest {

    /**
     * A one-cylinder engine with its crank on the x axis from (x, y, z) to (x + 2, y, z), timed, fuelled and oiled,
     * with a starter on the north of its first journal (its input at z - 2), the cam line on the south, and the
     * spark plug when {@code spark}. The output end is x - 1.
     */
    static String[] engine(int x, int y, int z, String fuel, boolean spark) {
        // The crank line runs along x, and the cylinder and its head are stacked above the middle
        // throw.
        List<String> l = new ArrayList<>(List.of(
                "place " + x + " " + y + " " + z + " create_engines:crankshaft axis=x",
                "place " + (x + 1) + " " + y + " " + z + " create_engines:crank_throw axis=x",
                "place " + (x + 2) + " " + y + " " + z + " create_engines:crankshaft axis=x",
                "place " + (x + 1) + " " + (y + 1) + " " + z + " create_engines:cylinder facing=up",
                "place " + (x + 1) + " " + (y + 2) + " " + z + " create_engines:cylinder_head facing=up"));
        // Parts go in from the north face. The rod and piston go into the cylinder at y + 1, and
        // the injector and plug into the head at y + 2.
        for (String part : spark ? List.of("connecting_rod", "piston", "fuel_injector", "spark_plug") : List.of("connecting_rod", "piston", "fuel_injector")) {
            l.add("hold create_engines:" + part);
            l.add("use " + (x + 1) + " " + (part.endsWith("rod") || part.equals("piston") ? y + 1 : y + 2) + " " + z + " north");
        }
        // The intake and exhaust sit either side of the head. The cogwheel at x + 3 meshes with
        // the large cogwheel one up and one south, which turns the cam line at y + 1, z + 1, with
        // its lobe over the throw. Both fluids are filled into the head from the east, and the
        // timing tool is used on the first crank block last, once everything it times is in place.
        l.addAll(List.of("hold empty",
                "place " + (x + 1) + " " + (y + 2) + " " + (z - 1) + " create_engines:air_intake facing=north",
                "place " + (x + 1) + " " + (y + 2) + " " + (z + 1) + " create_engines:exhaust_outlet facing=south",
                "place " + (x + 3) + " " + y + " " + z + " create:cogwheel axis=x",
                "place " + (x + 3) + " " + (y + 1) + " " + (z + 1) + " create:large_cogwheel axis=x",
                "place " + (x + 2) + " " + (y + 1) + " " + (z + 1) + " create_engines:camshaft axis=x",
                "place " + (x + 1) + " " + (y + 1) + " " + (z + 1) + " create_engines:cam_lobe axis=x",
                "place " + x + " " + (y + 1) + " " + (z + 1) + " create_engines:camshaft axis=x",
                "place " + x + " " + y + " " + (z - 1) + " create_engines:starter facing=south",
                "fill " + (x + 1) + " " + (y + 2) + " " + z + " create_engines:" + fuel + " 250 east",
                "fill " + (x + 1) + " " + (y + 2) + " " + z + " create_engines:engine_oil 250 east",
                "hold create_engines:timing_tool", "use " + x + " " + y + " " + z + " north", "hold empty"));
        return l.toArray(String[]::new);
    }

    /** Cranks the engine built by {@link #engine} through its starter from a creative motor, then lets it run. */
    static String[] crankByMotor(int x, int y, int z, int runTicks) {
        // The starter stands at z - 1, and the motor at z - 2 faces south into it.
        String starter = x + " " + y + " " + (z - 1);
        // The signal holds the starter engaged for 100 ticks while the motor turns at 64. Dropping
        // it to 0 lets the engine run on alone.
        return new String[] {"motor " + x + " " + y + " " + (z - 2) + " 64 facing=south", "redstone " + starter + " 15 west",
                "tick 100", "redstone " + starter + " 0 west", "tick " + runTicks};
    }

    @Test
    void transmissionGearsByPanelRedstoneAndReverse() {
        // A motor at 64 drives the transmission, and the shaft beyond it at x -28 is where the
        // output speed is read.
        run("motor -30 80 -10 64 facing=east", "place -29 80 -10 create_engines:transmission axis=x",
                "place -28 80 -10 create:shaft axis=x", "tick 5");
        assertEquals(0.0, number(run("block -28 80 -10"), "speed"), "neutral lets nothing through");
        run("panel -29 80 -10 1 1", "tick 5");
        // 64 / 12 is 5.33, shown as 5.3.
        assertEquals(5.3, number(run("block -28 80 -10"), "speed"), 0.05, "first gear: 12 turns in to one out");
        run("panel -29 80 -10 1 13", "tick 5");
        assertEquals(64.0, number(run("block -28 80 -10"), "speed"), 0.05, "thirteenth drives direct");
        run("panel -29 80 -10 1 14", "tick 5");
        // 64 / 3 is 21.33, and the sign turns negative.
        assertEquals(-21.3, number(run("block -28 80 -10"), "speed"), 0.05, "reverse: 3 to 1, backwards");
        assertTrue(flat(run("goggles -29 80 -10")).contains("Reverse: 3.0 turns"));
        run("panel -29 80 -10 1 0", "redstone -29 80 -10 5", "tick 5");
        // A redstone signal of 5 wins over the panel's 0. The signal is cleared afterwards so the
        // loop below gears by panel alone.
        assertEquals(12.2, number(run("block -28 80 -10"), "speed"), 0.05, "signal 5 picks fifth over the panel's neutral");
        assertEquals(List.of("[display] create_engines:transmission_gear: Gear 5"), run("display -29 80 -10"));
        run("redstone -29 80 -10 0");
        List<String> all = new ArrayList<>();
        // Values 1 to 14 pass through every gear, reverse included, 10 ticks each. The output is
        // kept only for the failure message.
        for (int gear = 1; gear <= 14; gear++) all.addAll(run("panel -29 80 -10 1 " + gear, "tick 10"));
        assertTrue(run("advancements").contains("[advancement] Gearhead (create_engines:driveline/every_gear)"), all.toString());
    }

    @Test
    void automaticTransmissionClimbsBehindALightlyLoadedEngine() {
        // The engine's output end at x -21 takes a shaft into the transmission, and a fan beyond
        // it gives the light load.
        run(engine(-20, 70, -4, "diesel", false));
        run("place -21 70 -4 create:shaft axis=x", "place -22 70 -4 create_engines:transmission axis=x",
                "place -23 70 -4 create:shaft axis=x", "place -24 70 -4 create:encased_fan facing=west");
        run(crankByMotor(-20, 70, -4, 20));
        // Panel value 15 selects auto, which reports gear 1 after 20 ticks.
        run("panel -22 70 -4 1 15", "tick 20");
        assertTrue(flat(run("goggles -22 70 -4")).contains("Auto, in gear 1:"));
        // 250 more ticks give the automatic time to climb past gear 5 before it is read.
        run("tick 250");
        String now = flat(run("goggles -22 70 -4"));
        Matcher gear = Pattern.compile("Auto, in gear ([0-9]+):").matcher(now);
        assertTrue(gear.find() && Integer.parseInt(gear.group(1)) > 5, "a light load lets it climb: " + now);
        assertTrue(run("advancements").contains("[advancement] Gear Up (create_engines:driveline/transmission)"));
    }

    @Test
    void differentialSplitsByLoadLocksOnRedstoneAndReadsItsSlip() {
        // The motor feeds the differential from the west. Its two sides come out north and south
        // along z, each ending in a fan as load.
        run("motor -40 80 -13 64 facing=east", "place -39 80 -13 create_engines:differential facing=west",
                "place -39 80 -14 create:shaft axis=z", "place -39 80 -12 create:shaft axis=z",
                "place -39 80 -11 create:encased_fan facing=south", "place -39 80 -15 create:encased_fan facing=north", "tick 40");
        assertEquals(64.0, number(run("block -39 80 -14"), "speed"), "even loads: both sides at the input speed");
        assertEquals("[comparator] 0 from create_engines:differential", run("comparator -39 80 -13").get(0));
        // Breaking the fan at z -15 unloads the side read at z -14.
        run("break -39 80 -15", "tick 40");
        assertEquals(128.0, number(run("block -39 80 -14"), "speed"), "the side that lost its load spins up to twice");
        assertEquals(2.0, number(run("block -39 80 -12"), "speed"), "the loaded side creeps");
        assertEquals("[comparator] 15 from create_engines:differential", run("comparator -39 80 -13").get(0));
        run("redstone -39 80 -13 9", "tick 20");
        assertEquals(64.0, number(run("block -39 80 -14"), "speed"), "locked by redstone");
        assertTrue(flat(run("goggles -39 80 -13")).contains("Locked by redstone"));
        // A panel value of 50 is the half lock: 96 lies halfway between the even 64 and the
        // unloaded 128.
        run("redstone -39 80 -13 0", "panel -39 80 -13 1 50", "tick 40");
        assertEquals(96.0, number(run("block -39 80 -14"), "speed"), "half locked: halfway to even");
        // The summing differential: two plain inputs on its sides, the mean on its output.
        run("place -36 80 -13 create_engines:summing_differential facing=up", "motor -37 80 -13 64 facing=east",
                "motor -35 80 -13 32 facing=west", "place -36 81 -13 create:shaft axis=y", "tick 30");
        // Two motors at 64 and 32 give the mean, (64 + 32) / 2 = 48.
        assertEquals(48.0, number(run("block -36 81 -13"), "speed"));
    }

    @Test
    void governorDynoFlywheelsRecorderAndComparators() {
        // Around the engine at x -50: the dyno under the first crank, the governor, the recorder
        // and the sump, with the radiator on top of the head.
        run(engine(-50, 70, -4, "diesel", false));
        run("place -51 70 -4 create:shaft axis=x", "place -52 70 -4 create:encased_fan facing=west",
                "place -50 69 -4 create_engines:dyno", "place -48 69 -4 create_engines:governor",
                "place -48 70 -5 create_engines:black_box", "place -48 70 -3 create_engines:sump facing=north",
                "place -50 72 -4 create_engines:radiator", "fill -48 70 -3 create_engines:engine_oil 600 east",
                "fill -50 72 -4 minecraft:water 500 west");
        run(crankByMotor(-50, 70, -4, 200));
        List<String> governor = run("goggles -48 69 -4");
        // The governor's reading must land within 4 of 80.
        assertEquals(80, number(governor, "Crank speed:"), 4, "holds its standard 80 RPM: " + governor);
        assertTrue(number(run("comparator -48 69 -4"), "[comparator]") < 15, "the rack is not wide open");
        String dyno = flat(run("goggles -50 69 -4"));
        assertTrue(dyno.contains("Peak power:") && dyno.contains("Powerband:"), dyno);
        assertTrue(number(run("comparator -50 69 -4"), "[comparator]") > 0, "the shift light rises with speed");
        // 600 of 1000 mB gives 9, which is 15 × 0.6. Below, 500 of 1000 gives 8 where 15 × 0.5 is
        // 7.5.
        assertEquals(9, number(run("comparator -48 70 -3"), "[comparator]"), "sump: 600 of 1000 mB oil");
        assertEquals(8, number(run("comparator -50 72 -4"), "[comparator]"), "radiator: 500 of 1000 mB coolant");
        assertTrue(run("display -48 70 -3").get(0).startsWith("[display] create_engines:sump_levels: Oil "));
        // The inertia with the plain shaft at x -51, before that shaft is swapped for each
        // flywheel in turn.
        double inertia = number(run("goggles -50 70 -4"), "Rotating inertia:");
        run("break -51 70 -4", "place -51 70 -4 create_engines:cast_flywheel axis=x", "tick 40");
        double cast = number(run("goggles -50 70 -4"), "Rotating inertia:");
        assertTrue(cast > inertia, inertia + " -> " + cast);
        run("break -51 70 -4", "place -51 70 -4 create_engines:dual_mass_flywheel axis=x", "tick 40");
        String dual = flat(run("goggles -50 70 -4"));
        assertTrue(dual.contains("Dual-mass:") && number(List.of(dual), "Rotating inertia:") > inertia, dual);
        assertTrue(flat(run("goggles -50 69 -4")).contains("Against the last run:"));
        // Redstone on the camshaft cuts the fuel: the engine stalls and the recorder says why.
        run("redstone -50 71 -3 15 west", "tick 800");
        assertTrue(flat(run("goggles -50 70 -4")).contains("Stalled"));
        assertTrue(flat(run("goggles -48 70 -5")).contains("coasting to stalled, no fuel was reaching it"));
    }

    @Test
    void sparkEngineStartsFromItsBatteryAndAnAlternatorChargesIt() {
        String[] build = engine(-20, 70, -13, "gasoline", true);
        // The same build with every plain starter swapped for the heavy starter.
        for (int i = 0; i < build.length; i++) build[i] = build[i].replace("create_engines:starter", "create_engines:heavy_starter");
        run(build);
        // The battery sits under the third crank block. The starter at z -14 is signalled with the
        // battery still empty.
        run("place -18 69 -13 create_engines:battery", "redstone -20 70 -14 15 west", "tick 40");
        assertTrue(flat(run("goggles -20 70 -14")).contains("Idle: needs a redstone signal"), "a flat battery turns nothing");
        // The energy command puts FE into the battery, or takes it out when negative, and prints
        // how much moved.
        assertTrue(run("energy -18 69 -13 30000").get(0).startsWith("put 30000 of 30000 FE"));
        run("tick 100");
        assertTrue(flat(run("goggles -20 70 -13")).contains("Firing cylinders: 1 of 1"));
        run("redstone -20 70 -14 0 west", "place -21 70 -13 create_engines:alternator axis=x",
                "hold create_engines:injector_assist", "use -19 72 -13 north", "hold empty", "tick 200");
        assertTrue(flat(run("goggles -21 70 -13")).contains("Charging batteries with"));
        assertTrue(flat(run("goggles -19 72 -13")).contains("Injector assist fitted"));
        assertEquals("[display] create_engines:battery_charge: 100%", run("display -18 69 -13").get(0));
        // After the alternator has charged it, the bank takes no outside charge but still gives
        // energy up.
        assertTrue(run("energy -18 69 -13 1000").get(0).startsWith("put 0 of 1000 FE"), "an alternator-fed bank takes no outside charge");
        assertTrue(run("energy -18 69 -13 -1000").get(0).startsWith("took 1000 of 1000 FE"));
        assertTrue(run("advancements").contains("[advancement] Keeping the Lights On (create_engines:driveline/alternator)"));
        // Without the alternator and with the bank drained, the plug gives no spark.
        run("break -21 70 -13", "energy -18 69 -13 -40000", "tick 60");
        // With the alternator gone and the bank drained, the plug in the head reports no spark.
        assertTrue(flat(run("goggles -19 71 -13")).contains("no spark from the plug"));
    }

    @Test
    void displayLinksReadRotorEnginesAndColumnPortsReadTheirTanks() {
        // A rotor engine between two crank blocks, with its parts fitted from the south, started
        // from a charged battery through a starter on the south side. It then runs 60 ticks on its
        // own before it is read.
        run("place -40 70 -8 create_engines:crankshaft axis=x", "place -39 70 -8 create_engines:rotor_housing axis=x",
                "place -38 70 -8 create_engines:crankshaft axis=x", "hold create_engines:rotor", "use -39 70 -8 south",
                "hold create_engines:fuel_injector", "use -39 70 -8 south", "hold create_engines:spark_plug",
                "use -39 70 -8 south", "hold empty", "place -39 70 -9 create_engines:air_intake facing=north",
                "place -39 71 -8 create_engines:exhaust_outlet facing=up", "place -40 69 -8 create_engines:battery",
                "place -40 70 -7 create_engines:starter facing=north", "fill -39 70 -8 create_engines:gasoline 250 south",
                "fill -39 70 -8 create_engines:engine_oil 250 south", "energy -40 69 -8 40000",
                "redstone -40 70 -7 15 east", "tick 100", "redstone -40 70 -7 0 east", "tick 60");
        List<String> shown = run("display -39 70 -8");
        // Eleven lines, the first of them the status line.
        assertEquals(11, shown.size(), shown.toString());
        assertTrue(shown.get(0).startsWith("[display] create_engines:engine_status: Running | "), shown.toString());
        assertTrue(number(shown, "create_engines:engine_speed:") > 0, shown.toString());
        // Reading at a crank block must give the same lines as reading at the housing.
        assertEquals(shown, run("display -40 70 -8"), "every crank block of the engine reads the same");
        // In Mode=1 the fifth line draws its value as a bar.
        assertTrue(run("display -40 70 -8 Mode=1").get(4).contains("█"), "a fill source drawn as a bar");
        // A column stacked on a magma block: reboiler at the bottom, one section, condenser on
        // top. Only the reboiler is filled.
        run("place -36 69 -8 minecraft:magma_block", "place -36 70 -8 create_engines:reboiler",
                "place -36 71 -8 create_engines:column_section", "place -36 72 -8 create_engines:condenser",
                "fill -36 70 -8 create_engines:plant_oil 500 east", "tick 5");
        // The reboiler holding 500 mB reads 8, and the empty condenser reads 0.
        assertEquals("[comparator] 8 from create_engines:reboiler", run("comparator -36 70 -8").get(0));
        assertEquals("[comparator] 0 from create_engines:condenser", run("comparator -36 72 -8").get(0));
    }
}
