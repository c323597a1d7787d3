/*
 * Checks that the mod's state lasts between two starts of the game on one run folder: a built and
 * running engine, a chunk file in the 1.x layout, and a 1.x server config. Each test makes its own
 * Starts, whose start method runs the given console lines and returns what was printed. A second
 * start on the same Starts loads the world the first one saved, so the second output is compared
 * with the first. The chunk and config tests write their old files into the run folder before the
 * first start, so the first load has to read them.
 */
package com.ixtano.save;

import com.ixtano.start.Starts;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The mod's save and load jobs, across two starts of the game on one world (README, "Running the stand-in game"). */
class SavedWorldTest {
    /** What the player reads of blocks: goggles, block lines and tints. */
    private static List<String> readings(List<String> out) {
        // Keeps only the reading lines, in their order, so chat, tick reports and log lines that
        // differ between starts do not spoil the before-and-after comparison.
        return out.stream().filter(l -> l.startsWith("[goggles]") || l.startsWith("[block]") || l.startsWith("[colour]")).toList();
    }

    @Test
    void aRunningEngineIsSavedAndLoadedWithItsFuelOilWearPaintAndMotion() throws Exception {
        Starts game = new Starts();
        // The same five readings end the first start and open the second, so their outputs can be
        // compared position by position before the second start has ticked.
        String[] look = {"block 0 64 -58", "block 1 65 -58", "block 0 64 -59", "goggles 1 66 -58", "colour 0 64 -58"};
        // Wear mode is switched on first so the piston's stored wear of 0.3 counts; the starter
        // then cranks for 60 ticks with the signal on, and the engine is left for 80 ticks with it
        // off before the readings.
        List<String> first = game.start("config wear.wearMode true", "place 0 64 -58 create_engines:crankshaft axis=x",
                "place 1 64 -58 create_engines:crank_throw axis=x", "place 2 64 -58 create_engines:crankshaft axis=x",
                "place 1 65 -58 create_engines:cylinder facing=up", "place 1 66 -58 create_engines:cylinder_head facing=up",
                "hold create_engines:connecting_rod", "use 1 65 -58 north", "hold create_engines:piston{\"create_engines:wear\":0.3}",
                "use 1 65 -58 north", "hold create_engines:fuel_injector", "use 1 66 -58 north",
                "place 1 66 -59 create_engines:air_intake facing=north", "place 1 66 -57 create_engines:exhaust_outlet facing=south",
                "place 3 64 -58 create:cogwheel axis=x", "place 3 65 -57 create:large_cogwheel axis=x",
                "place 2 65 -57 create_engines:camshaft axis=x", "place 1 65 -57 create_engines:cam_lobe axis=x",
                "place 0 65 -57 create_engines:camshaft axis=x", "place 0 64 -59 create_engines:starter facing=south",
                "place -1 64 -58 create:shaft axis=x", "place -2 64 -58 create:encased_fan facing=west",
                "fill 1 66 -58 create_engines:diesel 1000 east", "fill 1 66 -58 create_engines:engine_oil 1000 east",
                "hold create_engines:engine_casing", "use 0 64 -58 north", "hold minecraft:cyan_dye", "use 0 64 -58 north",
                "hold create_engines:timing_tool", "use 0 64 -58 north", "motor 0 64 -60 64 facing=south",
                "redstone 0 64 -59 15", "tick 60", "redstone 0 64 -59 0", "tick 80", look[0], look[1], look[2], look[3], look[4]);
        // The whole output is the failure message, here and below, so a failing run shows
        // everything the game printed.
        assertTrue(String.join(" ", first).contains("[It's Alive!]"), first.toString());
        // The second start repeats the five readings, reads the cylinder, lets 200 ticks pass with
        // no starter signal and reads the crankshaft again.
        List<String> second = game.start(look[0], look[1], look[2], look[3], look[4], "goggles 1 65 -58", "tick 200", "goggles 0 64 -58");
        List<String> loaded = readings(second);
        // The loaded readings must begin with exactly the saved ones; the sublist of the same
        // length cuts off the goggle lines added after them.
        assertEquals(readings(first), loaded.subList(0, readings(first).size()));
        // The piston was held with a wear of 0.3 in its item data, so 30% must come back after
        // loading.
        assertTrue(String.join(" ", loaded).contains("Piston wear: 30%"), loaded.toString());
        // The casing dye used on the crankshaft must still tint indices 0 to 2 after loading.
        assertTrue(loaded.contains("[colour] create_engines:crankshaft at 0, 64, -58: tint 0 #2EB5B5, tint 1 #2EB5B5, tint 2 #2EB5B5"), loaded.toString());
        // Nothing cranks it now: the engine turns on from the speed it was saved at, and fires again.
        assertTrue(String.join(" ", second.subList(second.indexOf("ticked 200 (game time 200)"), second.size()))
                .contains("[goggles]      Running"), second.toString());
    }

    @Test
    void aChunkSavedBy1xWithPaintInItsBlockStatesLoadsWithTheDyeInTheBlockEntities() throws Exception {
        // Chunk 2, 2 as a 1.x build saved it: a red crankshaft (with its block entity's tag) and a cyan cased shaft
        // (with none) at y 64, x 40 and 41, z 40, in the section of y 64 to 79: palette indices in 4 bits a cell.
        CompoundTag chunk = new CompoundTag(), section = new CompoundTag(), states = new CompoundTag(), crank = new CompoundTag();
        ListTag palette = new ListTag(), sections = new ListTag(), entities = new ListTag();
        // Palette index 0 is air, 1 the red crankshaft and 2 the cyan cased shaft; only painted
        // entries get Properties, so air has none.
        palette.add(entry("minecraft:air", null));
        palette.add(entry("create_engines:crankshaft", "red"));
        palette.add(entry("create_engines:engine_cased_shaft", "cyan"));
        // A 16 by 16 by 16 section holds 4096 cells, and at 4 bits a cell one long holds 16 of
        // them, so 4096 / 16 = 256 longs; every cell left at 0 is air.
        long[] data = new long[256];
        // A cell's index is y << 8 | z << 4 | x in section coordinates: x 40 and 41 are 8 and 9 in
        // chunk 2, z 40 is 8 and y 64 is 0 in section 4, giving 136 and 137. Both fall in long 136
        // / 16 = 8, as cells 8 and 9 of it, so palette index 1 is shifted 8 * 4 = 32 bits and
        // index 2 is shifted 36.
        data[(8 << 4 | 8) / 16] = 1L << 8 * 4 | 2L << 9 * 4;
        states.put("palette", palette);
        states.putLongArray("data", data);
        // Section Y is the block y divided by 16: 64 / 16 = 4.
        section.putByte("Y", (byte) 4);
        section.put("block_states", states);
        sections.add(section);
        // Only the crankshaft gets a saved block entity; the test still expects the dye of both
        // parts to be moved, so loading must cope with the shaft having none.
        crank.putString("id", "create_engines:crankshaft");
        crank.putInt("x", 40);
        crank.putInt("y", 64);
        crank.putInt("z", 40);
        entities.add(crank);
        chunk.put("sections", sections);
        chunk.put("block_entities", entities);
        // Kept in target/ too, to copy into a run folder by hand (README).
        Files.createDirectories(Path.of("target", "1x-chunk"));
        // Written as compressed NBT under target, then copied into the game's own world folder.
        NbtIo.writeCompressed(chunk, Path.of("target", "1x-chunk", "c.2.2.dat"));
        Starts game = new Starts();
        // The chunk has to be in place before start, so the world's first load already finds the
        // old layout.
        Files.createDirectories(game.run.resolve("world/chunks"));
        Files.copy(Path.of("target", "1x-chunk", "c.2.2.dat"), game.run.resolve("world/chunks/c.2.2.dat"));

        List<String> out = game.start("block 40 64 40", "block 41 64 40", "colour 40 64 40", "colour 41 64 40");
        // The load reports how many parts in the chunk had their dye moved: the crankshaft and the
        // cased shaft make 2.
        assertTrue(out.stream().anyMatch(l -> l.contains("Moved the casing dye of 2 parts in chunk")), out.toString());
        List<String> read = readings(out);
        // Readings come in the order of the four commands; the block states keep their axis but no
        // longer carry a paint property.
        assertTrue(read.get(0).startsWith("[block] create_engines:crankshaft[axis=x,") && !read.get(0).contains("paint"), read.toString());
        assertTrue(read.get(1).startsWith("[block] create_engines:engine_cased_shaft[axis=x") && !read.get(1).contains("paint"), read.toString());
        // The tints must still match the red and cyan the old palette named, now that the dye is
        // in the block entities.
        assertTrue(read.get(2).endsWith("tint 0 #C54D43, tint 1 #C54D43, tint 2 #C54D43"), read.toString());
        assertTrue(read.get(3).endsWith("tint 0 #2EB5B5, tint 1 #2EB5B5, tint 2 #2EB5B5"), read.toString());
    }

    /**
     * Builds one palette entry; a null paint leaves out Properties entirely, as for air, while a
     * painted entry also gets axis x.
     */
    private static CompoundTag entry(String name, String paint) {
        CompoundTag entry = new CompoundTag(), properties = new CompoundTag();
        entry.putString("Name", name);
        if (paint != null) {
            properties.putString("axis", "x");
            properties.putString("paint", paint);
            entry.put("Properties", properties);
        }
        return entry;
    }

    @Test
    void an1xServerConfigInTheWorldIsCarriedOverOnce() throws Exception {
        Starts game = new Starts();
        Files.createDirectories(game.run.resolve("world/serverconfig"));
        // A 1.x server config with a value under an engine table is in the world before the first
        // start, and the first start must show it in power.stressPerTorque in place of the
        // default.
        Files.writeString(game.run.resolve("world/serverconfig/create_engines-server.toml"), "[engine]\nstressPerTorque = 42.5\n");
        // The value is changed to 50 in the same start, so the second start shows whether the
        // carry-over ran again and put 42.5 back.
        List<String> first = game.start("/ce config", "config power.stressPerTorque 50");
        assertTrue(first.contains("[chat] * power.stressPerTorque = 42.5   (default 78.7)"), first.toString());
        List<String> second = game.start("/ce config");
        // The second start keeps 50 and prints nothing about carrying, so the 1.x file is carried
        // over on the first load only.
        assertTrue(second.contains("[chat] * power.stressPerTorque = 50.0   (default 78.7)"), second.toString());
        assertFalse(String.join(" ", second).contains("Carried"), second.toString());
    }
}
