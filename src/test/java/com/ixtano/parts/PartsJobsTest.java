/*
 * Plays the parts, casing and tool jobs through `Game.run` console commands and checks the tagged
 * lines it prints back: action bar, inventory, tooltip, block-state and goggles text. `flat` joins
 * those lines so phrases can be matched across them. All tests share one world and one player, so
 * each builds at its own x and z and empties the hands and hotbar when it is done. The wear test
 * puts the wear config back in a `finally` block. `bank` writes the command lines for a crank with
 * throws, cylinders, heads and fitted parts; callers run them, often after appending more lines,
 * and `PartRulesTest` uses it too.
 */
package com.ixtano.parts;

import static com.ixtano.start.Game.flat;
import static com.ixtano.start.Game.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The parts, crank throw, wear, casing, tool and rain cap jobs, typed at the stand-in game's console as a player
 * would. Each test builds at its own x in this package's part of the shared level (z -48 to -33, y 60 to 120).
 */
class PartsJobsTest {

    /** Every number printed right after the label, in order. */
    static List<Double> numbers(List<String> out, String label) {
        List<Double> found = new ArrayList<>();
        // The number is unsigned, with an optional fraction and an optional space after the label.
        // "flap open 0°" yields 0.0, and a leading minus is never captured.
        Matcher m = Pattern.compile(Pattern.quote(label) + " ?([0-9]+(\\.[0-9]+)?)").matcher(flat(out));
        while (m.find()) found.add(Double.parseDouble(m.group(1)));
        // A missing label fails at once instead of returning an empty list that a later check
        // might accept.
        assertFalse(found.isEmpty(), "no \"" + label + "\" in " + out);
        return found;
    }

    /** Survival, both hands and the hotbar empty. */
    @BeforeAll
    static void survival() {
        // This clears the off hand. The main hand and hotbar are handled by `clearHotbar`.
        run("gamemode survival", "hold off empty");
        clearHotbar();
    }

    static void clearHotbar() {
        // The loop counts down to slot 0, so slot 0 is left selected when it ends.
        for (int slot = 8; slot >= 0; slot--) run("select " + slot, "hold empty");
    }

    /** Picks the hotbar slot that holds the item (one of it), as the inventory lists it. */
    static void select(String item) {
        // Only a stack of exactly one of the item matches. If none is found the test fails with an
        // `AssertionError`.
        String line = run("inventory").stream().filter(l -> l.endsWith(": 1 " + item)).findFirst().orElseThrow(() -> new AssertionError("no " + item));
        // A main-hand line means the item is already held, so only slot lines are selected. For
        // "[inventory] slot 3: 1 ..." the replace leaves "3".
        if (line.startsWith("[inventory] slot ")) run("select " + line.replaceAll("\\D+([0-9]+):.*", "$1"));
    }

    /** The wear settings back as the world has them. */
    static void restore() {
        // Puts back wear mode off and every rate at 1, the values the other tests expect.
        run("config wear.wearMode false", "config wear.wearRate 1", "config wear.pistonWear 1", "config wear.seizeRate 1");
    }

    /** A crank from (x, y, z) along x with throws at x+1 .. x+n and a cylinder and head on each; parts as named. */
    static List<String> bank(int x, int y, int z, String throwBlock, int n, String... parts) {
        // Crankshafts at x and x + n + 1 close the crank on both ends of the throws.
        List<String> l = new ArrayList<>(List.of("place " + x + " " + y + " " + z + " create_engines:crankshaft axis=x",
                "place " + (x + n + 1) + " " + y + " " + z + " create_engines:crankshaft axis=x"));
        for (int i = 1; i <= n; i++) {
            // Each throw gets a cylinder above it and a head above that.
            l.addAll(List.of("place " + (x + i) + " " + y + " " + z + " create_engines:" + throwBlock + " axis=x",
                    "place " + (x + i) + " " + (y + 1) + " " + z + " create_engines:cylinder facing=up",
                    "place " + (x + i) + " " + (y + 2) + " " + z + " create_engines:cylinder_head facing=up"));
            for (String part : parts)
                l.addAll(List.of("hold create_engines:" + part, "use " + (x + i) + " " + (y + (part.contains("injector") ? 2 : 1)) + " " + z + " north"));
        }
        // Ending empty-handed keeps any appended `use` commands from fitting a part by accident.
        l.add("hold empty");
        return l;
    }

    @Test
    void partsGoInByRightClickComeOutSneakingAndDropWithTheirBlock() {
        run("place -58 64 -40 create_engines:crankshaft axis=x", "place -57 64 -40 create_engines:crank_throw axis=x",
                "place -57 65 -40 create_engines:cylinder facing=up", "place -57 66 -40 create_engines:cylinder_head facing=up");
        // A ring is refused while the cylinder has no piston.
        assertTrue(run("hold create_engines:piston_ring", "use -57 65 -40 north").contains("[actionbar] Fit a piston first: the ring goes on it"));
        run("hold create_engines:connecting_rod", "use -57 65 -40 north", "hold create_engines:high_compression_piston", "use -57 65 -40 north");
        // Four rings are offered, but the block shows only three fitted.
        List<String> rings = run("hold create_engines:piston_ring 4", "use -57 65 -40 north", "use -57 65 -40 north", "use -57 65 -40 north",
                "use -57 65 -40 north");
        assertTrue(rings.contains("[actionbar] This piston has all the rings it takes"), rings.toString());
        assertTrue(run("hold create_engines:ignition_coil", "use -57 66 -40 north").contains("[actionbar] Fit a spark plug first: the coil sits on it"));
        run("hold create_engines:precision_injector", "use -57 66 -40 north", "hold create_engines:spark_plug", "use -57 66 -40 north");
        assertTrue(run("hold create_engines:copper_gasket", "use -57 66 -40 north").contains("[actionbar] Copper gasket fitted"));
        // The high-compression piston also sets `forged_piston=true`.
        assertTrue(run("block -57 65 -40").get(0).contains("compression=high,connecting_rod=true,encased=false,facing=up,forged_piston=true,piston=true,rings=3"));
        assertTrue(flat(run("goggles -57 66 -40")).contains("Spark plug fitted Copper gasket fitted"));
        // Sneaking with an empty hand takes the last part fitted: the plug from the head, the rod from the cylinder.
        run("hold empty", "use -57 66 -40 north sneak", "select 8", "use -57 65 -40 north sneak");
        assertTrue(run("block -57 66 -40").get(0).contains("spark_plug=false"));
        assertTrue(run("block -57 65 -40").get(0).contains("connecting_rod=false"));
        List<String> inventory = run("inventory");
        assertTrue(inventory.containsAll(List.of("[inventory] slot 0: 1 create_engines:spark_plug",
                "[inventory] slot 1: 1 create_engines:connecting_rod")), "each back in the first free slot: " + inventory);
        // Sneaking with a Service Kit takes the gasket out; a second try finds none.
        assertTrue(run("hold create_engines:service_kit", "use -57 66 -40 north sneak").contains("[actionbar] Gasket taken out, with its wear"));
        assertTrue(run("use -57 66 -40 north sneak").contains("[actionbar] No gasket has been fitted here to take out"));
        // The first output line is skipped. The plug and gasket are already out, so only the head
        // and its injector drop.
        assertEquals(List.of("broke create_engines:cylinder_head at -57, 66, -40", "dropped 1 create_engines:cylinder_head",
                "dropped 1 create_engines:precision_injector"), run("hold empty", "break -57 66 -40").subList(1, 4));
        // The rod was taken out earlier, so the cylinder drops just the piston and its three
        // rings.
        assertEquals(List.of("broke create_engines:cylinder at -57, 65, -40", "dropped 1 create_engines:cylinder",
                "dropped 1 create_engines:high_compression_piston", "dropped 3 create_engines:piston_ring"), run("break -57 65 -40"));
        clearHotbar();
    }

    @Test
    void rotaryEngineAssemblesRunsTimesAndTunesAndItsRainCapFlaps() {
        run("place -50 64 -44 create_engines:crankshaft axis=x", "place -49 64 -44 create_engines:rotor_housing axis=x",
                "place -48 64 -44 create_engines:rotor_housing axis=x", "place -47 64 -44 create_engines:crankshaft axis=x");
        // Rotor x -49 gets a plain rotor and x -48 a lightweight one. Each also gets an injector,
        // a plug, an intake to the north, an exhaust above and a battery below with 40000 energy.
        for (int x = -49; x <= -48; x++)
            run("hold create_engines:" + (x == -49 ? "rotor" : "lightweight_rotor"), "use " + x + " 64 -44 up", "hold create_engines:fuel_injector",
                    "use " + x + " 64 -44 up", "hold create_engines:spark_plug", "use " + x + " 64 -44 up",
                    "place " + x + " 64 -45 create_engines:air_intake facing=north", "place " + x + " 65 -44 create_engines:exhaust_outlet facing=up",
                    "place " + x + " 63 -44 create_engines:battery", "energy " + x + " 63 -44 40000");
        // The assist is used twice on the same housing, and the output includes a `CONSUME`
        // result.
        assertTrue(run("hold create_engines:injector_assist", "use -48 64 -44 up", "use -48 64 -44 up").contains("use main_hand -> CONSUME"));
        // The rain cap sits on top of the -49 exhaust. A shaft and fan load the west end. The
        // shaft at z -40 touches no engine and exists only for the timing tool's refusal below.
        run("hold empty", "place -49 66 -44 create_engines:rain_cap facing=up", "place -50 64 -45 create_engines:starter facing=south",
                "fill -49 64 -44 create_engines:gasoline 250 south", "fill -49 64 -44 create_engines:engine_oil 250 south",
                "place -51 64 -44 create:shaft axis=x", "place -52 64 -44 create:encased_fan facing=west", "place -52 65 -40 create:shaft axis=x");
        assertTrue(run("block -49 66 -44").get(0).endsWith("flap open 0°"), "no flow, shut");
        assertTrue(run("hold create_engines:timing_tool", "use -52 65 -40 up").contains("[actionbar] Not part of an engine"));
        // The timing tool is used on the crankshaft end of the engine.
        assertTrue(run("use -50 64 -44 south").contains("[actionbar] Timed 2 rotors: every firing in the engine is evenly spaced"));
        // Redstone drives the starter for 100 ticks. After it is cut, 60 ticks show the engine
        // keeps running on its own.
        run("redstone -50 64 -45 15 west", "tick 100", "redstone -50 64 -45 0 west", "tick 60");
        String engine = flat(run("goggles -50 64 -44"));
        assertTrue(engine.contains("Running") && engine.contains("Firing cylinders: 6 of 6"), engine);
        List<String> flap = new ArrayList<>();
        // 24 readings one tick apart, enough to catch both open pulses and near-shut gaps.
        for (int i = 0; i < 24; i++) flap.addAll(run("tick", "block -49 66 -44"));
        assertTrue(numbers(flap, "flap open").stream().anyMatch(d -> d > 20), "the exhaust lifts the flap: " + flap);
        assertTrue(numbers(flap, "flap open").stream().anyMatch(d -> d < 5), "and it falls near shut between pulses: " + flap);
        // Each sneaking use steps the tool's mode. After four steps it is on fuel tuning.
        run("useitem sneak", "useitem sneak", "useitem sneak");
        assertTrue(run("useitem sneak").contains("[actionbar] Timing Tool: Tune fuel (use on a running engine)"));
        assertTrue(String.join(" ", run("use -50 64 -44 south")).matches(".*Tuned 2 injector\\(s\\) for a balanced mixture at [0-9]+ RPM.*"));
        // Left running it would cost every later test's ticks.
        run("useitem sneak", "hold empty", "break -49 64 -44", "break -48 64 -44");
    }

    @Test
    void throwAndLobePanelsMoveThePeakAndTheTimingAndHeavyThrowsWeighMore() {
        // Two throws at x -39 and -38, each with rod, piston and injector.
        List<String> build = bank(-40, 64, -40, "crank_throw", 2, "connecting_rod", "piston", "fuel_injector");
        // Intakes on the north face and exhausts on the south face at head height. The lobes at x
        // -39 and -38 are capped by camshafts on both ends.
        build.addAll(List.of("place -39 66 -41 create_engines:air_intake facing=north", "place -38 66 -41 create_engines:air_intake facing=north",
                "place -39 66 -39 create_engines:exhaust_outlet facing=south", "place -38 66 -39 create_engines:exhaust_outlet facing=south",
                "place -37 65 -39 create_engines:camshaft axis=x", "place -38 65 -39 create_engines:cam_lobe axis=x",
                "place -39 65 -39 create_engines:cam_lobe axis=x", "place -40 65 -39 create_engines:camshaft axis=x", "tick 40"));
        run(build.toArray(String[]::new));
        // Both throws start with top dead centre at 270°.
        assertEquals(List.of(270.0, 270.0), numbers(run("goggles -39 65 -40", "goggles -38 65 -40"), "Top dead centre at crank angle"));
        assertTrue(flat(run("goggles -38 65 -40")).contains("Valve timing: 90° late"));
        // The throw panel board runs 0 to 23, so each step is 360 / 24 = 15°, and 12 gives 180°.
        assertEquals(List.of("[panel] 1 Throw Angle: 180° (board 0-23)"), run("panel -38 64 -40 1 12"));
        // Changing the lobe panel moves the valve timing and also shifts the reported peak.
        run("panel -38 65 -39 1 6", "tick 20");
        String moved = flat(run("goggles -38 65 -40"));
        assertTrue(moved.contains("Top dead centre at crank angle 90°") && moved.contains("Valve timing: on time"), moved);
        // Heavy, light and plain banks are built at separate z rows so their goggles readings do
        // not mix.
        run(bank(-34, 64, -44, "heavy_crank_throw", 2, "connecting_rod", "piston").toArray(String[]::new));
        run(bank(-34, 64, -47, "light_crank_throw", 2, "connecting_rod", "piston").toArray(String[]::new));
        run(bank(-34, 64, -33, "crank_throw", 2, "connecting_rod", "piston").toArray(String[]::new));
        run("tick 40");
        double heavy = numbers(run("goggles -34 64 -44"), "Rotating inertia:").get(0), plain = numbers(run("goggles -34 64 -33"),
                "Rotating inertia:").get(0), light = numbers(run("goggles -34 64 -47"), "Rotating inertia:").get(0);
        assertTrue(heavy > plain && plain > light, heavy + " / " + plain + " / " + light);
    }

    @Test
    void wearModePartsWearShowTheirWearAreServicedAndFail() {
        // Wear rates are raised tenfold so that 120 ticks are enough for real wear and for the dry
        // engine to seize.
        run("config wear.wearMode true", "config wear.wearRate 10", "config wear.pistonWear 10", "config wear.seizeRate 10");
        try {
            wearRunServiceAndFail();
        } finally {
            restore();
        }
    }

    private static void wearRunServiceAndFail() {
        // The z -37 bank is oiled and turned at 256 rpm.
        List<String> build = bank(-30, 64, -37, "crank_throw", 1, "connecting_rod", "piston");
        build.addAll(List.of("fill -29 66 -37 create_engines:engine_oil 250 east", "motor -31 64 -37 256 facing=east"));
        // A second cylinder turned with no oil at all, and a black box to remember what happens to it.
        build.addAll(bank(-30, 64, -34, "crank_throw", 1, "connecting_rod", "piston"));
        // The black box sits beside the dry bank's cylinder to record its seizure.
        build.addAll(List.of("place -28 65 -34 create_engines:black_box", "motor -31 64 -34 256 facing=east", "tick 120"));
        run(build.toArray(String[]::new));
        double piston = numbers(run("goggles -29 65 -37"), "Piston wear:").get(0);
        // The upper limit of 35% keeps the piston inside the light band, so the kit can mend it
        // later.
        assertTrue(piston > 10 && piston <= 35, "light wear: " + piston);
        String dry = flat(run("goggles -29 65 -34"));
        assertTrue(dry.contains("Piston seized from running dry: take it out with a Service Kit"), dry);
        assertTrue(flat(run("tick 40", "goggles -28 65 -34")).contains("a piston seized"));
        // Sneak the worn piston out (the rod comes first): it carries its wear, shown on its tooltip.
        run("motor -31 64 -37 0", "use -29 65 -37 north sneak", "select 8", "use -29 65 -37 north sneak");
        select("create_engines:piston");
        double carried = numbers(run("tooltip main"), "Worn:").get(0);
        // Wear goes with the item: the taken-out piston shows at least what the goggles last read.
        assertTrue(carried >= piston && carried <= 35, piston + " -> " + carried);
        // A Service Kit in the other hand sets light wear right.
        assertTrue(run("hold off create_engines:service_kit", "useitem off").contains("[actionbar] Serviced: light wear set right"));
        // 10% is the wear `Wear.repaired` returns for a light-band part.
        assertEquals(List.of("[tooltip] Engine Piston", "[tooltip] Worn: 10%"), run("tooltip main"));
        // A deployer holding the creative kit offers the repair recipe and keeps the kit; a new part gets no recipe.
        List<String> deployed = run("swap", "hold create_engines:creative_service_kit", "deploy", "tooltip off");
        assertEquals(List.of("deploy: recipe create_engines:wear_repair made 1 create_engines:piston, tool kept", "[tooltip] Engine Piston"),
                deployed.subList(2, 4));
        // The deployed piston has no wear left, so no recipe is offered for it.
        assertTrue(run("deploy").contains("deploy: no recipe for 1 create_engines:creative_service_kit on 1 create_engines:piston"));
        run("hold off empty", "motor -31 64 -34 0");
        clearHotbar();
    }

    @Test
    void casingsEncaseEachStyleComeOffWithAWrenchAndTakePaint() {
        // One of each block a casing can go on, spread along z -36.
        run("place -20 64 -36 create_engines:crankshaft axis=x", "place -19 64 -36 create_engines:crank_throw axis=x",
                "place -19 65 -36 create_engines:cylinder facing=up", "place -17 64 -36 create_engines:camshaft axis=x",
                "place -15 64 -36 create_engines:intake_manifold", "place -13 64 -36 create:shaft axis=x",
                "place -11 64 -36 create:large_cogwheel axis=x", "place -9 64 -36 create_engines:rotor_housing axis=x");
        // Each row holds the casing item, the x y position, and a fragment expected in that
        // block's state line.
        String[][] cased = {{"engine_casing", "-20 64", "casing_style=plain,encased=true,windowed=false"},
                {"engine_riveted_casing", "-19 64", "casing_style=riveted,encased=true"}, {"engine_louvred_casing", "-19 65", "casing_style=louvred"},
                {"engine_window_casing", "-17 64", "encased=true,windowed=true"}, {"engine_casing", "-15 64", "encased=true"},
                {"engine_casing", "-13 64", "engine_cased_shaft[axis=x]"}, {"engine_casing", "-11 64", "engine_cased_large_cogwheel[axis=x"},
                {"engine_window_casing", "-9 64", "encased=false"}}; // a rotor housing takes no window
        for (String[] c : cased)
            assertTrue(run("hold create_engines:" + c[0], "use " + c[1] + " -36 north", "block " + c[1] + " -36").get(2).contains(c[2]), c[1]);
        // Dye paints a casing (the cased shaft's through its block entity); a water bucket washes it back to bare metal.
        run("hold minecraft:cyan_dye 3", "use -20 64 -36 north", "use -13 64 -36 north", "use -15 64 -36 north");
        for (String at : List.of("-20 64 -36", "-13 64 -36", "-15 64 -36"))
            assertTrue(run("colour " + at).get(0).endsWith("tint 0 #2EB5B5, tint 1 #2EB5B5, tint 2 #2EB5B5"), at);
        run("hold minecraft:water_bucket", "use -20 64 -36 north");
        assertTrue(run("colour -20 64 -36").get(0).endsWith("tint 0 #FFFFFF, tint 1 #FFFFFF, tint 2 #FFFFFF"));
        assertEquals(List.of("[inventory] main hand: 1 minecraft:water_bucket"), run("inventory").subList(0, 1), "the bucket stays full");
        // The wrench takes the casing off and hands it back.
        run("hold create:wrench", "use -19 65 -36 north");
        // Removing the casing resets the style to plain.
        assertTrue(run("block -19 65 -36").get(0).contains("casing_style=plain,compression=standard,connecting_rod=false,encased=false"));
        assertTrue(run("inventory").stream().anyMatch(l -> l.endsWith(": 1 create_engines:engine_louvred_casing")));
        clearHotbar();
    }

    @Test
    void jerryCanCarriesFuelBetweenTanksAndHeadphonesGoOnTheHeadAndTheBankBuilderBuilds() {
        // A jerry can holds 4000 mB, so it takes half of the 8000 mB tank.
        run("place 20 64 -46 create:fluid_tank", "place 23 64 -46 create:fluid_tank", "fill 20 64 -46 create_engines:diesel 8000",
                "hold create_engines:jerry_can", "use 20 64 -46 up");
        assertEquals("[tooltip] 4000 / 4000 mB of Diesel", run("tooltip main").get(1));
        run("use 23 64 -46 up");
        // After the pour, each tank holds 4000 of 8000.
        assertEquals("Diesel 4000mB / 8000mB Diesel 4000mB / 8000mB", flat(run("goggles 20 64 -46", "goggles 23 64 -46")).strip());
        assertEquals("[tooltip] Empty: holds 4000 mB of one fluid", run("tooltip main").get(1));
        // The refill takes the last 4000 from the first tank. A sneaking use on the second tank
        // pours one bucket on top instead, leaving 3000 in the can.
        run("use 20 64 -46 up", "use 23 64 -46 up sneak");
        assertTrue(run("block 23 65 -46").get(0).startsWith("[block] create_engines:diesel"), "a bucket poured out on top");
        assertEquals("[tooltip] 3000 / 4000 mB of Diesel", run("tooltip main").get(1));
        // Headphones go on the head when used.
        run("hold create_engines:headphones", "useitem");
        // Slot 39 is the head armour slot.
        assertTrue(run("inventory").contains("[inventory] slot 39: 1 create_engines:headphones"));
        run("hold head empty");
        // The bank builder: without parts in survival it says what is missing; in creative it builds.
        run("place 28 64 -46 create_engines:crankshaft axis=x", "place 29 64 -46 create_engines:crank_throw axis=x", "place 30 64 -46 create_engines:crank_throw axis=x",
                "place 31 64 -46 create_engines:crankshaft axis=x", "hold create_engines:bank_builder");
        // In survival the builder needs the cylinders and heads from the inventory, and none are
        // held.
        assertTrue(run("use 29 64 -46 up").contains("[chat] 2 cylinder or head block(s) were missing from your inventory"));
        assertTrue(run("gamemode creative", "use 29 64 -46 up").contains("[actionbar] Placed 2 cylinder(s) and 2 head(s) on 2 throw(s)"));
        run("gamemode survival", "hold empty");
        // In creative the builder also fitted a rod on each cylinder and an injector on each head.
        assertTrue(run("block 30 65 -46").get(0).contains("connecting_rod=true") && run("block 30 66 -46").get(0).contains("injector=true"));
    }
}
