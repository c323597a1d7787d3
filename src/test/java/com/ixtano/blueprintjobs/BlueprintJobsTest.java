/*
 * Drives console commands through Game.run and checks the lines the game prints back for each
 * blueprint job, against one engine built before all tests. Most tests first call record on that
 * engine, so they start from the same 13-part print. The tests share one world, so each one builds
 * at its own coordinates and puts back the game mode it changes.
 */
package com.ixtano.blueprintjobs;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.ixtano.start.Game.flat;
import static com.ixtano.start.Game.run;
import static org.junit.jupiter.api.Assertions.*;

/** Blueprint jobs from the console: record, copy and import, export, build with the bank builder, damaged text, framed blueprints. */
class BlueprintJobsTest {
    /** The engine these jobs record, at x -50..-47, z 19..21. */
    private static final String AT = "-49 65 20";

    @BeforeAll
    static void buildEngine() {
        // Builds the engine that every record call reads, then lets twenty ticks pass before any
        // test records it.
        run(Bench.engine(-50, 64, 20));
        run("tick 20");
    }

    private static List<String> record(String name) {
        // Holds a blank blueprint, names it, then uses it while sneaking on the engine block at
        // AT; the returned lines carry the "Recorded N parts" actionbar.
        return run("hold create_engines:blueprint", "rename " + name, "use " + AT + " north sneak");
    }

    @Test
    void recordingCleansTheNameCopyingGivesTheTextAndImportingItIsThrottledAndCapped() {
        String name = "A Very Long Engine Name That Goes On And On Past Fifty";
        assertTrue(record(name).contains("[actionbar] Recorded 13 parts"));
        // The name has 54 characters and substring(0, 48) ends at "Past", so the tooltip proves
        // the name is cut to its first 48 characters.
        assertTrue(run("tooltip").contains("[tooltip] " + name.substring(0, 48) + ": 13 parts"));
        // Sneaking with the item copies its text to the clipboard, and the import below pastes
        // that copy.
        assertTrue(run("useitem sneak").contains("[actionbar] Copied the blueprint to the clipboard"));
        // useitem on a blank opens the paste screen, paste fills it from the clipboard, and Import
        // writes the print onto the held blank.
        List<String> imported = run("hold create_engines:blueprint", "useitem", "paste", "click Import", "tooltip");
        assertTrue(flat(imported).contains("[screen] Paste a blueprint"), imported.toString());
        assertTrue(imported.contains("[actionbar] Imported " + name.substring(0, 48) + ": 13 parts"), imported.toString());
        // A second import in the same tick is dropped by the per-player throttle: the blank stays blank.
        List<String> again = run("hold create_engines:blueprint", "useitem", "paste", "click Import", "tooltip");
        // Both conditions must hold: no Imported line is printed, and the tooltip still reads
        // Blank.
        assertTrue(again.stream().noneMatch(l -> l.startsWith("[actionbar] Imported")) && flat(again).contains("Blank."), again.toString());
        // Twenty ticks pass first, so the throttle no longer applies and the refusal comes from
        // the damaged text.
        assertTrue(run("tick 20", "useitem", "type CEBP2:notvalid", "click Import")
                .contains("[actionbar] That blueprint was refused: the text is damaged or cut short"));
        // 30,001 characters is one past the 30,000 cap; the tick again clears the throttle first.
        List<String> tooLong = run("tick 20", "useitem", "type " + "A".repeat(30_001), "click Import");
        assertTrue(tooLong.contains("[actionbar] That is too long to import: at most 30000 characters"), tooLong.toString());
    }

    @Test
    void exportWritesASchematicForThePlayerAndABrokenTextIsRefusedAndShownDamaged() throws IOException {
        record("Export Me");
        List<String> out = run("hold off create:empty_schematic", "useitem main", "inventory");
        // Pulls the written .nbt file name from the output; the file lands under
        // schematics/uploaded/Dev, Dev being the player the tests run as.
        Matcher wrote = Pattern.compile("\\[actionbar] Wrote the schematic (\\S+\\.nbt)").matcher(flat(out));
        assertTrue(wrote.find(), out.toString());
        Path file = Path.of("schematics", "uploaded", "Dev", wrote.group(1));
        // The finally deletes the file even when an assertion fails, so no schematic is left
        // behind.
        try {
            assertTrue(Files.size(file) > 0);
            // The empty schematic in the off hand is used up, and a written schematic shows in the
            // inventory.
            assertTrue(out.contains("[inventory] off hand: empty") && flat(out).contains("create:schematic"), out.toString());
        } finally {
            Files.deleteIfExists(file);
            // The game's schematics folder goes too, once empty.
            for (Path dir = file.getParent(); dir != null; dir = dir.getParent()) {
                try {
                    // deleteIfExists throws on a folder that still holds files, and that ends the
                    // walk up the tree.
                    Files.deleteIfExists(dir);
                } catch (IOException notEmpty) {
                    break;
                }
            }
        }
        // A blueprint whose stored text cannot be read; the name and part count in its data do not
        // let it export.
        String broken = "hold create_engines:blueprint{\"create_engines:blueprint\":{\"text\":\"CEBP2:broken\",\"name\":\"Old\",\"parts\":5}}";
        assertTrue(run(broken, "hold off create:empty_schematic", "useitem main")
                .contains("[actionbar] That blueprint is damaged or does not belong to this version"));
        // With the off hand emptied, using the broken blueprint opens the damaged screen instead
        // of the sheet.
        assertTrue(run("hold off empty", "useitem").contains("[screen] This blueprint is damaged and cannot be read"));
    }

    @Test
    void theBankBuilderBuildsTheRecordedEngineOnlyWhereThePlayerMayBuild() {
        record("Copy");
        run("swap", "hold create_engines:bank_builder", "place -40 63 27 minecraft:stone");
        try {
            // Adventure mode may not build, so the refusal lists the blocked cell -40, 64, 27,
            // just above the clicked stone.
            List<String> refused = run("gamemode adventure", "use -40 63 27 up");
            assertTrue(refused.contains("[actionbar] You may not build here:") && refused.contains("[chat]   -40, 64, 27"), refused.toString());
            // In creative mode the same use builds all 13 recorded parts.
            assertTrue(flat(run("gamemode creative", "use -40 63 27 up")).contains("[actionbar] Built 13 parts"));
            // Aimed at the original engine, the build fails because its parts already fill the
            // cells.
            assertTrue(flat(run("use " + AT + " up")).contains("Something is in the way of Copy"));
        } finally {
            // Puts back survival mode whatever the asserts did, because the world is shared with
            // the other tests.
            run("gamemode survival");
        }
        // The copy (turned to the player's facing) is the same build: applying the blueprint finds every dial set.
        assertTrue(run("swap", "use -39 65 27 north").contains("[actionbar] Every dial is already set as the blueprint has it"));
    }

    @Test
    void aFramedBlueprintHangsTurnsComesBackAndFramesJoinIntoOneSheet() {
        record("Twin Cam");
        run("swap", "place -30 64 31 minecraft:stone", "place -29 64 31 minecraft:stone", "place -30 65 31 minecraft:stone",
                "place -29 65 31 minecraft:stone", "hold create_engines:framed_blueprint 4", "use -30 64 31 north", "use -29 64 31 north",
                "use -30 65 31 north");
        // Three frames make an L, not a sheet; the fourth closes the square and all four join.
        assertTrue(flat(run("block -30 64 30")).contains("join_down=false,join_left=false,join_right=false,join_up=false"));
        // The fourth frame at -29 65 closes the 2 by 2 square.
        run("use -29 65 31 north");
        // The frame at -30 64 now joins its neighbours at -29 64 and -30 65, reported as left and
        // up.
        assertTrue(flat(run("block -30 64 30")).contains("join_down=false,join_left=true,join_right=false,join_up=true"));
        // The opposite corner joins down and right, so all four now form one sheet.
        assertTrue(flat(run("block -29 65 30")).contains("join_down=true,join_left=false,join_right=true,join_up=false"));

        // Using the recorded blueprint on a frame hangs it, and the renderer then draws its name
        // across the sheet.
        run("swap", "use -30 64 30 north");
        String hung = textOnSheet();
        assertTrue(hung.startsWith("\"Twin Cam\""), hung);
        record("Other");
        // A frame that already holds a print refuses another until the first is taken out.
        assertTrue(run("use -30 64 30 north").contains("[actionbar] The frame already holds a blueprint: sneak with an empty hand to take it out"));
        // An empty-hand use without sneaking turns the hung print, so the rendered text changes
        // but still starts with the name.
        run("hold empty", "use -30 64 30 north");
        String turned = textOnSheet();
        assertNotEquals(hung, turned);
        assertTrue(turned.startsWith("\"Twin Cam\""), turned);
        // Sneaking with an empty hand takes the print back into the main hand and leaves nothing
        // to render.
        assertTrue(run("use -30 64 30 north sneak", "inventory").contains("[inventory] main hand: 1 create_engines:blueprint"));
        assertEquals("", textOnSheet());
    }

    /** The text the frames' renderer writes, with where it starts. */
    private static String textOnSheet() {
        // Keeps only the render lines that carry text, drops their prefix and joins them with
        // spaces; with nothing hung the result is the empty string.
        return String.join(" ", run("render").stream().filter(l -> l.startsWith("[render] text"))
                .map(l -> l.substring("[render] text ".length())).toList());
    }
}
