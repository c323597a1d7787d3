/*
 * Drives the started game through Game.run, which takes console lines and returns its output
 * lines, and checks the registries and files the game leaves under Game.RUN. The /ce test deletes
 * the dump file first and always ends on the standard preset, whatever fails. The goggles test
 * places every block of the mod that has an item, reads each one, and rejects any line showing an
 * untranslated key or an unfilled placeholder.
 */
package com.ixtano.start;

import com.ixtano.IxtaNo;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

import static com.ixtano.start.Game.flat;
import static com.ixtano.start.Game.run;
import static org.junit.jupiter.api.Assertions.*;

/** Jobs 1, 2 and 4 of the start: the mod loaded by the launcher, the /ce commands, and every part's goggles in English. */
class StartJobsTest {

    @Test
    void startLoadsTheModRegistersItsEntriesAndWritesTheConfigFiles() throws IOException {
        List<String> out = run("tooltip create_engines:crankshaft");
        assertEquals("[tooltip] Crankshaft", out.get(0), out.toString());
        // Each of the four registries needs at least one id in the mod's namespace; the registry's
        // toString in the message names the one that failed.
        for (Registry<?> registry : List.of(BuiltInRegistries.BLOCK, BuiltInRegistries.ITEM, BuiltInRegistries.FLUID,
                BuiltInRegistries.BLOCK_ENTITY_TYPE))
            assertTrue(registry.keySet().stream().anyMatch(id -> id.getNamespace().equals(IxtaNo.MOD_ID)), registry.toString());
        assertTrue(BuiltInRegistries.FLUID.containsKey(IxtaNo.asResource("diesel")));
        assertTrue(BuiltInRegistries.BLOCK_ENTITY_TYPE.containsKey(IxtaNo.asResource("crankshaft")));
        // The client config only needs some key = value line; the server config, kept in the
        // world's serverconfig folder, must name stressPerTorque.
        assertTrue(Files.readString(Game.RUN.resolve("config/create_engines-v2-client.toml")).contains("="));
        assertTrue(Files.readString(Game.RUN.resolve("world/serverconfig/create_engines-v2-server.toml")).contains("stressPerTorque"));
    }

    @Test
    void ceCommandsReportAndPresetsApplyOrSayWhyNot() throws IOException {
        Path dump = Game.RUN.resolve("create_engines-dump.txt");
        // Deleted first, so the read after /ce dump proves that this run wrote the file.
        Files.deleteIfExists(dump);
        try {
            List<String> help = run("/ce");
            assertEquals(help, run("/ce help"));
            assertTrue(flat(help).contains("/ce preset <name> apply the balance and switches of a shipped preset"), help.toString());
            assertTrue(flat(run("/ce config")).contains("File: config/create_engines-v2-server.toml"));
            String fuels = flat(run("/ce fuels"));
            // Matches a reply such as "5 fluids are engine fuels ... create_engines:diesel from
            // ...": a count, then diesel followed by "from".
            assertTrue(fuels.matches(".*\\d+ fluids are engine fuels .*create_engines:diesel from .*"), fuels);
            assertTrue(flat(run("/ce parts")).contains("Cam profiles (data/create_engines/cam_profiles"));
            assertTrue(flat(run("/ce api")).contains("Create: Engine Engineer API"));
            String wrote = flat(run("/ce dump"));
            assertTrue(wrote.contains("lines to ") && wrote.contains("create_engines-dump.txt"), wrote);
            assertTrue(Files.readString(dump).contains("stressPerTorque"));
            assertTrue(flat(run("/ce preset")).contains("Presets: casual, standard, expert."));
            for (String preset : List.of("casual", "expert", "standard"))
                assertTrue(flat(run("/ce preset " + preset)).contains("Preset " + preset + ": "), preset);
            assertEquals(List.of("[chat] There is no preset called nosuch. The presets are casual, standard, expert."),
                    run("/ce preset nosuch"));
        } finally {
            // Runs even when an assertion above fails, so no test leaves casual or expert applied.
            run("/ce preset standard");
        }
    }

    @Test
    void gogglesOnEveryKindOfPartReadInEnglish() {
        // Every block of the mod that has an item, three blocks apart in two rows; a rain cap sits on an exhaust outlet.
        List<String> place = new ArrayList<>();
        List<String> read = new ArrayList<>();
        // Sorted so each block keeps the same slot, and so the same position, on every run.
        List<ResourceLocation> ids = BuiltInRegistries.BLOCK.keySet().stream()
                .filter(id -> id.getNamespace().equals(IxtaNo.MOD_ID) && BuiltInRegistries.BLOCK.get(id).asItem() != Items.AIR)
                .sorted().toList();
        for (int i = 0; i < ids.size(); i++) {
            // Rows of 41 slots, three blocks apart on x: slot 0 is at -60 100 -63, slot 40 at 60
            // 100 -63, and slot 41 starts the second row at -60 100 -60.
            String pos = (-60 + 3 * (i % 41)) + " 100 " + (i < 41 ? -63 : -60);
            // The outlet's line goes in before the cap's, so the cap is placed onto an outlet that
            // is already there.
            if (ids.get(i).getPath().equals("rain_cap")) place.add("place " + pos.replace(" 100 ", " 99 ") + " create_engines:exhaust_outlet");
            place.add("place " + pos + " " + ids.get(i));
            read.add("goggles " + pos);
        }
        List<String> placed = run(place.toArray(String[]::new));
        assertTrue(placed.stream().noneMatch(line -> line.startsWith("[error]")), placed.toString());
        // Put at the front, so 40 ticks pass before any goggles read.
        read.add(0, "tick 40");
        List<String> lines = run(read.toArray(String[]::new));
        // With 50 blocks, for example, the reads must give at least 101 lines.
        assertTrue(lines.size() > ids.size() * 2, lines.toString());
        for (String line : lines) {
            // The mod id followed by a dot means an untranslated key showed through.
            assertFalse(line.contains(IxtaNo.MOD_ID + ".") || line.startsWith("[error]"), line);
            // Catches placeholders left unfilled, such as %s, %d or %2$s.
            assertFalse(line.matches(".*%(\\d\\$)?[sd].*"), line);
        }
    }
}
