/*
 * Runs the fuel and refinery features end to end through console commands. run sends lines such as
 * place, fill, tick and goggles and returns what the game prints, and flat joins those lines so
 * assertions can search the text. The engine and column builders return command lists, so several
 * machines can be laid out side by side at different x and z and ticked together in one run call,
 * all sharing the same ticks. Config values changed for a test are restored afterwards from the
 * previous values that the config command reports.
 */
package com.ixtano.fuel;

import static com.ixtano.start.Game.flat;
import static com.ixtano.start.Game.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtano.command.PackReport;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The fuel and refinery jobs, typed at the stand-in game's console as a player would, each building in its own part
 * of this package's area (z 0 to 15, y 63 to 69). The tests' data pack (src/test/resources, read after the mod's data)
 * tags glycerin c:biodiesel and c:diesel, standing in for another mod's biodiesel, gives wood liquor a fuel entry
 * with impossible numbers.
 */
class FuelJobsTest {

    @Test
    void fourteenFluidsHaveBucketsAndFuelsSayWhatTheyAre() {
        // The two lists must stay in the same order, because index i pairs a display name with its
        // bucket id. Note that Engine Coolant's id is just coolant.
        List<String> names = List.of("Plant Oil", "Diesel", "Gasoline", "Engine Oil", "Sugar Mash", "Kerosene", "Methanol",
                "Ethanol", "Glycerin", "Used Oil", "Engine Coolant", "Liquid Nitrous Oxide", "Nitre Solution", "Wood Liquor");
        List<String> ids = List.of("plant_oil", "diesel", "gasoline", "engine_oil", "sugar_mash", "kerosene", "methanol",
                "ethanol", "glycerin", "used_oil", "coolant", "nitrous_oxide", "nitre_solution", "wood_liquor");
        for (int i = 0; i < ids.size(); i++)
            assertEquals("[tooltip] " + names.get(i) + " Bucket", run("tooltip create_engines:" + ids.get(i) + "_bucket").get(0));
        // The diesel tooltip must carry its energy, ignition and refining lines. The methanol
        // tooltip must carry the spark plug, injector factor and volatility lines.
        String diesel = flat(run("tooltip create_engines:diesel_bucket"));
        assertTrue(diesel.contains("Energy: 36 per mB") && diesel.contains("Lights by compression")
                && diesel.contains("slow to catch") && diesel.contains("A refining column makes it"), diesel);
        String methanol = flat(run("tooltip create_engines:methanol_bucket"));
        assertTrue(methanol.contains("Needs a spark plug") && methanol.contains("Thin: the injectors need 1.9 times")
                && methanol.contains("Volatile"), methanol);
        assertTrue(flat(run("tooltip create_engines:glycerin_bucket")).contains("Cleaner than diesel"), "glycerin is the pack's biodiesel");
        // Engine oil must produce exactly one line, with no fuel details under its name.
        assertEquals(List.of("[tooltip] Engine Oil Bucket"), run("tooltip create_engines:engine_oil_bucket"), "no fuel, no fuel lines");
    }

    @Test
    void fuelsComeFromTheDataMapThenTheTagsAndImpossibleNumbersAreReported() {
        // The listing names each fuel and says where its numbers came from: a data map entry or a
        // tag.
        List<String> out = run("/ce fuels");
        // The match is exact, spaces included. The line right after the glycerin entry holds its
        // energy, and an index above 0 also requires that glycerin is not the first line.
        int glycerin = out.indexOf("[chat] create_engines:glycerin   from the tag #c:biodiesel");
        assertTrue(glycerin > 0, "biodiesel is looked up before diesel: " + out);
        assertTrue(out.get(glycerin + 1).startsWith("[chat]     energy 33/mB"), out.get(glycerin + 1));
        assertTrue(out.contains("[chat] create_engines:diesel   from its data map entry"), "the entry wins over c:diesel");
        assertTrue(out.contains("[chat] create_engines:methanol   from the tag #c:methanol"), out.toString());
        // The same problem line for wood liquor shows in the listing, and fuelProblems must return
        // the full server-start report for it.
        assertTrue(out.contains("[chat]     ! air_per_mb must be a number above 0, not -1.0 (the injectors are sized by dividing by it)"), out.toString());
        // What the server logs at its start: the problems of every data map fuel.
        assertEquals(List.of("create_engines:wood_liquor (data_maps/fluid/fuel.json): energy_per_mb must be a number above 0, not 0.0"
                        + " (it is the energy a mB releases, and an engine cannot run on none)",
                "create_engines:wood_liquor (data_maps/fluid/fuel.json): air_per_mb must be a number above 0, not -1.0"
                        + " (the injectors are sized by dividing by it)"), PackReport.fuelProblems());
    }

    /** A timed one-cylinder engine at (x, 64, 2) with a starter at (x, 64, 1), optionally a plug and battery or a sump of pilot fuel. */
    static List<String> engine(int x, String fuel, boolean plug, String pilot) {
        // a is the cylinder's x, between the two crankshaft blocks at x and x + 2 with the crank
        // throw under it.
        int a = x + 1;
        List<String> l = new ArrayList<>(List.of("place " + x + " 64 2 create_engines:crankshaft axis=x",
                "place " + a + " 64 2 create_engines:crank_throw axis=x", "place " + (x + 2) + " 64 2 create_engines:crankshaft axis=x",
                "place " + a + " 65 2 create_engines:cylinder facing=up", "place " + a + " 66 2 create_engines:cylinder_head facing=up"));
        // Parts are fitted by holding each one and using it on the north face. The rod and piston
        // go into the cylinder at y 65; the injector and, if wanted, the plug go into the head at
        // y 66.
        for (String part : plug ? List.of("connecting_rod", "piston", "fuel_injector", "spark_plug") : List.of("connecting_rod", "piston", "fuel_injector"))
            l.addAll(List.of("hold create_engines:" + part, "use " + a + (part.endsWith("rod") || part.equals("piston") ? " 65" : " 66") + " 2 north"));
        // Cogwheels link the crankshaft to the camshaft over the cam lobe. Fuel and engine oil,
        // 250 mB each, are filled into the head from the east. The timing tool is used on the
        // crankshaft, and then the hand is emptied.
        l.addAll(List.of("place " + a + " 66 1 create_engines:air_intake facing=north", "place " + a + " 66 3 create_engines:exhaust_outlet facing=south",
                "place " + (x + 3) + " 64 2 create:cogwheel axis=x", "place " + (x + 3) + " 65 3 create:large_cogwheel axis=x",
                "place " + (x + 2) + " 65 3 create_engines:camshaft axis=x", "place " + a + " 65 3 create_engines:cam_lobe axis=x",
                "place " + x + " 65 3 create_engines:camshaft axis=x", "place " + x + " 64 1 create_engines:starter facing=south",
                "fill " + a + " 66 2 create_engines:" + fuel + " 250 east", "fill " + a + " 66 2 create_engines:engine_oil 250 east",
                "hold create_engines:timing_tool", "use " + x + " 64 2 north", "hold empty"));
        // Spark engines get a battery beside the head, charged with 100000 energy.
        if (plug) l.addAll(List.of("place " + x + " 66 2 create_engines:battery", "energy " + x + " 66 2 100000"));
        // A pilot fuel goes into a sump under the crankshaft end at x + 2.
        if (pilot != null) l.addAll(List.of("place " + (x + 2) + " 63 2 create_engines:sump", "fill " + (x + 2) + " 63 2 create_engines:" + pilot + " 250"));
        return l;
    }

    @Test
    void enginesRunOnEachFuelAsTheirIgnitionAllows() {
        // diesel and biodiesel by compression; methanol by spark; gasoline not without a plug, but with a diesel pilot.
        int[] xs = {-56, -48, -40, -32, -24};
        List<String> lines = new ArrayList<>();
        lines.addAll(engine(xs[0], "diesel", false, null));
        lines.addAll(engine(xs[1], "glycerin", false, null));
        lines.addAll(engine(xs[2], "methanol", true, null));
        lines.addAll(engine(xs[3], "gasoline", false, null));
        lines.addAll(engine(xs[4], "gasoline", false, "diesel"));
        // Each motor at (x, 64, 0) turns at 64, and redstone 15 powers the starter for the first
        // 100 ticks. The signal is then cut, so for the next 100 ticks each engine must run on its
        // own.
        for (int x : xs) lines.addAll(List.of("motor " + x + " 64 0 64 facing=south", "redstone " + x + " 64 1 15 west"));
        lines.add("tick 100");
        for (int x : xs) lines.add("redstone " + x + " 64 1 0 west");
        lines.add("tick 100");
        // Everything is built and ticked in one call, so all five engines share the same 200
        // ticks.
        run(lines.toArray(String[]::new));
        String[] seen = new String[xs.length];
        // The goggle lines for the crankshaft and the cylinder of each engine are joined into one
        // string per engine.
        for (int i = 0; i < xs.length; i++) seen[i] = flat(run("goggles " + xs[i] + " 64 2", "goggles " + (xs[i] + 1) + " 65 2"));
        // Index 3 is left out: it is the gasoline engine with neither a plug nor a pilot.
        for (int i : new int[] {0, 1, 2, 4}) assertTrue(seen[i].contains("Engine Running") && seen[i].contains("Cylinder Firing"), seen[i]);
        assertTrue(seen[2].contains("Spark ignition"), seen[2]);
        assertTrue(seen[3].contains("Coasting: nothing is firing") && seen[3].contains("Misfire: fuel did not ignite")
                && seen[3].contains("use a spark plug, a pilot fuel"), seen[3]);
        assertTrue(seen[4].contains("A pilot shot is lighting the charge"), seen[4]);
        // The sump at -22 belongs to the piloted engine at -24 and already holds diesel. The fill
        // of gasoline is refused outright, with 0 mB taken.
        assertEquals("filled 0 of 250 mB create_engines:gasoline into create_engines:sump[facing=north] at -22, 63, 2",
                run("fill -22 63 2 create_engines:gasoline 250").get(0), "gasoline is no pilot fuel");
        // Afterwards every motor is stopped and the block at (x, 65, 3), each engine's camshaft,
        // gets full power.
        for (int x : xs) run("motor " + x + " 64 0 0", "redstone " + x + " 65 3 15 west");
    }

    @Test
    void nitrousPouredOutBoilsOffAndSpiltFuelBurns() {
        // The stone blocks are floors for the poured fluids. Using the nitrous bucket on stone at
        // 26 leaves air above it and an empty bucket in hand.
        run("place 20 64 2 minecraft:stone", "place 21 64 2 minecraft:stone", "place 20 64 4 minecraft:stone", "place 26 64 2 minecraft:stone",
                "hold create_engines:nitrous_oxide_bucket", "use 26 64 2 up");
        assertEquals(List.of("[block] minecraft:air at 26, 65, 2"), run("block 26 65 2"));
        assertEquals("[inventory] main hand: 1 minecraft:bucket", run("inventory").get(0));
        // Gasoline and diesel are poured side by side at y 65, and oil one block further south.
        // Magma is placed at (20, 65, 3), between the gasoline and the oil, and three ticks pass.
        run("hold create_engines:gasoline_bucket", "use 20 64 2 up", "hold create_engines:diesel_bucket", "use 21 64 2 up",
                "hold create_engines:engine_oil_bucket", "use 20 64 4 up", "place 20 65 3 minecraft:magma_block", "tick 3");
        assertEquals(List.of("[block] minecraft:fire at 20, 65, 2", "[block] create_engines:diesel[level=0] at 21, 65, 2"),
                run("block 20 65 2", "block 21 65 2"), "gasoline catches at once, diesel is slow");
        // subList(1, 3) skips the reply to the tick command. After 100 more ticks the diesel has
        // burned, and the oil is still there as a fluid.
        assertEquals(List.of("[block] minecraft:fire at 21, 65, 2", "[block] create_engines:engine_oil[level=0] at 20, 65, 4"),
                run("tick 100", "block 21 65 2", "block 20 65 4").subList(1, 3), "the fire spreads to fuel, not to oil");
    }

    /** A column one block wide at (x, 64, z): reboiler, the sections ("s" plain, "c" catalyst), condenser and flare stack, on a burner unless heat is none. */
    static List<String> column(int x, int z, String heat, String sections, String feed, String catalyst) {
        // The column is built bottom up: the burner at y 63, the reboiler at 64, sections from 65,
        // then the condenser and the flare stack. 1000 mB of feed goes into the reboiler.
        List<String> l = new ArrayList<>();
        if (!heat.equals("none")) l.add("place " + x + " 63 " + z + " create:blaze_burner blaze=" + heat);
        l.add("place " + x + " 64 " + z + " create_engines:reboiler");
        for (int i = 0; i < sections.length(); i++)
            l.add("place " + x + " " + (65 + i) + " " + z + " create_engines:" + (sections.charAt(i) == 'c' ? "catalyst_section" : "column_section"));
        l.addAll(List.of("place " + x + " " + (65 + sections.length()) + " " + z + " create_engines:condenser",
                "place " + x + " " + (66 + sections.length()) + " " + z + " create_engines:flare_stack", "fill " + x + " 64 " + z + " " + feed + " 1000"));
        // The catalyst item is held as a stack of two and used once on the reboiler.
        if (catalyst != null) l.addAll(List.of("hold " + catalyst + " 2", "use " + x + " 64 " + z + " north"));
        return l;
    }

    @Test
    void aHeatedColumnRefinesTheRouteItsCatalystPicks() {
        List<String> lines = new ArrayList<>();
        // Six columns 4 apart at z 6, each two sections tall, so the condenser is at y 67 and the
        // flare at 68. They pair diesel with two catalysts, mash, plant oil with a catalyst it
        // does not accept, plant oil with no burner, and water with logs.
        lines.addAll(column(-56, 6, "kindled", "ss", "create_engines:diesel", "minecraft:blaze_powder"));
        lines.addAll(column(-52, 6, "kindled", "ss", "create_engines:diesel", "minecraft:glowstone_dust"));
        lines.addAll(column(-48, 6, "kindled", "ss", "create_engines:sugar_mash", "minecraft:nether_wart"));
        lines.addAll(column(-44, 6, "kindled", "ss", "create_engines:plant_oil", "minecraft:blaze_powder"));
        lines.addAll(column(-40, 6, "none", "ss", "create_engines:plant_oil", "minecraft:coal"));
        lines.addAll(column(-36, 6, "seething", "ss", "minecraft:water", "minecraft:oak_log"));
        lines.add("tick 200");
        run(lines.toArray(String[]::new));
        // Goggles at y 67 read the condenser, and goggles at y 64 read the reboiler.
        String gasoline = flat(run("goggles -56 67 6"));
        assertTrue(gasoline.contains("Refining column, 1 by 1 blocks, 2 sections tall Heated base Making") && gasoline.contains("Gasoline"), gasoline);
        assertTrue(flat(run("goggles -52 67 6")).contains("Kerosene"));
        assertTrue(flat(run("goggles -44 64 6")).contains("Held back: the catalyst loaded is not for this feed"));
        assertTrue(flat(run("goggles -40 64 6")).contains("Cold base Held back: the base is too cold for this feed"));
        assertTrue(flat(run("goggles -36 67 6")).contains("Superheated base Making"), "logs and water make crude methanol");
        assertEquals(List.of("[block] create_engines:flare_stack[lit=true] at -56, 68, 6", "[block] create_engines:flare_stack[lit=false] at -40, 68, 6"),
                run("block -56 68 6", "block -40 68 6"), "a flare burns over a working column only");
        // Ethanol: 1000 mB of mash make 300, so what the reboiler lost and the condenser holds keep that ratio. Taking
        // the burner away stops the column, so the goggles show the tanks as they stay.
        run("break -48 63 6", "tick 60");
        // With the burner broken and 60 ticks passed, the column reports it is too cold, so both
        // tank amounts stay fixed for reading.
        assertTrue(flat(run("goggles -48 64 6")).contains("too cold"));
        // used is how much mash left the reboiler's 1000 mB, and made is the ethanol in the
        // condenser. Integer division keeps the check within 1: used 200 expects made 60.
        int used = 1000 - amount(run("goggles -48 64 6")), made = amount(run("goggles -48 67 6"));
        assertTrue(used > 50 && Math.abs(made - used * 3 / 10) <= 1, used + " mB of mash made " + made + " mB of ethanol");
        // One batch tests the ports in order: read the comparator, try to drain the reboiler, try
        // to fill the condenser, drain it fully, then read the comparator again.
        List<String> port = run("comparator -48 67 6", "drain -48 64 6 100", "fill -48 67 6 create_engines:ethanol 100", "drain -48 67 6 1000", "comparator -48 67 6");
        assertTrue(port.get(0).matches("\\[comparator] [1-9] from create_engines:condenser"), port.get(0));
        assertEquals("drained 0 of 100 mB from create_engines:reboiler at -48, 64, 6", port.get(1), "reboilers only fill");
        assertTrue(port.get(2).startsWith("filled 0 of 100"), "condensers only drain");
        // Draining takes exactly the amount the goggles reported, and the comparator drops to 0
        // once the condenser is empty.
        assertEquals("drained " + made + " of 1000 mB create_engines:ethanol from create_engines:condenser at -48, 67, 6", port.get(3));
        assertEquals("[comparator] 0 from create_engines:condenser", port.get(4));
    }

    /** The first "n mB" amount in the goggle lines. */
    static int amount(List<String> out) {
        // Captures the digits right before "mB /" in the joined goggle text. Only the first match
        // is used, so the first tank listed decides the result.
        var m = java.util.regex.Pattern.compile("(\\d+)mB /").matcher(flat(out));
        assertTrue(m.find(), out.toString());
        return Integer.parseInt(m.group(1));
    }

    @Test
    void aBasinOfPlantOilSaysHowMuchMoreAColumnWouldMake() {
        // The hint comes from the basin goggle mixin (applied by the tests' JVM agent): the column's diesel route
        // against the mod's heated mixing recipe, 750 mB from 1000.
        String oil = flat(run("place 40 64 14 create:basin", "fill 40 64 14 create_engines:plant_oil 500", "goggles 40 64 14"));
        // A third more than the recipe's 750 mB is about 1000, so the hint credits the column with
        // roughly one mB of diesel per mB of oil.
        assertTrue(oil.contains("A refining column would make 33% more Diesel from this"), oil);
        // A basin of water shows its amount but offers no column hint.
        String water = flat(run("place 42 64 14 create:basin", "fill 42 64 14 minecraft:water 500", "goggles 42 64 14"));
        assertTrue(water.contains("500mB") && !water.contains("refining column"), water);
    }

    @Test
    void methanolSynthesisAndNitrousNeedATurningCompressionCondenser() {
        List<String> lines = new ArrayList<>();
        // Row z 6 is busy, so these columns go at z 11. The two starting with a catalyst section
        // differ only in their compressor, and the third has plain sections. The nitre columns are
        // driven at 16 and 4.
        lines.addAll(column(-56, 11, "seething", "cs", "create_engines:wood_liquor", null));
        lines.addAll(column(-52, 11, "seething", "cs", "create_engines:wood_liquor", null));
        lines.addAll(column(-48, 11, "seething", "ss", "create_engines:wood_liquor", null));
        lines.addAll(column(-44, 11, "kindled", "ss", "create_engines:nitre_solution", null));
        lines.addAll(column(-40, 11, "kindled", "ss", "create_engines:nitre_solution", null));
        // The compression condenser sits just west of each column at y 65, beside the first
        // section, with a motor one further west facing east. The column at -52 gets neither.
        for (int x : new int[] {-56, -48, -44, -40})
            lines.addAll(List.of("place " + (x - 1) + " 65 11 create_engines:compression_condenser axis=x",
                    "motor " + (x - 2) + " 65 11 " + (x == -40 ? 4 : 16) + " facing=east"));
        lines.add("tick 300");
        run(lines.toArray(String[]::new));
        assertTrue(flat(run("goggles -56 67 11")).contains("Superheated base Making") && flat(run("goggles -56 67 11")).contains("Methanol"));
        // -57 is the compressor of the column at -56.
        assertTrue(flat(run("goggles -57 65 11")).contains("Compressing: the column's gas is being made liquid"));
        assertTrue(flat(run("goggles -52 64 11")).contains("Held back: no Compression Condenser is turning against the column"));
        assertTrue(flat(run("goggles -48 64 11")).contains("Held back: no working Catalyst Section in the column"));
        assertTrue(flat(run("goggles -44 67 11")).contains("Liquid Nitrous Oxide"));
        assertTrue(flat(run("goggles -40 64 11")).contains("no Compression Condenser is turning"));
        // -41 is the compressor of the column at -40, the one driven at 4.
        assertTrue(flat(run("goggles -41 65 11")).contains("Not turning fast enough to compress"), "4 RPM is below the 8 it needs");
    }

    @Test
    void aCatalystSectionWearsInWearModeAndIsReplaced() {
        List<String> lines = new ArrayList<>();
        // A 3 by 3 column: nine burners and reboilers, eight layers of sections, and condensers at
        // y 73. Only the corner block at (-30, 65, 11) is a catalyst section.
        for (int x = -30; x <= -28; x++)
            for (int z = 11; z <= 13; z++) {
                lines.addAll(List.of("place " + x + " 63 " + z + " create:blaze_burner blaze=seething", "place " + x + " 64 " + z + " create_engines:reboiler"));
                for (int y = 65; y <= 72; y++)
                    lines.add("place " + x + " " + y + " " + z + " create_engines:" + (y == 65 && x == -30 && z == 11 ? "catalyst_section" : "column_section"));
                lines.add("place " + x + " 73 " + z + " create_engines:condenser");
            }
        // A single compressor at (-31, 66, 12) on the west face, turned at 32, with 20 ticks for
        // the column to form.
        lines.addAll(List.of("place -31 66 12 create_engines:compression_condenser axis=x", "motor -32 66 12 32 facing=east", "tick 20"));
        run(lines.toArray(String[]::new));
        List<String> wear = new ArrayList<>();
        // Every 16000 mB of liquor wears the section a step; the feed is sped up tenfold so that it takes seconds.
        List<String> was = run("config wear.wearMode true", "config fuel.refiningSpeed 10");
        try {
            for (int i = 0; i < 6; i++)
                wear.add(run("fill -30 64 11 create_engines:wood_liquor 9000", "tick 100", "drain -30 73 11 9000", "block -30 65 11")
                        .stream().filter(line -> line.startsWith("[block]")).findFirst().orElseThrow());
        } finally {
            // Each reply line has the form "[config] key = value (was old)". The replaceAll turns
            // it back into "config key old", undoing the change even if a round fails.
            for (String line : was) run("config " + line.replaceAll("\\[config] (\\S+) = .* \\(was (\\S+)\\).*", "$1 $2"));
        }
        // Over six rounds the wear climbs from 0 to 3, and by then the section has gone inactive.
        assertTrue(wear.get(0).contains("wear=0") && wear.get(5).contains("active=false") && wear.get(5).contains("wear=3"), wear.toString());
        assertTrue(flat(run("goggles -30 64 11")).contains("no working Catalyst Section"));
        // Breaking the section and placing a fresh one is enough to restart the column within 60
        // ticks.
        run("break -30 65 11", "place -30 65 11 create_engines:catalyst_section", "tick 60");
        assertTrue(flat(run("goggles -30 64 11")).contains("Superheated base Making"), "a new section sets it going again");
    }

    @Test
    void aZincIngotTakesAStepOfWearOffAWornCatalystSection() {
        // The section starts at wear 1 and is used twice with two ingots in hand. The first use
        // takes the wear to 0; the second, on an unworn section, consumes nothing.
        List<String> out = run("place -60 64 20 create_engines:catalyst_section wear=1", "hold create:zinc_ingot 2",
                "use -60 64 20 north", "use -60 64 20 north", "block -60 64 20", "inventory");
        assertTrue(out.contains("[block] create_engines:catalyst_section[active=false,lean_down=none,lean_up=none,tint=0,wear=0] at -60, 64, 20"), out.toString());
        assertTrue(out.contains("[inventory] main hand: 1 create:zinc_ingot"), "one ingot for one step, none on an unworn section: " + out);
    }
}
