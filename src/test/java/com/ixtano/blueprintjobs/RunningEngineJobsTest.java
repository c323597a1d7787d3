/*
 * Builds and starts one engine before all tests, with an add-on's assist motor under it and a
 * renamed maker's plate on it. It keeps the advancement list from before the build and the lines
 * printed during the start, so later tests can check announcements. Tests run in @Order groups:
 * order 0 records and copies the running engine and drives a second engine to a stall, order 1
 * stamps plates, order 2 checks the advancement the start earned, and order 3 reads the add-on's
 * messages and finally cuts this engine's fuel. Any extra engine a test needs is built at its own
 * coordinates, away from the shared one.
 */
package com.ixtano.blueprintjobs;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static com.ixtano.start.Game.flat;
import static com.ixtano.start.Game.run;
import static org.junit.jupiter.api.Assertions.*;

/** Jobs on a running engine (x 10..13, z 18..21, an add-on's assist motor under it): maker's plate, advancements, the API. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RunningEngineJobsTest {
    /**
     * Advancement lines printed before this class built anything, so a test can tell whether the
     * goal was first reached here.
     */
    private static List<String> advancementsBefore;
    /**
     * Lines printed while the engine started; the advancement and add-on tests read their chat
     * announcements from it.
     */
    private static List<String> started;

    @BeforeAll
    static void startEngine() {
        advancementsBefore = run("advancements");
        run(Bench.engine(10, 64, 20));
        // The plate is renamed with extra spaces, and they are gone when the plate later shows
        // "Old Faithful".
        run("place 12 63 20 example_addon:assist_motor", "hold create_engines:maker_plate", "rename  Old   Faithful",
                "use 11 65 20 north", "tick 20");
        started = run(Bench.start(10, 64, 20));
        // Runs 100 ticks after the start, so the recording and plate tests meet an engine that is
        // already running.
        run("tick 100");
    }

    @Test
    @Order(0)
    void aBlueprintRecordedFromTheRunningEngineMatchesAStoppedCopyBuiltFromIt() {
        // Records the engine at 11 65 20 while it runs, then holds the bank builder to put a copy
        // at 40 63 40.
        run("hold create_engines:blueprint", "rename Running", "use 11 65 20 north sneak", "swap", "hold create_engines:bank_builder",
                "place 40 63 40 minecraft:stone");
        try {
            // Creative mode lets the builder place, and the finally puts back survival mode
            // whatever happens.
            assertTrue(flat(run("gamemode creative", "use 40 63 40 up")).contains("[actionbar] Built"));
        } finally {
            run("gamemode survival");
        }
        // Applying the blueprint to the copy finds nothing to change, so the dials recorded from
        // the running engine match the built copy.
        List<String> applied = run("tick 20", "swap", "use 39 65 40 north", "hold empty");
        assertTrue(applied.contains("[actionbar] Every dial is already set as the blueprint has it"), applied.toString());
    }

    @Test
    @Order(0)
    void anEngineLuggedToAStallShowsNoCycleOnItsCylinder() {
        // A separate engine at 50 64 60, so the stall does not touch the class's shared engine.
        run(Bench.engine(50, 64, 60));
        run("tick 20");
        run(Bench.start(50, 64, 60));
        // Four pumps load it near its rating and a lowered rack starves it: it lugs down firing and stalls.
        run("place 54 64 60 create:mechanical_pump facing=north", "place 55 64 60 create:mechanical_pump facing=north",
                "place 56 64 60 create:mechanical_pump facing=north", "place 57 64 60 create:mechanical_pump facing=north",
                "redstone 50 65 61 13 west");
        String stalled = "";
        // Polls up to ten times, 100 ticks apart, until the goggles show the stall; the cylinder
        // above is read in the same pass.
        for (int i = 0; i < 10 && !stalled.contains("Engine Stalled"); i++) stalled = flat(run("tick 100", "goggles 50 64 60", "goggles 51 65 60"));
        assertTrue(stalled.contains("Engine Stalled") && stalled.contains("Cylinder Has not completed a cycle"), stalled);
    }

    @Test
    @Order(1)
    void theMakersPlateRefusesUntilMeasuredThenStampsKeepsItsNameAndBuilderAndTakesAFinish() {
        // A plate fixed to a lone stone block has no engine, so using it is refused.
        run("place 30 70 17 minecraft:stone", "hold create_engines:maker_plate", "use 30 70 17 north", "hold empty");
        assertTrue(run("use 30 70 16 north").contains("[actionbar] The plate is not fixed to an engine"));
        // A plate on a fresh engine without fuel: being measured once the engine is assembled, then no power.
        List<String> place = new ArrayList<>(List.of(Bench.engine(30, 64, 20)));
        place.addAll(List.of("hold create_engines:maker_plate", "use 31 65 20 north", "hold empty"));
        // Builds the engine and fixes a plate at 31 65 20 in one batch, with no fuel and no start.
        run(place.toArray(String[]::new));
        // A LinkedHashSet keeps each distinct actionbar message once, in the order it first
        // appeared, so the 40 single-tick uses reduce to the sequence of states.
        Set<String> said = new LinkedHashSet<>();
        for (int i = 0; i < 40; i++) run("tick 1", "use 31 65 19 north").stream().filter(l -> l.startsWith("[actionbar]")).forEach(said::add);
        // The not-fixed message can come before the engine is assembled, so it is dropped and only
        // the measuring and no-power states are compared.
        said.remove("[actionbar] The plate is not fixed to an engine");
        assertEquals(List.of("[actionbar] The engine's curve is still being measured", "[actionbar] The engine has no power to stamp"),
                List.copyOf(said));

        // Stamps the shared engine's plate; the torque prints as SU, maybe with a k suffix, at a
        // whole RPM.
        assertTrue(stamp("11 65 19").matches(".*\\[actionbar] Stamped: [0-9.k]+ SU at \\d+ RPM.*"));
        String goggles = flat(run("goggles 11 65 19"));
        // The goggles show the cleaned name, the builder Dev and a class letter.
        assertTrue(goggles.contains("Old Faithful Built by Dev Peak torque:") && goggles.contains("Class D"), goggles);
        assertTrue(flat(run("render")).contains("[render] text \"Old Faithful\" #170F04 from"));
        // Cyan dye changes the text colour from #170F04 to #0C0804.
        assertTrue(flat(run("hold minecraft:cyan_dye", "use 11 65 19 north", "render")).contains("[render] text \"Old Faithful\" #0C0804 from"));
        // A glow ink sac adds full-bright and keeps the colour.
        assertTrue(flat(run("hold minecraft:glow_ink_sac", "use 11 65 19 north", "render"))
                .contains("[render] text \"Old Faithful\" #0C0804 full-bright from"));
        // A water bucket washes the dye back to #170F04 but leaves full-bright on.
        assertTrue(flat(run("hold minecraft:water_bucket", "use 11 65 19 north", "hold empty", "render"))
                .contains("[render] text \"Old Faithful\" #170F04 full-bright from"));
    }

    /** Uses the plate with an empty hand, every half second while the engine is measured, until it is stamped. */
    private static String stamp(String plate) {
        String said = "";
        // Up to 20 tries, ten ticks apart, stopping at the first Stamped line; the last output is
        // returned either way, and callers assert on it.
        for (int i = 0; i < 20 && !said.contains("Stamped"); i++) said = flat(run("hold empty", "use " + plate + " north", "tick 10"));
        return said;
    }

    @Test
    @Order(1)
    void aPlateStampedOnAFreshlyMeasuredEngineIsOutOfDateOnceAPartIsAdded() {
        // Another engine at 50 64 70 is started and run for 100 ticks before the plate goes on at
        // 51 65 70.
        run(Bench.engine(50, 64, 70));
        run("tick 20");
        run(Bench.start(50, 64, 70));
        run("tick 100", "hold create_engines:maker_plate", "use 51 65 70 north");
        assertTrue(stamp("51 65 69").contains("Stamped"));
        // Adds a spark plug at 51 66 70 and runs 400 ticks; the added part must make the stamp
        // read as out of date.
        run("hold create_engines:spark_plug", "use 51 66 70 north", "hold empty", "tick 400");
        assertTrue(flat(run("goggles 51 65 69")).contains("Stamp out of date"));
    }

    @Test
    @Order(2)
    void milestonesOfTheRunningEngineAreMadeAdvancementsOfItsOperatorAnnouncedAsTheGameDoes() {
        List<String> now = run("advancements");
        // The advancement is listed under the mod's create_engines namespace.
        assertTrue(now.stream().anyMatch(l -> l.startsWith("[advancement] It's Alive! (create_engines:")), now.toString());
        // Announced when this engine made it; a game that made it earlier (another test's engine) only lists it.
        boolean earlier = advancementsBefore.stream().anyMatch(l -> l.startsWith("[advancement] It's Alive!"));
        // If the game already had the goal before this class ran, only the listing is checked;
        // otherwise the start must have announced it.
        assertTrue(earlier || started.contains("[chat] Dev has reached the goal [It's Alive!]"), started.toString());
    }

    @Test
    @Order(3)
    void anAddOnReadsTheEngineAddsATorqueSourceTimesACamAndHearsStateChangesAndMilestones() {
        // The assist add-on heard both the start and the engine_running milestone while the engine
        // started.
        assertTrue(started.contains("[chat] [Assist] engine at 10, 64, 20 started"), started.toString());
        assertTrue(started.contains("[chat] [Assist] engine at 10, 64, 20 reached engine_running"), started.toString());
        // Each milestone reaches listeners once, though the engine is rebuilt while it cranks.
        assertEquals(1, started.stream().filter("[chat] [Assist] engine at 10, 64, 20 reached cranking"::equals).count(), started.toString());
        // The add-on's view, read through the API, gives the status, the speed and how many
        // cylinders are firing.
        assertTrue(run("addon view 11 65 20").get(0).matches("\\[addon] RUNNING, \\d+ rpm, 1 of 1 cylinders firing, .*"));
        assertTrue(flat(run("goggles 10 64 20")).contains("Assist motor: off (no redstone signal)"));
        // A full redstone signal below the motor turns it on, and 40 ticks later the goggles show
        // its added torque.
        assertTrue(flat(run("redstone 12 63 20 15 down", "tick 40", "goggles 10 64 20")).contains("Assist motor: pushing, +0.05 torque"));
        // Turns the signal off again, so the motor does not push in the later steps.
        run("redstone 12 63 20 0 down");
        // The lobe at 11 65 21 sits on the camshaft and can be timed; one cell further along there
        // is no camshaft.
        assertEquals(List.of("[addon] timed the cam lobe at 11, 65, 21"), run("addon time 11 65 21 up x"));
        assertEquals(List.of("[addon] no camshaft at 11, 65, 22"), run("addon time 11 65 22 up x"));
        // Fuel cut by redstone on the camshaft: the engine changes state (it coasts, and stalls some 600 ticks later).
        List<String> cut = run("redstone 10 65 21 15 west", "tick 40", "redstone 10 65 21 0 west");
        assertTrue(cut.contains("[chat] [Assist] engine at 10, 64, 20 RUNNING to COASTING"), cut.toString());
        // A cylinder made by PartBlocks is a cylinder with its block entity.
        String cylinder = flat(run("place 20 70 24 create_engines:crankshaft axis=x", "place 21 70 24 create_engines:crank_throw axis=x",
                "place 21 71 24 example_addon:big_bore_cylinder facing=up", "tick 20", "goggles 21 71 24"));
        // The add-on's cylinder block reports its own piston state, which shows it has its block
        // entity.
        assertTrue(cylinder.contains("Cylinder No piston installed"), cylinder);
    }
}
