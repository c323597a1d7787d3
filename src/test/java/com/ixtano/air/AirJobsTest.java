/*
 * Integration tests that drive engines through text commands on a shared game, then read goggles,
 * block states, signals and particles back from the command output. Each test builds an engine
 * with engine(), runs it with tick commands and checks readings with number() or substring
 * matches. At the end it breaks the engine with stop() so it no longer runs. Because the level is
 * shared, each test keeps to its own x and puts back any config it changes.
 */
package com.ixtano.air;

import static com.ixtano.start.Game.flat;
import static com.ixtano.start.Game.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixtano.compat.pollution.PollutionCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * The air, boost and exhaust jobs, typed at the stand-in game's console. Each test builds its engine at its own x in
 * this package's part of the shared level (z -32 to -17); an engine's crank runs from x to x + 2 at y 64, z -24, its
 * head is at x + 1, y 66, and it is broken up at the end so it stops costing ticks.
 */
class AirJobsTest {

    /** The lines with each "~n" replaced by x + n. */
    static String[] at(int x, String... lines) {
        // Each "~n" becomes x + n, and n may be negative: at(10, "place ~-1 64 ~2") gives "place 9
        // 64 12". A "~" with no number after it is left as it is.
        return Arrays.stream(lines).map(l -> Pattern.compile("~(-?[0-9]+)").matcher(l)
                .replaceAll(m -> String.valueOf(x + Integer.parseInt(m.group(1))))).toArray(String[]::new);
    }

    static double number(List<String> out, String label) {
        // Finds the first match of the label, then an optional space and an optional plus sign,
        // then a decimal number, in the flattened output: "Boost: +0.35" reads 0.35. The label is
        // quoted so its punctuation matches literally, and a missing label fails the test.
        Matcher m = Pattern.compile(Pattern.quote(label) + " ?\\+?(-?[0-9]+(\\.[0-9]+)?)").matcher(flat(out));
        assertTrue(m.find(), "no \"" + label + "\" number in " + out);
        return Double.parseDouble(m.group(1));
    }

    /**
     * A timed, fuelled diesel of n cylinders in a row (throws x + 1 to x + n) with the given pipework (lines in "~n"
     * form), its cam line at z -23, a starter north of the first journal and, with {@code fan}, a shaft and fan at
     * x - 1 and x - 2; cranked by a creative motor through the starter for 100 ticks and released.
     */
    static String[] engine(int x, int n, boolean fan, String... ports) {
        // The crank pieces sit at x and x + n + 1. A cogwheel at x + n + 2 and a large cogwheel
        // one up and one south sit at the cam line's far end, and the starter stands at x, z -25.
        List<String> l = new ArrayList<>(List.of("place ~0 64 -24 create_engines:crankshaft axis=x",
                "place ~" + (n + 1) + " 64 -24 create_engines:crankshaft axis=x", "place ~" + (n + 2) + " 64 -24 create:cogwheel axis=x",
                "place ~" + (n + 2) + " 65 -23 create:large_cogwheel axis=x", "place ~" + (n + 1) + " 65 -23 create_engines:camshaft axis=x",
                "place ~0 65 -23 create_engines:camshaft axis=x", "place ~0 64 -25 create_engines:starter facing=south"));
        // For each throw i this places the throw, cylinder, head and cam lobe. It fits rod and
        // piston by using them on the cylinder, fits an injector to the head, and fills the head
        // from the east with 250 of diesel and 250 of oil. "~i" is replaced here, before at()
        // turns each "~n" into a coordinate.
        for (int i = 1; i <= n; i++)
            for (String line : List.of("place ~i 64 -24 create_engines:crank_throw axis=x", "place ~i 65 -24 create_engines:cylinder facing=up",
                    "place ~i 66 -24 create_engines:cylinder_head facing=up", "place ~i 65 -23 create_engines:cam_lobe axis=x",
                    "hold create_engines:connecting_rod", "use ~i 65 -24 north", "hold create_engines:piston", "use ~i 65 -24 north",
                    "hold create_engines:fuel_injector", "use ~i 66 -24 north", "fill ~i 66 -24 create_engines:diesel 250 east",
                    "fill ~i 66 -24 create_engines:engine_oil 250 east"))
                l.add(line.replace("~i", "~" + i));
        l.add("hold empty");
        // The caller's pipework comes after the cylinders and before the timing tool is used on
        // the crank.
        l.addAll(List.of(ports));
        l.addAll(List.of("hold create_engines:timing_tool", "use ~0 64 -24 north", "hold empty"));
        if (fan) l.addAll(List.of("place ~-1 64 -24 create:shaft axis=x", "place ~-2 64 -24 create:encased_fan facing=west"));
        // A motor at 64 south of the starter turns the crank while the starter has signal 15.
        // After 100 ticks the signal is cut and the engine has to run on its own.
        l.addAll(List.of("motor ~0 64 -26 64 facing=south", "redstone ~0 64 -25 15", "tick 100", "redstone ~0 64 -25 0"));
        return at(x, l.toArray(String[]::new));
    }

    /** Breaks the crank throw: the engine is incomplete and stops. */
    static void stop(int x) {
        run(at(x, "break ~1 64 -24"));
    }

    @Test
    void portNetworksTraceFloodAndGlow() {
        // Each test's x keeps its engine apart from the other tests' engines in the shared level.
        int x = -56;
        // One cylinder whose intake runs through a plain and then a hi-flow manifold to an air
        // intake, with a hi-flow then a plain exhaust pipe rising to an outlet.
        run(engine(x, 1, true, "place ~1 66 -25 create_engines:intake_manifold",
                "place ~1 66 -26 create_engines:hi_flow_intake_manifold", "place ~1 66 -27 create_engines:air_intake facing=north",
                "place ~1 67 -24 create_engines:hi_flow_exhaust_manifold", "place ~1 68 -24 create_engines:exhaust_manifold",
                "place ~1 69 -24 create_engines:exhaust_outlet facing=up"));
        // After 200 ticks, the goggles on the cylinder and the hi-flow intake, both exhaust pipes'
        // states and the particles seen by the client are read in one batch.
        List<String> out = run(at(x, "tick 200", "goggles ~1 65 -24", "goggles ~1 66 -26", "block ~1 68 -24", "block ~1 67 -24", "particles"));
        String text = flat(out);
        assertTrue(text.contains("Cylinder Firing"), text);
        assertTrue(text.contains("Hi-flow Intake Manifold This run breathes"), text);
        // The plain pipe must glow while the hi-flow one must not, in line with ManifoldHeat's
        // higher threshold for a wide pipe.
        assertTrue(text.contains("exhaust_manifold[") && text.contains("hot=true"), "the plain pipe glows: " + text);
        assertTrue(text.matches(".*hi_flow_exhaust_manifold\\[[^]]*hot=false.*"), "the wide pipe takes more heat: " + text);
        assertTrue(text.contains("create_engines:gas="), "the exhaust smoke reached the client: " + text);

        // A pipe of the other kind beside the run is left unjoined.
        text = flat(run(at(x, "place ~2 66 -25 create_engines:exhaust_manifold", "block ~1 66 -25", "block ~2 66 -25")));
        // Every side of both pipes must be false, so neither joined the other.
        assertTrue(text.contains("intake_manifold[casing_style=plain,down=false,east=false"), text);
        assertTrue(text.contains("exhaust_manifold[casing_style=plain,down=false,east=false,encased=false,hot=false,north=false,south=false,up=false,west=false]"), text);

        // Water in front of the air intake must be reported after 20 ticks; stone in its place
        // must then give the no-open-intake message.
        assertTrue(flat(run(at(x, "place ~1 66 -28 minecraft:water", "tick 20", "goggles ~1 65 -24"))).contains("Air intake is underwater"));
        assertTrue(flat(run(at(x, "break ~1 66 -28", "place ~1 66 -28 minecraft:stone", "tick 20", "goggles ~1 65 -24")))
                .contains("Intake has no open air intake"));
        stop(x);
    }

    @Test
    void aBlockPutInFrontOfAnIntakeIsNoticedAtOnce() {
        int x = 60;
        run(engine(x, 1, true, "place ~1 66 -25 create_engines:air_intake facing=north", "place ~1 66 -23 create_engines:exhaust_outlet facing=south"));
        // Only 12 ticks pass between placing the stone and reading the goggles, so the blocked
        // intake must be picked up that quickly.
        String text = flat(run(at(x, "tick 20", "place ~1 66 -26 minecraft:stone", "tick 12", "goggles ~1 65 -24")));
        assertTrue(text.contains("Intake has no open air intake"), text);
        stop(x);
    }

    @Test
    void throttleOpensWithRedstoneAndSensorsPutOutSignals() {
        int x = -44;
        // A throttle, MAF sensor and manifold lead to the intake, and the exhaust passes a heat
        // exchanger on its way to the outlet.
        run(engine(x, 1, true, "place ~1 66 -25 create_engines:throttle", "place ~1 66 -26 create_engines:maf_sensor",
                "place ~1 66 -27 create_engines:intake_manifold", "place ~1 66 -28 create_engines:air_intake facing=north",
                "place ~1 67 -24 create_engines:exhaust_manifold", "place ~2 67 -24 create_engines:heat_exchanger",
                "place ~3 67 -24 create_engines:exhaust_outlet facing=east"));
        List<String> idle = run(at(x, "tick 200", "goggles ~1 66 -25", "goggles ~0 64 -24"));
        // With no signal the throttle must read 20% open.
        assertEquals(20, number(idle, "Open:"));
        // A full signal from the east opens the throttle. After 200 ticks the throttle, crank,
        // sensor and exchanger goggles and the exchanger's signal are read.
        List<String> open = run(at(x, "redstone ~1 66 -25 15 east", "tick 200", "goggles ~1 66 -25", "goggles ~0 64 -24",
                "goggles ~1 66 -26", "goggles ~2 67 -24", "signal ~2 67 -24"));
        assertEquals(100, number(open, "Open:"));
        // Fully open, the engine must turn more than 10 faster than at idle.
        assertTrue(number(open, "Speed:") > number(idle, "Speed:") + 10, "more air, more speed: " + flat(open));
        assertTrue(number(open, "Air charge:") > 0, flat(open));
        assertTrue(flat(run(at(x, "signal ~1 66 -26"))).contains("[signal] 0 from create_engines:maf_sensor"), "the MAF's code puts out no signal");
        // The exchanger's signal command must report the same number as the redstone output its
        // goggles show.
        assertEquals(number(open, "Redstone output:"), number(open, "[signal]"), "the exchanger's output is its goggles' reading");
        assertTrue(number(open, "Redstone output:") > 0, flat(open));
        // A throttle placed on the exhaust run must not connect down to it.
        assertTrue(flat(run(at(x, "place ~1 68 -24 create_engines:throttle", "block ~1 68 -24")))
                .contains("down=false"), "an intake throttle does not join an exhaust run");
        stop(x);
    }

    @Test
    void turbochargerBoostsWastegatesDumpsAndAntiLags() {
        int x = -32;
        // t is the turbo's position in relative form, used by every command that targets it.
        String t = "~1 68 -25";
        run(engine(x, 1, true, "place ~1 66 -25 create_engines:intake_manifold", "place ~1 67 -25 create_engines:intake_manifold",
                "place " + t + " create_engines:variable_turbocharger facing=north", "place ~1 68 -26 create_engines:air_intake facing=north",
                "place ~1 67 -24 create_engines:exhaust_manifold", "place ~1 68 -24 create_engines:exhaust_manifold",
                "place ~1 69 -25 create_engines:exhaust_outlet facing=up"));
        List<String> out = run(at(x, "tick 300", "goggles " + t));
        assertTrue(number(out, "Boost:") > 0.05, flat(out));
        assertTrue(flat(out).contains("Variable vanes:"), flat(out));
        // The panel command sets the turbo's setting 1 to 0. The wastegate must then be venting
        // and the boost must stay below 0.2.
        out = run(at(x, "panel " + t + " 1 0", "tick 100", "goggles " + t));
        assertTrue(flat(out).contains("Wastegate venting"), "a 0.1 bar limit opens the wastegate: " + flat(out));
        assertTrue(number(out, "Boost:") < 0.2, flat(out));
        // A signal on the turbo dumps all the boost. The signal is switched off in the same batch
        // so it does not carry into the next step.
        out = run(at(x, "redstone " + t + " 15 east", "tick 20", "goggles " + t, "redstone " + t + " 0 east"));
        assertTrue(flat(out).contains("Redstone is dumping the boost (wastegate 100%)"), flat(out));
        // Anti-lag at level 3, and the fuel cut on the camshaft: the turbo burns fuel in the exhaust.
        // Its flames live a few ticks and come at random, so the particles are looked at several times.
        List<String> lines = new java.util.ArrayList<>(List.of("panel " + t + " 2 3", "redstone ~0 65 -23 15 west", "tick 60", "goggles " + t));
        for (int i = 0; i < 12; i++) lines.addAll(List.of("tick 2", "particles"));
        out = run(at(x, lines.toArray(String[]::new)));
        assertTrue(flat(out).contains("Anti-lag: burning fuel in the exhaust"), flat(out));
        assertTrue(flat(out).contains("create_engines:exhaust_flame="), "the afterfire reached the client: " + flat(out));
        stop(x);
    }

    @Test
    void twinTurbosCompoundInSeriesAndShareInParallel() {
        // Two engines: in one, a turbo feeds a second turbo's intake; in the other, two turbos
        // with their own air intakes and outlets hang off one manifold run.
        int series = -20, parallel = -8;
        run(engine(series, 1, true, "place ~1 66 -25 create_engines:intake_manifold",
                "place ~1 67 -25 create_engines:turbocharger facing=north", "place ~1 67 -26 create_engines:intake_manifold",
                "place ~1 68 -26 create_engines:turbocharger facing=north", "place ~1 68 -27 create_engines:air_intake facing=north",
                "place ~1 67 -24 create_engines:exhaust_manifold", "place ~1 68 -25 create_engines:exhaust_manifold",
                "place ~1 69 -26 create_engines:exhaust_outlet facing=up"));
        run(engine(parallel, 1, true, "place ~1 66 -25 create_engines:intake_manifold", "place ~1 67 -25 create_engines:intake_manifold",
                "place ~1 68 -25 create_engines:intake_manifold", "place ~0 68 -25 create_engines:intake_manifold",
                "place ~2 68 -25 create_engines:intake_manifold", "place ~1 67 -24 create_engines:exhaust_manifold",
                "place ~1 68 -24 create_engines:exhaust_manifold", "place ~0 68 -24 create_engines:turbocharger facing=west",
                "place ~2 68 -24 create_engines:turbocharger facing=east", "place ~0 69 -24 create_engines:exhaust_outlet facing=up",
                "place ~2 69 -24 create_engines:exhaust_outlet facing=up", "place ~-1 68 -24 create_engines:air_intake facing=west",
                "place ~3 68 -24 create_engines:air_intake facing=east"));
        // The parallel engine is read with no ticks of its own; the series engine's 300 ticks ran
        // it as well.
        List<String> s = run(at(series, "tick 300", "goggles ~1 67 -25"));
        List<String> p = run(at(parallel, "goggles ~0 68 -24"));
        // In series, the all-stages reading must exceed a single stage's boost, as the product in
        // Induction.ratio does. Side by side, no all-stages line may appear.
        assertTrue(number(s, "Intake boost, all stages:") > number(s, "Boost:"), "series stages compound: " + flat(s));
        assertTrue(number(p, "Boost:") > 0 && !flat(p).contains("all stages"), "side by side they share: " + flat(p));
        stop(series);
        stop(parallel);
    }

    @Test
    void superchargerFromTheCrankIntercoolerAndVariableDrive() {
        int x = 4;
        // The supercharger sits on the crank line west of the crank end, with its own air intake.
        // Air rises from it through the intercooler and manifolds to the head.
        String s = "~-1 64 -24";
        run(engine(x, 1, false, "place ~1 67 -24 create_engines:exhaust_manifold", "place ~1 68 -24 create_engines:exhaust_outlet facing=up",
                "place " + s + " create_engines:supercharger axis=x", "place ~-1 64 -25 create_engines:air_intake facing=north",
                "place ~-1 65 -24 create_engines:intercooler axis=y", "place ~-1 66 -24 create_engines:intake_manifold",
                "place ~0 66 -24 create_engines:intake_manifold", "place ~-2 64 -24 create:encased_fan facing=west"));
        List<String> cooled = run(at(x, "tick 300", "goggles " + s, "goggles ~1 65 -24", "goggles ~0 64 -24"));
        assertTrue(number(cooled, "Boost:") > 0.2, flat(cooled));
        // The blower's shaft speed must be within 3 of the engine speed.
        assertEquals(number(cooled, "Speed:"), number(cooled, "Shaft speed:"), 3, "driven from the crank: " + flat(cooled));
        // Swapping the intercooler for a plain manifold must raise the charge temperature by more
        // than 30.
        List<String> hot = run(at(x, "break ~-1 65 -24", "place ~-1 65 -24 create_engines:intake_manifold", "tick 200", "goggles ~1 65 -24"));
        assertTrue(number(hot, "Charge temperature:") > number(cooled, "Charge temperature:") + 30,
                "without the intercooler the charge is hotter: " + flat(hot) + " / " + flat(cooled));
        // The variable supercharger must report overspeeding. A blower turned across the shaft
        // line, on axis z, must then read 0 RPM.
        List<String> variable = run(at(x, "break " + s, "place " + s + " create_engines:variable_supercharger axis=x", "tick 100", "goggles " + s));
        assertTrue(flat(variable).contains("Variable drive overspeeding the rotors"), flat(variable));
        List<String> across = run(at(x, "break " + s, "place " + s + " create_engines:supercharger axis=z", "tick 20", "goggles " + s));
        assertTrue(flat(across).contains("Shaft speed: 0 RPM"), "a blower across the shaft line is not driven: " + flat(across));
        stop(x);
    }

    @Test
    void nitrousFromItsTankAirFilterMufflerAndSootTrap() {
        int x = 16;
        String v = "~1 66 -25";
        // Soot yield and polluted intake are turned on here and set back in the finally block,
        // because the config is shared by all tests.
        run("config exhaust.sootYield 10", "config exhaust.pollutedIntake true");
        // The shared game has no pollution mod; the mod's own stand-in for it reports the dirtiest air at these intakes.
        PollutionCompat.standInForTests(pos -> pos.getZ() < -16 && pos.getZ() > -33 ? 150 : 0);
        // Everything after the hook is set runs inside try, so the hook is cleared, the config
        // reset and the engine stopped even when an assertion fails.
        try {
            // From the head, the intake runs through the vaporiser, an air filter and the air
            // intake; the exhaust passes a muffler and a soot trap to an outlet.
            run(engine(x, 1, true, "place " + v + " create_engines:nitrous_vaporiser axis=z",
                    "place ~1 66 -26 create_engines:air_filter axis=z", "place ~1 66 -27 create_engines:air_intake facing=north",
                    "place ~1 67 -24 create_engines:exhaust_manifold", "place ~2 67 -24 create_engines:muffler axis=x",
                    "place ~3 67 -24 create_engines:soot_trap axis=x", "place ~4 67 -24 create_engines:exhaust_outlet facing=east"));
            List<String> plain = run(at(x, "tick 100", "goggles ~0 64 -24"));
            // A fill from north, one of the intake's ends, must be refused.
            assertTrue(flat(run(at(x, "fill " + v + " create_engines:nitrous_oxide 1000 north"))).contains("takes no fluid from north"),
                    "its ends are the intake's; the liquid goes in at a side");
            // 1000 of nitrous goes in from the east side, and a signal is applied from the west;
            // the signal is switched off at the end of the batch.
            List<String> boosted = run(at(x, "fill " + v + " create_engines:nitrous_oxide 1000 east", "redstone " + v + " 15 west",
                    "tick 200", "goggles " + v, "goggles ~0 64 -24", "redstone " + v + " 0 west"));
            assertTrue(number(boosted, "Liquid Nitrous Oxide") < 1000, "it draws from its tank: " + flat(boosted));
            assertTrue(number(boosted, "Speed:") > number(plain, "Speed:") + 10, flat(boosted));
            assertTrue(flat(boosted).contains("Muffled: 100%"), flat(boosted));
            // With the filter the reading must be 2, against 8 once it is replaced below.
            assertEquals(2, number(boosted, "Polluted intake air:"), "the filter takes most of the dirt back");

            // The head's panel setting 1 goes to 19 for a rich run. After 300 ticks the trap's
            // soot count is read, then taken with an empty hand.
            List<String> rich = run(at(x, "panel ~1 66 -24 1 19", "tick 300", "goggles ~3 67 -24", "hold empty", "use ~3 67 -24 north", "inventory"));
            int soot = (int) number(rich, "Soot caught:");
            assertTrue(soot > 0, flat(rich));
            // The hand must then hold exactly the count the goggles showed.
            assertTrue(flat(rich).contains("main hand: " + soot + " create_engines:soot"), "an empty hand takes the soot: " + flat(rich));

            // The filter is replaced by a plain manifold, and the engine runs 60 ticks before the
            // crank is read.
            List<String> unfiltered = run(at(x, "break ~1 66 -26", "place ~1 66 -26 create_engines:intake_manifold", "tick 60", "goggles ~0 64 -24"));
            assertEquals(8, number(unfiltered, "Polluted intake air:"), flat(unfiltered));
        } finally {
            // Clearing the hook and putting the config back keeps later tests from seeing dirty
            // air or extra soot.
            PollutionCompat.standInForTests(null);
            run("config exhaust.sootYield 1", "config exhaust.pollutedIntake false", "hold empty");
            stop(x);
        }
    }

    @Test
    void compressionAndExhaustBrakesLoadTheEngine() {
        int piston = 28, rotary = 40;
        List<String> l = new ArrayList<>(List.of(engine(piston, 1, true, "place ~1 66 -25 create_engines:air_intake facing=north",
                "place ~1 67 -24 create_engines:exhaust_outlet facing=up")));
        // The camshaft at the engine's x end is swapped for a compression brake by matching the
        // exact line. The literal 28 equals piston, so the swap only works at this x.
        l.replaceAll(line -> line.equals("place 28 65 -23 create_engines:camshaft axis=x") ? "place 28 65 -23 create_engines:compression_brake axis=x" : line);
        run(l.toArray(String[]::new));
        // A signal on the brake alone must leave it idle, because the camshaft's fuel is not cut.
        List<String> out = run(at(piston, "tick 100", "redstone ~0 65 -23 15 up", "tick 20", "goggles ~0 65 -23"));
        assertTrue(flat(out).contains("Idle: the camshaft's fuel is not cut"), flat(out));
        // A signal on the far camshaft cuts the fuel. The fan is then replaced by a motor at 128
        // driving the crank from the west, so the brake works against it.
        out = run(at(piston, "redstone ~2 65 -23 15 up", "tick 20", "goggles ~0 65 -23", "break ~-2 64 -24",
                "motor ~-2 64 -24 128 facing=east", "tick 60", "goggles ~0 65 -23"));
        assertTrue(flat(out).contains("Braking at 100%"), flat(out));
        assertTrue(number(out, "The engine takes") > 0, "braking against the motor: " + flat(out));
        stop(piston);

        // A rotary engine: a rotor housing between two crank pieces, fitted with rotor, injector
        // and spark plug. An exhaust brake sits below its outlet, a battery with 40000 energy
        // stands beside it, and it is started as in engine().
        run(at(rotary, "place ~0 64 -24 create_engines:crankshaft axis=x", "place ~1 64 -24 create_engines:rotor_housing axis=x",
                "place ~2 64 -24 create_engines:crankshaft axis=x", "hold create_engines:rotor", "use ~1 64 -24 south",
                "hold create_engines:fuel_injector", "use ~1 64 -24 south", "hold create_engines:spark_plug", "use ~1 64 -24 south",
                "hold empty", "place ~1 65 -24 create_engines:exhaust_brake", "place ~1 66 -24 create_engines:exhaust_outlet facing=up",
                "place ~1 64 -25 create_engines:air_intake facing=north", "place ~0 64 -23 create_engines:battery",
                "energy ~0 64 -23 40000", "place ~0 64 -25 create_engines:starter facing=south",
                "place ~-1 64 -24 create:shaft axis=x", "place ~-2 64 -24 create:encased_fan facing=west",
                "fill ~1 64 -24 create_engines:gasoline 250 south", "fill ~1 64 -24 create_engines:engine_oil 250 south",
                "motor ~0 64 -26 64 facing=south", "redstone ~0 64 -25 15", "tick 100", "redstone ~0 64 -25 0"));
        assertTrue(flat(run(at(rotary, "tick 100", "goggles ~0 64 -24"))).contains("Firing cylinders: 3 of 3"));
        // A signal on the exhaust brake must cut the rotor's fuel: a no-fuel misfire and zero fuel
        // use.
        out = run(at(rotary, "redstone ~1 65 -24 15 east", "tick 100", "goggles ~1 64 -24", "goggles ~0 64 -24"));
        assertTrue(flat(out).contains("Misfire: no fuel") && flat(out).contains("Fuel use: 0 mB/min"), "the signal cuts the rotor's fuel: " + flat(out));
        // With a motor at 128 in place of the fan, the brake must report 100% and put load on the
        // engine.
        out = run(at(rotary, "break ~-2 64 -24", "motor ~-2 64 -24 128 facing=east", "tick 60", "goggles ~1 65 -24"));
        assertTrue(flat(out).contains("Braking at 100%") && number(out, "The engine takes") > 0, flat(out));
        // Breaking the housing stops this engine; stop() breaks a crank throw, which this engine
        // does not have.
        run(at(rotary, "break ~1 64 -24"));
    }

    @Test
    void heatExchangerAndRadiatorHeatBoilers() {
        int x = 48;
        // Three cylinders share one intake run and one exhaust run. The exhaust passes a heat
        // exchanger with a water tank and steam engine above it, and a radiator filled with
        // coolant beside the crank's end has its own tank and steam engine.
        run(engine(x, 3, false, "place ~1 66 -25 create_engines:intake_manifold", "place ~2 66 -25 create_engines:intake_manifold",
                "place ~3 66 -25 create_engines:intake_manifold", "place ~2 66 -26 create_engines:air_intake facing=north",
                "place ~1 67 -24 create_engines:exhaust_manifold", "place ~2 67 -24 create_engines:exhaust_manifold",
                "place ~3 67 -24 create_engines:exhaust_manifold", "place ~4 67 -24 create_engines:heat_exchanger",
                "place ~5 67 -24 create_engines:exhaust_outlet facing=east", "place ~4 68 -24 create:fluid_tank",
                "place ~4 69 -24 create:steam_engine", "fill ~4 68 -24 minecraft:water 1000", "place ~4 64 -25 create_engines:radiator",
                "fill ~4 64 -25 create_engines:coolant 1000", "place ~4 65 -25 create:fluid_tank", "place ~4 66 -25 create:steam_engine"));
        // After 300 ticks, the goggles on every part, the exchanger's signal and the radiator's
        // comparator output are all read in one batch.
        List<String> out = run(at(x, "tick 300", "goggles ~4 67 -24", "signal ~4 67 -24", "goggles ~4 68 -24",
                "goggles ~4 64 -25", "goggles ~4 65 -25", "comparator ~4 64 -25"));
        String text = flat(out);
        assertTrue(text.contains("Heating a basin on top of it"), text);
        // The exchanger must heat its boiler to level 1 with one steam engine attached.
        assertTrue(text.contains("Boiler: heat level 1, 1 steam engine(s)"), "the exchanger heats the boiler as a kindled burner: " + text);
        assertTrue(number(out, "Radiator Shedding") > 0, text);
        // The radiator's boiler must show passive heat with one steam engine, and its comparator
        // must read above 0.
        assertTrue(text.contains("Boiler: passive heat, 1 steam engine(s)"), "the radiator warms its boiler: " + text);
        assertTrue(number(out, "[comparator]") > 0, text);
        stop(x);
    }
}
