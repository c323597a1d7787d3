/*
 * Drives a running game through console commands and checks how the engine mod meets each optional
 * integration, reading results back as console lines with a bracketed tag per mod. buildAndStart
 * builds and starts one diesel engine once, and every test shares that world. Tests that change
 * configs, sub-levels, worn items or placed blocks undo those changes in finally blocks, so later
 * tests still find the engine as built. The order annotations put all Order(1) tests before the
 * KubeJS check, which stalls the shared engine, and run the no-mods check last because it starts a
 * separate game.
 */
package com.ixtano.compatjobs;

import com.ixtano.compat.jade.EngineTooltip;
import com.ixtano.start.Starts;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static com.ixtano.start.Game.flat;
import static com.ixtano.start.Game.run;
import static org.junit.jupiter.api.Assertions.*;

/**
 * Each optional mod enters this one through its host stand-in (the test game counts them all present), read
 * back from the console. One diesel engine (crank line on x at z 50, intake north, exhaust outlet facing south) is built
 * and started for the class; the KubeJS job stalls it, so it runs last.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CompatJobsTest {
    /**
     * Console output of the build and start-up, kept only so its assertion can print it.
     */
    private static List<String> started;

    /** The diesel engine, built and timed with its motor behind the starter, from its crank at 0 64 50. */
    private static final List<String> ENGINE = List.of("place 0 64 50 create_engines:crankshaft axis=x", "place 1 64 50 create_engines:crank_throw axis=x",
            "place 2 64 50 create_engines:crankshaft axis=x", "place 1 65 50 create_engines:cylinder facing=up",
            "place 1 66 50 create_engines:cylinder_head facing=up", "hold create_engines:connecting_rod", "use 1 65 50 north",
            "hold create_engines:piston", "use 1 65 50 north", "hold create_engines:fuel_injector", "use 1 66 50 north",
            "place 1 66 49 create_engines:air_intake facing=north", "place 1 66 51 create_engines:exhaust_outlet facing=south",
            "place 3 64 50 create:cogwheel axis=x", "place 3 65 51 create:large_cogwheel axis=x",
            "place 2 65 51 create_engines:camshaft axis=x", "place 1 65 51 create_engines:cam_lobe axis=x",
            "place 0 65 51 create_engines:camshaft axis=x", "place 0 64 49 create_engines:starter facing=south",
            "place -1 64 50 create:shaft axis=x", "place -2 64 50 create:encased_fan facing=west",
            "fill 1 66 50 create_engines:diesel 1000 east", "fill 1 66 50 create_engines:engine_oil 1000 east",
            "hold create_engines:timing_tool", "use 0 64 50 north", "motor 0 64 48 64 facing=south");

    /** The lines with their positions (the x y z after place, use, fill, motor or redstone) moved by dx along x and dz along z. */
    private static List<String> moved(List<String> lines, int dx, int dz) {
        // Only the x and z words are shifted; y, directions, amounts and later numbers stay as
        // written. For example, moving by 10 and 40 turns "place 1 66 49 ..." into "place 11 66 89
        // ...".
        return lines.stream().map(line -> {
            String[] w = line.split(" ");
            // Lines such as hold and tick carry no position and pass through unchanged.
            if (!List.of("place", "use", "fill", "motor", "redstone").contains(w[0])) return line;
            w[1] = String.valueOf(dx + Integer.parseInt(w[1]));
            w[3] = String.valueOf(dz + Integer.parseInt(w[3]));
            return String.join(" ", w);
        }).toList();
    }

    @BeforeAll
    static void buildAndStart() {
        List<String> lines = new ArrayList<>(ENGINE);
        // Powers the starter for 60 ticks, cuts it, waits 20 more, then reads the crank with
        // goggles to confirm the engine runs on its own.
        lines.addAll(List.of("redstone 0 64 49 15", "tick 60", "redstone 0 64 49 0", "tick 20", "goggles 0 64 50",
                // A cylinder on no crankshaft, so in no engine, for the computer and Jade to find nothing on.
                "place 8 64 54 create_engines:cylinder facing=up"));
        // Every later test depends on this engine running, so the whole class fails here if
        // start-up did not reach "Engine Running".
        started = run(lines.toArray(String[]::new));
        assertTrue(flat(started).contains("Engine Running"), started.toString());
    }

    @Test
    @Order(1)
    void jeiFindsThePluginByItsAnnotationAndListsItsCategoriesRecipesAndCatalysts() {
        List<String> out = run("jei");
        // The refining page lists its three column blocks as catalysts, and the recipe lines give
        // each slot's position and contents.
        assertTrue(out.contains("[jei] create_engines:refining \"Refining Column\": 7 recipes; catalysts: "
                + "[create_engines:reboiler, create_engines:column_section, create_engines:condenser]"), out.toString());
        // The fuel and part pages only need at least one recipe each, so adding recipes does not
        // break the test.
        assertTrue(out.stream().anyMatch(l -> l.matches("\\[jei] create_engines:fuels \"Engine Fuels\": [1-9]\\d* recipes.*")), out.toString());
        assertTrue(out.stream().anyMatch(l -> l.matches("\\[jei] create_engines:parts \"Engine Parts\": [1-9]\\d* recipes.*")), out.toString());
        assertTrue(out.contains("[jei]   input @13,7 [1000 mB create_engines:plant_oil]; output @101,7 [1000 mB create_engines:diesel]; "
                + "input @57,29 [minecraft:coal]"), out.toString());
        assertTrue(out.contains("[jei]   input @67,4 [1000 mB create_engines:diesel]"), out.toString());
    }

    @Test
    @Order(1)
    void emiFindsItsEntrypointAndListsTheSamePagesWithWorkstations() {
        List<String> out = run("emi");
        assertTrue(out.contains("[emi] create_engines:refining \"Refining Column\": 7 recipes; workstations: "
                + "[[create_engines:reboiler], [create_engines:column_section], [create_engines:condenser]]"), out.toString());
        // Exactly three category lines are printed, the same pages JEI shows.
        assertEquals(3, out.stream().filter(l -> l.startsWith("[emi] create_engines:")).count(), out.toString());
        assertTrue(out.contains("[emi]   create_engines:refining/diesel: slot @12,6 [1000 mB create_engines:plant_oil]; "
                + "slot @100,6 [1000 mB create_engines:diesel]; slot @56,26 [minecraft:coal]"), out.toString());
    }

    @Test
    @Order(1)
    void jadeShowsTheRunningEngineOnEachEngineBlockAndNothingElsewhere() {
        // The crank, the cylinder and the head all count as part of the engine, and each shows the
        // same lines.
        for (String at : List.of("0 64 50", "1 65 50", "1 66 50")) {
            List<String> out = run("jade " + at);
            assertEquals("[jade] Engine: Running", out.get(0), at);
            assertTrue(out.get(1).matches("\\[jade] \\d+ RPM"), out.toString());
            assertTrue(out.contains("[jade] Engine health: Running rough"), out.toString());
        }
        // A cylinder off any crankshaft and a plain shaft are not in an engine, so they get no
        // lines.
        assertEquals(List.of("[jade] (no lines for create_engines:cylinder)"), run("jade 8 64 54"));
        assertEquals(List.of("[jade] (no lines for create:shaft)"), run("jade -1 64 50"));
    }

    /** The rule Jade's lines rest on: which of the written values get a line, and in what colour. */
    @Test
    @Order(1)
    void jadeLinesFollowTheWrittenEngineView() {
        // The status sets the first line; RPM is shown rounded by magnitude (-149.6 becomes 150)
        // and boost to one decimal (0.84 becomes 0.8).
        List<Component> lines = EngineTooltip.lines(view("running", -149.6f, 0.84f, "failing"));
        assertEquals(List.of("Engine: Running", "150 RPM", "Boost: 0.8", "Engine health: Failing"),
                lines.stream().map(Component::getString).toList());
        assertEquals("green", lines.get(0).getStyle().getColor().serialize());
        // Zero RPM, a NaN boost and healthy health each drop their line, leaving only the status.
        lines = EngineTooltip.lines(view("stalled", 0, Float.NaN, "healthy"));
        assertEquals(List.of("Engine: Stalled"), lines.stream().map(Component::getString).toList());
        assertEquals("gold", lines.get(0).getStyle().getColor().serialize());
        // An unknown status gives no lines at all, as do an empty tag and null.
        assertEquals(List.of(), EngineTooltip.lines(view("exploded", 100, 1, "rough")));
        assertEquals(List.of(), EngineTooltip.lines(new CompoundTag()));
        assertEquals(List.of(), EngineTooltip.lines(null));
    }

    /**
     * Nests the four values under EngineTooltip.KEY, the layout lines reads them from.
     */
    private static CompoundTag view(String status, float rpm, float boost, String health) {
        CompoundTag tag = new CompoundTag();
        tag.putString("Status", status);
        tag.putFloat("Rpm", rpm);
        tag.putFloat("Boost", boost);
        tag.putString("Health", health);
        CompoundTag data = new CompoundTag();
        data.put(EngineTooltip.KEY, tag);
        return data;
    }

    @Test
    @Order(1)
    void aComputerReadsTheEngineThroughThePeripheralAndNilWithoutOne() {
        // The lone cylinder at 8 64 54 has a peripheral but no engine, so its calls return nil;
        // the shaft at -1 64 50 has no peripheral at all.
        List<String> out = run("cc 0 64 50", "cc 1 66 50 getStatus", "cc 1 65 50 getCylinders", "cc 8 64 54",
                "cc 8 64 54 getRpm", "cc 0 64 50 explode", "cc -1 64 50");
        // The full getEngine table is matched loosely, since RPM and torque vary from run to run.
        assertTrue(out.get(0).matches("\\[cc] create_engines_engine\\.getEngine\\(\\) = \\{ status = \"running\", rpm = [0-9.]+, "
                + "availableTorque = .*, cylinders = 1, firing = 1, .*health = \"rough\", cause = \"uneven\" }"), out.get(0));
        assertEquals(List.of("[cc] create_engines_engine.getStatus() = \"running\"", "[cc] create_engines_engine.getCylinders() = 1",
                "[cc] create_engines_engine.getEngine() = nil", "[cc] create_engines_engine.getRpm() = nil",
                "[cc] error: no such method explode on create_engines_engine",
                "[cc] no peripheral at -1, 64, 50 (peripheral.wrap gives nil)"), out.subList(1, out.size()));
    }

    @Test
    @Order(1)
    void headphonesInTheCuriosHeadSlotCountAsWorn() {
        try {
            // The piston is tried last and is refused, so the headphones stay in the slot until
            // the finally block.
            List<String> out = run("curios head create_engines:headphones", "tick 1", "curios", "curios head create_engines:piston");
            assertEquals("[curios] head slot: create_engines:headphones", out.get(0));
            assertTrue(out.contains("[curios] worn: [create_engines:headphones (drawn by its renderer)]; headphones worn: yes (muffling on)"),
                    out.toString());
            assertEquals("[curios] create_engines:piston does not fit a head slot", out.get(out.size() - 1));
        } finally {
            // Emptying the slot and ticking once lets the worn state update before the check below
            // and before later tests.
            run("curios head empty", "tick 1");
        }
        assertTrue(run("curios").contains("[curios] worn: []; headphones worn: no (muffling off)"));
    }

    /** The pollution cap rule and the intake rule, through a running engine's outlet and intake. */
    @Test
    @Order(1)
    void theExhaustPollutesUpToTheAreaCapAndPollutedIntakeAirCostsPower() {
        try {
            // With both rate and cap at 10, two readings 60 ticks apart must agree, showing the
            // outlet stops adding once the area holds the cap.
            List<String> capped = run("config exhaust.pollutionRate 10", "config exhaust.pollutionAreaCap 10", "tick 120",
                    "pollution 1 66 54", "tick 60", "pollution 1 66 54");
            List<Long> readings = gas(capped);
            long held = readings.get(0), later = readings.get(1);
            // One outlet step can take the total past the cap, hence the bound from 10 up to 20.
            assertTrue(held >= 10 && held < 20, capped.toString());
            assertEquals(held, later, "held back at the cap: " + capped);
            // A cap of 0 lifts the limit, so the reading must grow past the capped value; 1 66 52
            // is the block just south of the outlet.
            List<String> free = run("config exhaust.pollutionAreaCap 0", "tick 120", "pollution 1 66 54", "block 1 66 52");
            assertTrue(gas(free).get(0) > later, free.toString());
            assertTrue(free.get(free.size() - 1).startsWith("[block] adpother:carbon[density="), free.toString());

            List<String> clean = run("config exhaust.pollutedIntake true", "tick 40", "goggles 0 64 50");
            // The gas blocks sit in front of the north-facing intake at 1 66 49, so its air is
            // polluted.
            List<String> dirty = run("place 1 66 48 adpother:carbon density=8", "place 0 66 48 adpother:carbon density=8",
                    "place 2 66 48 adpother:sulfur density=8", "place 1 67 48 adpother:sulfur density=8", "tick 40", "goggles 0 64 50");
            assertFalse(flat(clean).contains("Polluted intake air"), clean.toString());
            assertTrue(flat(dirty).matches(".*Polluted intake air: [1-9]\\d*% less air.*"), dirty.toString());
        } finally {
            // Restores the config values the other tests run with and removes the gas blocks
            // placed in front of the intake.
            run("config exhaust.pollutionRate 0.25", "config exhaust.pollutionAreaCap 0", "config exhaust.pollutedIntake false");
            for (String at : List.of("1 66 48", "0 66 48", "2 66 48", "1 67 48")) run("break " + at);
        }
    }

    /** Carbon and sulfur together, from each [pollution] line. */
    private static List<Long> gas(List<String> out) {
        // One sum per matching line, in output order, so index 0 is the first pollution reading.
        List<Long> sums = new ArrayList<>();
        for (String line : out) {
            var m = java.util.regex.Pattern.compile("\\[pollution] carbon (\\d+), sulfur (\\d+)").matcher(line);
            if (m.find()) sums.add(Long.parseLong(m.group(1)) + Long.parseLong(m.group(2)));
        }
        return sums;
    }

    @Test
    @Order(1)
    void aCylinderOnASableSubLevelIsWetByTheWorldWaterWhereItIsCarried() {
        try {
            // The first reading comes before any sub-level exists; the sub-level is then given the
            // offset 0 0 5, so its blocks sit 5 further along z in the world.
            List<String> out = run("sable 21 65 55", "sable 19 63 54 22 67 56 0 0 5", "place 22 65 60 minecraft:water",
                    "place 20 64 55 create_engines:crankshaft axis=x", "place 21 64 55 create_engines:crank_throw axis=x",
                    "place 21 65 55 create_engines:cylinder facing=up", "place 21 66 55 create_engines:cylinder_head facing=up",
                    "tick 20", "sable 21 65 55", "goggles 21 65 55");
            // Off any sub-level the cylinder maps to its own block, and no water is nearby.
            assertEquals("[sable] 21, 65, 55: in the world, world block 21, 65, 55, world y 65.5, wet in world: no", out.get(0));
            // Carried on the sub-level, the same block reads as world block 21 65 60, and there
            // the world water counts as wet.
            assertTrue(out.contains("[sable] 21, 65, 55: on a sub-level, world block 21, 65, 60, world y 65.5, wet in world: yes"), out.toString());
            assertTrue(flat(out).contains("Underwater: nothing burns in an engine that sits in water"), out.toString());
        } finally {
            // Removes the sub-levels so later tests see only the plain world.
            run("sable clear");
        }
    }

    /**
     * Two of these engines on Sable sub-levels, one at the ground and one carried 60 blocks up: both stay below height
     * 128, where the height rule gives full air, so only Sable's air pressure can rate the carried one lower.
     */
    @Test
    @Order(1)
    void anEngineCarriedHighOnASableSubLevelBreathesSablesThinnerAir() {
        // Both boxes cover one engine each; the second is given the offset 0 60 0, so its engine
        // is carried 60 blocks up.
        List<String> lines = new ArrayList<>(List.of("sable -3 62 87 4 68 92 0 0 0", "sable 7 62 87 14 68 92 0 60 0"));
        for (int x : new int[] {0, 10}) {
            // Shifting the engine by z 40 moves its starter from 0 64 49 to 0 64 89, where the
            // redstone lines below power it.
            lines.addAll(moved(ENGINE, x, 40));
            lines.add("place " + (x + 2) + " 63 90 create_engines:dyno");
        }
        // Both starters are powered for 60 ticks, then 200 more ticks let each dynamometer record
        // its peak power.
        lines.addAll(List.of("redstone 0 64 89 15", "redstone 10 64 89 15", "tick 60", "redstone 0 64 89 0", "redstone 10 64 89 0", "tick 200"));
        try {
            run(lines.toArray(String[]::new));
            double ground = peakHp(run("goggles 2 63 90")), carried = peakHp(run("goggles 12 63 90"));
            // At least a 5 percent drop is required, so normal run-to-run variation does not count
            // as the effect.
            assertTrue(carried < 0.95 * ground, "peak power " + ground + " hp at the ground, " + carried + " hp carried up");
        } finally {
            run("sable clear");
        }
    }

    /** The horsepower of the dynamometer's peak power line. */
    private static double peakHp(List<String> goggles) {
        // Takes the first hp number in parentheses after "Peak power:", with all the goggles lines
        // joined.
        var m = java.util.regex.Pattern.compile("Peak power: [^(]*\\(([0-9.]+) hp\\)").matcher(flat(goggles));
        assertTrue(m.find(), goggles.toString());
        return Double.parseDouble(m.group(1));
    }

    @Test
    @Order(1)
    void theAirFilterIsOnTheCreativeTabWithThePollutionMod() {
        // The air filter appears on the creative tab only with the pollution mod present; the
        // no-mods test checks that it is absent.
        assertTrue(flat(run("creative")).contains("air_filter"));
    }

    @Test
    @Order(2)
    void kubeScriptsHearTheEngineStartStallAndMilestonesAndTheBindingFindsIt() {
        List<String> out = run("kubejs 0 64 50");
        assertEquals("[kubejs] events: [IxtaNoEvents.stateChanged, IxtaNoEvents.milestone]; bindings: [IxtaNo]", out.get(0));
        // These events came from the start-up in buildAndStart and are replayed by the command.
        assertTrue(out.contains("[kubejs] IxtaNoEvents.stateChanged from=cranking pos=0,64,50 to=running stalled=false started=true"), out.toString());
        assertTrue(out.contains("[kubejs] IxtaNoEvents.milestone milestone=engine_running pos=0,64,50"), out.toString());
        assertTrue(out.get(out.size() - 1).startsWith("[kubejs] IxtaNo.engineAt(0, 64, 50) = EngineView[status=RUNNING"), out.toString());
        // Redstone on the camshaft cuts the fuel: the engine coasts, then stalls.
        List<String> stalled = new ArrayList<>(run("redstone 0 65 51 15 west"));
        // Polls up to ten times, 100 ticks each, stopping once a stall event appears; the coasting
        // stage can take some time.
        for (int i = 0; i < 10 && !flat(stalled).contains("to=stalled"); i++) stalled.addAll(run("tick 100", "kubejs"));
        assertTrue(stalled.contains("[kubejs] IxtaNoEvents.stateChanged from=running pos=0,64,50 to=coasting stalled=false started=false"), stalled.toString());
        assertTrue(stalled.contains("[kubejs] IxtaNoEvents.stateChanged from=coasting pos=0,64,50 to=stalled stalled=true started=false"), stalled.toString());
        List<String> none = run("kubejs 8 64 54");
        // The lone cylinder is in no engine, so the binding returns null.
        assertEquals("[kubejs] IxtaNo.engineAt(8, 64, 54) = null", none.get(none.size() - 1));
    }

    /** Without any of these mods the game still starts and plays; each line says its mod is absent. */
    @Test
    @Order(3)
    void theModRunsWithNoneOfThemPresent() throws IOException, InterruptedException {
        // A game started on its own names no optional mods (-Dhost.mods is not set).
        String out = String.join("\n", new Starts().start("place 0 64 0 create_engines:crankshaft axis=x", "tick 5", "jade 0 64 0",
                "cc 0 64 0", "jei", "kubejs", "creative"));
        // Runs from its own Starts game, so its output is unaffected by the shared engine and by
        // earlier configs.
        assertTrue(out.contains("placed create_engines:crankshaft[axis=x"), out);
        assertTrue(out.contains("[jade] Jade is not loaded"), out);
        assertTrue(out.contains("[cc] ComputerCraft is not loaded"), out);
        assertTrue(out.contains("[jei] JEI is not loaded") && out.contains("[kubejs] KubeJS is not loaded"), out);
        assertTrue(out.contains("[creative] ") && !out.contains("air_filter"), out);
        // Each integration must report its mod as absent and do nothing else, with no error line
        // anywhere.
        assertFalse(out.contains("[error]"), out);
    }
}
