/*
 * Builds one four-cylinder diesel engine once for the whole class, then drives the game through
 * console commands to check client-side jobs such as goggles, particles, camera shake, sound
 * muffling, an audio capture, blueprint screens, the build preview, renderers, tints, models and
 * tooltips. Every check goes through run, which takes console commands and returns the printed
 * lines, and then searches those lines as text or with regular expressions. The tests with @Order
 * share the running engine and must run in sequence, because the seventh cuts its fuel. The tests
 * without @Order are placed after them and build their own blocks elsewhere.
 */
package com.ixtano.clientjobs;

import com.ixtano.content.RenderRotation;
import com.ixtano.engine.sim.WindowTint;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.TextColor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static com.ixtano.start.Game.run;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The client jobs, and the capture of the engine note, through the stand-in game's console (this package
 * builds in z 32 to 47). A four-cylinder diesel engine (crank x 0 to 5 at y 64, z 44; cam line at z 45; starter and
 * its motor north; a shaft and fan as load) is built, cranked and left running for the class; the engine tests run in
 * order and the last one cuts its fuel.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ClientJobsTest {
    /**
     * Printed output of the build-and-crank script, filled once by buildAndRunAnEngine and read by
     * the first test.
     */
    private static List<String> running;

    /**
     * Joins the lines with newlines so that patterns and contains checks can span several printed
     * lines.
     */
    static String text(List<String> out) {
        return String.join("\n", out);
    }

    /** The first number after the label in the printed lines. */
    static double number(List<String> out, String label) {
        // The label is quoted so it matches literally, an optional space may follow it, and the
        // first match in the whole output wins. For example, "create_engines:gas=12" gives 12.0
        // for the label "create_engines:gas=". If there is no match, the test fails with the
        // output in its message instead of throwing on group.
        Matcher m = Pattern.compile(Pattern.quote(label) + " ?(-?[0-9]+(\\.[0-9]+)?)").matcher(text(out));
        assertTrue(m.find(), "no \"" + label + "\" number in " + out);
        return Double.parseDouble(m.group(1));
    }

    /**
     * Runs once before any test, so every ordered test sees the same engine, already started.
     */
    @BeforeAll
    static void buildAndRunAnEngine() {
        List<String> lines = new ArrayList<>(List.of("place 0 64 44 create_engines:crankshaft axis=x",
                "place 5 64 44 create_engines:crankshaft axis=x", "place 6 64 44 create:cogwheel axis=x",
                "place 6 65 45 create:large_cogwheel axis=x", "place 5 65 45 create_engines:camshaft axis=x",
                "place 0 65 45 create_engines:camshaft axis=x", "place 0 64 43 create_engines:starter facing=south",
                "place -1 64 44 create:shaft axis=x", "place -2 64 44 create:encased_fan facing=west"));
        // Each of the four cylinders x 1 to 4 gets a crank throw, cylinder and head, then a rod
        // and piston used on the cylinder, an injector used on the head, an intake to the north,
        // an exhaust to the south, a cam lobe on the z 45 cam line, and 1000 each of diesel and
        // oil.
        for (int x = 1; x <= 4; x++)
            lines.addAll(List.of("place " + x + " 64 44 create_engines:crank_throw axis=x", "place " + x + " 65 44 create_engines:cylinder facing=up",
                    "place " + x + " 66 44 create_engines:cylinder_head facing=up", "hold create_engines:connecting_rod",
                    "use " + x + " 65 44 north", "hold create_engines:piston", "use " + x + " 65 44 north",
                    "hold create_engines:fuel_injector", "use " + x + " 66 44 north",
                    "place " + x + " 66 43 create_engines:air_intake facing=north", "place " + x + " 66 45 create_engines:exhaust_outlet facing=south",
                    "place " + x + " 65 45 create_engines:cam_lobe axis=x", "fill " + x + " 66 44 create_engines:diesel 1000 east",
                    "fill " + x + " 66 44 create_engines:engine_oil 1000 east"));
        // The starter at 0 64 43 gets redstone 15 for 60 ticks and then 0, so the goggles and
        // block readouts come 40 ticks after cranking stops.
        lines.addAll(List.of("tick 20", "hold create_engines:timing_tool", "use 0 64 44 north", "tick 20",
                "motor 0 64 42 64 facing=south", "redstone 0 64 43 15", "tick 60", "redstone 0 64 43 0", "tick 40",
                "goggles 0 64 44", "block 0 64 44"));
        // The command lines are passed to run in the order they were added, so the cylinders come
        // after the crank ends and before the start-up commands.
        running = run(lines.toArray(String[]::new));
    }

    @Test
    @Order(1)
    void gogglesAndParticlesOfTheRunningEngineComeFromTheClientSide() {
        // Reads the goggles output printed at the end of the build script rather than issuing a
        // new command.
        assertTrue(text(running).contains("Firing cylinders: 4 of 4"), running.toString());
        List<String> out = run("particles");
        // Both particle kinds must have a positive count after the "=" of their label.
        assertTrue(number(out, "create_engines:gas=") > 0 && number(out, "create_engines:glow=") > 0, out.toString());
    }

    @Test
    @Order(2)
    void aRunningEngineNearbyShakesTheCameraAndLoggingOutForgetsIt() {
        List<String> shaking = run("look 0 64 44 north", "render 2 20");
        // The test looks at the crank and renders frames, and the camera roll must then be
        // nonzero.
        assertNotEquals(0, number(shaking, "roll"), shaking.toString());
        assertFalse(text(shaking).contains("[error]"), shaking.toString());
        List<String> after = run("rejoin", "render 1", "sounds");
        // After a rejoin, the roll must be exactly 0 and no engine sound may still be playing.
        assertEquals(0, number(after, "roll"), after.toString());
        assertTrue(text(after).contains("[sound] (none playing)"), after.toString());
    }

    @Test
    @Order(3)
    void headphonesMuffleTheEngineThroughOpenAl() {
        List<String> out = run("tick 10", "hold head create_engines:headphones", "tick 2", "sounds", "tooltip create_engines:headphones",
                "hold head empty", "tick 2", "sounds");
        // Group 1 holds the muffled sounds and group 2 all sounds. The check needs at least one
        // sound, needs every sound muffled and allows no OpenAL errors.
        Matcher worn = Pattern.compile("headphones worn \\(low-pass filter\\): (\\d+) of (\\d+) sounds muffled.*; 0 OpenAL errors").matcher(text(out));
        assertTrue(worn.find() && Integer.parseInt(worn.group(2)) > 0 && worn.group(1).equals(worn.group(2)), out.toString());
        // Once the headphones are taken off, the same report must show that none of the sounds are
        // muffled.
        assertTrue(text(out).contains("headphones off (low-pass filter): 0 of"), out.toString());
        assertFalse(text(out).contains("no filter"), out.toString());
    }

    @Test
    @Order(4)
    void aCaptureWhileTheEngineRunsHoldsItsFiringRate() {
        // The capture file goes under the directory named by the host.run system property, or
        // under target/host-run when the property is not set.
        Path wav = Path.of(System.getProperty("host.run", "target/host-run"), "clientjobs-engine.wav");
        // The block readouts before and after the 4-second capture give two speeds that bracket
        // it. rpm.get(1) throws if fewer than two are printed.
        List<String> out = run("block 0 64 44", "listen 4 " + wav, "block 0 64 44");
        Matcher speed = Pattern.compile("speed ([0-9.]+) rpm").matcher(text(out));
        List<Double> rpm = new ArrayList<>();
        while (speed.find()) rpm.add(Double.parseDouble(speed.group(1)));
        // Matches one line per captured second. Group 1 is the level in dB and the optional group
        // 3 is the pulse rate, which is null when the line has none.
        Matcher second = Pattern.compile("\\[listen\\] \\d s: (-?[0-9.]+) dB(, ([0-9.]+) pulses/s)?").matcher(text(out));
        List<Double> pulses = new ArrayList<>();
        while (second.find()) {
            // Every captured second must be louder than -60 dB, including seconds that have no
            // pulse rate.
            assertTrue(Double.parseDouble(second.group(1)) > -60, out.toString());
            if (second.group(3) != null) pulses.add(Double.parseDouble(second.group(3)));
        }
        // Four cylinders fire once each in two turns of the crank; the speed may drift a little meanwhile.
        double low = 4 * Math.min(rpm.get(0), rpm.get(1)) / 120, high = 4 * Math.max(rpm.get(0), rpm.get(1)) / 120;
        // At 600 rpm before and after, low and high are both 4 * 600 / 120 = 20, so a pulse rate
        // between 17 and 23 passes. One such second is enough.
        assertTrue(pulses.stream().anyMatch(p -> p > 0.85 * low && p < 1.15 * high), out.toString());
    }

    @Test
    @Order(5)
    void blueprintScreensShowCopyAndImport() {
        // The blueprint is used on the crank and then used twice more, the second time while
        // sneaking. The output must show the blueprint screen, the part list and the clipboard
        // message.
        List<String> sheet = run("hold create_engines:blueprint", "use 0 64 44 north", "useitem", "useitem sneak");
        String shown = text(sheet);
        assertTrue(shown.contains("[screen] BlueprintScreen") && shown.contains("[screen] 4 x Cylinder"), shown);
        assertTrue(shown.contains("[actionbar] Copied the blueprint to the clipboard"), shown);
        // Part lines come most first.
        List<Integer> counts = new ArrayList<>();
        Matcher part = Pattern.compile("\\[screen\\] (\\d+) x ").matcher(shown);
        while (part.find()) counts.add(Integer.parseInt(part.group(1)));
        // Sorting a copy in descending order must leave it unchanged, so [4, 2, 1] passes and [1,
        // 4] fails.
        assertEquals(counts.stream().sorted((a, b) -> b - a).toList(), counts);
        List<String> imported = run("hold create_engines:blueprint", "useitem", "paste", "click Import");
        assertTrue(text(imported).contains("[screen] BlueprintImportScreen") && text(imported).contains("[actionbar] Imported"), imported.toString());
        // Typing 30 001 characters must make the import fail with "too long" and leave no screen
        // open.
        List<String> tooLong = run("hold create_engines:blueprint", "useitem", "type " + "a".repeat(30_001), "click Import", "screen");
        assertTrue(text(tooLong).contains("too long") && text(tooLong).contains("[screen] (none)"), tooLong.toString());
        // Reads the client's overlay message directly, so the check needs the in-process Minecraft
        // instance, and the text must be red.
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.RED), Minecraft.getInstance().gui.getOverlayMessage().getStyle().getColor());
        // The held item carries a blueprint component with unreadable text, and using it must open
        // the damaged notice.
        List<String> damaged = run("hold create_engines:blueprint{\"create_engines:blueprint\":{\"text\":\"garbage\",\"name\":\"Bad\",\"parts\":3}}",
                "useitem");
        assertTrue(text(damaged).contains("[screen] This blueprint is damaged"), damaged.toString());
        // Empties the hand and closes any screen, so later tests do not start with the blueprint
        // or an open screen.
        run("hold empty");
        Minecraft.getInstance().setScreen(null);
    }

    @Test
    @Order(6)
    void theBuildPreviewDrawsFreeCellsAndTakenOnesThroughWalls() {
        List<String> out = run("hold create_engines:blueprint", "use 0 64 44 north", "swap", "hold create_engines:bank_builder",
                "look -2 64 44 west", "render 1", "hold empty", "hold off empty");
        // Both line counts are matched with a leading space so that larger numbers ending in the
        // same digits do not match.
        assertTrue(text(out).contains(" lines 744") && text(out).contains(" create_engines_lines_through_walls 24 (through walls)"), out.toString());
    }

    @Test
    @Order(7)
    void exhaustParticlesExpireOnceTheFuelIsCut() {
        // The signal at 0 65 45 on the cam line cuts the fuel, and 100 ticks later no exhaust gas
        // particles may be left.
        List<String> out = run("redstone 0 65 45 15 west", "tick 100", "particles");
        assertFalse(text(out).contains("create_engines:gas="), out.toString());
    }

    @Test
    void renderersAndVisualsRunEachFrameAndShaftClockShiftsTheSharedAngle() {
        List<String> out = run("place 20 64 34 create_engines:differential", "place 22 64 34 create_engines:summing_differential",
                "place 24 64 34 create_engines:framed_blueprint", "place 26 64 34 create_engines:exhaust_outlet facing=up",
                "place 26 65 34 create_engines:rain_cap", "place 28 64 34 create_engines:maker_plate", "place 30 64 34 create_engines:turbocharger",
                "place 32 64 34 create_engines:cast_flywheel", "place 34 64 34 create_engines:rotor_housing", "look 24 64 34 up", "render 2 2");
        // The exhaust outlet, cast flywheel and maker plate are placed but not checked by name.
        // Only the six listed ids must appear.
        for (String id : List.of("differential", "summing_differential", "framed_blueprint", "rain_cap", "turbocharger", "rotor_housing"))
            assertTrue(text(out).contains("create_engines:" + id + "="), id + " in " + out);
        assertFalse(text(out).contains("[error]"), out.toString());
        Minecraft minecraft = Minecraft.getInstance();
        run("render 1");
        // The shared angle is read for the same arguments before and after the clock shift.
        double before = new RenderRotation().at(0f, 1f);
        // Moves the renderer's tick clock forward by ten without ticking the world.
        minecraft.levelRenderer.ticks += 10;
        run("render 1");
        double after = new RenderRotation().at(0f, 1f);
        // Puts the clock back and renders once more, so later tests see the clock unchanged.
        minecraft.levelRenderer.ticks -= 10;
        run("render 1");
        // Ten ticks more on the renderer's clock turn a 1 rpm shaft's shared angle by 10 / 20 s * 6 degrees a second.
        assertEquals(3, after - before, 1e-3);
    }

    @Test
    void frostFormsOnNitrousTanksAndBubblesRiseInWindowedOnes() {
        // The two tanks hold the same nitrous oxide and differ only in the plain shape given to
        // the second one.
        List<String> out = run("place 40 64 38 create:fluid_tank", "place 43 64 38 create:fluid_tank shape=plain",
                "fill 40 64 38 create_engines:nitrous_oxide 8000", "fill 43 64 38 create_engines:nitrous_oxide 8000",
                "look 41 64 38 north", "render 1 1", "render 1 40");
        // The last line belongs to the 40-tick render, which must show both frost and bubble
        // textures.
        String last = out.get(out.size() - 1);
        assertTrue(last.contains("frost.png] ") && last.contains("nitrous_bubble.png] "), out.toString());
        // Per the message, the line four from the end comes from the first render, which must have
        // no frost yet.
        assertFalse(out.get(out.size() - 4).contains("frost.png"), "no frost on the first tick: " + out);
    }

    @Test
    void coloursAndModelsComeFromTheirHandlers() {
        List<String> out = run("place 20 70 40 create_engines:column_section tint=0", "colour 20 70 40", "colour create_engines:diesel_bucket",
                "place 22 70 40 create_engines:engine_casing", "place 23 70 40 create_engines:engine_casing",
                "place 22 71 40 create_engines:engine_riveted_casing", "model 22 70 40",
                "place 26 70 40 create_engines:engine_cased_cogwheel axis=x", "place 26 71 40 create_engines:engine_cased_cogwheel axis=x",
                "model 26 70 40", "place 28 70 40 create_engines:exhaust_manifold", "model 28 70 40");
        int c = WindowTint.byOrdinal(0).colour();
        // Splits the tint-0 colour into its 8-bit red, green and blue channels.
        int r = c >> 16 & 0xFF, g = c >> 8 & 0xFF, b = c & 0xFF;
        // Moves each channel a quarter of the way to 255 using integer division. A red of 64
        // becomes 64 + 191 / 4 = 111, which is 6F, and %06X pads the result to six hex digits.
        String lightened = String.format("%06X", (r + (255 - r) / 4) << 16 | (g + (255 - g) / 4) << 8 | (b + (255 - b) / 4));
        String shown = text(out);
        assertTrue(shown.contains("tint 0 #FFFFFF, tint 1 #" + lightened + ", tint 2 #FFFFFF"), shown);
        // The negative lookahead requires bucket layer 1 to be some colour other than white.
        assertTrue(shown.matches("(?s).*diesel_bucket: layer 0 #FFFFFF, layer 1 #(?!FFFFFF).*"), shown);
        assertTrue(shown.contains("[model] north: create_engines:block/engine_casing_connected, joins east\n"), shown);
        assertTrue(shown.contains("StyledCogCTBehaviour\n[model] down: create_engines:block/engine_casing_connected\n"), shown);
        assertTrue(shown.contains("[model] west: create_engines:block/engine_casing_connected, joins up"), shown);
        assertTrue(shown.contains("exhaust_manifold at 28, 70, 40: the default state's model shared by"), shown);
    }

    @Test
    void fuelAndPartTooltipsAreEnglishAndTheHarnessesStayAbsent() {
        List<String> out = run("tooltip create_engines:diesel_bucket", "tooltip create_engines:piston_ring", "tooltip create_engines:heavy_crank_throw");
        String shown = text(out);
        assertTrue(shown.contains("[tooltip] Engine fuel\n[tooltip] Energy: 36 per mB\n[tooltip] Lights by compression"), shown);
        assertTrue(shown.contains("[tooltip] Goes on a fitted piston, up to 3."), shown);
        assertTrue(shown.contains("[tooltip] Smooths one or two cylinders"), shown);
        // No raw translation key may be left in any of the three tooltips.
        assertFalse(shown.contains("create_engines."), shown);
        // Each harness class must be absent from the test classpath.
        for (String harness : List.of("com.ixtano.client.VisualSmokeTest", "com.ixtano.client.smoke.SmokeAudit", "com.ixtano.client.ShowcaseRun"))
            assertThrows(ClassNotFoundException.class, () -> Class.forName(harness));
    }
}
