/*
 * Runs separate checks, each through the commands its feature uses in the shared game: a fluid
 * tagged c:naphtha in the fuel report, advancement progress taken from a 1.x file, display link
 * output, and English text for lubrication and gear lines. The tag test rebinds the fluid
 * registry's tags and puts them back afterwards. The advancement tests write the player's old
 * advancement file, rejoin and delete it, so each rejoin sees only the rows given to it.
 */
package com.ixtano.start;

import com.ixtano.IxtaNo;
import com.ixtano.registry.CEDataMaps;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;

import org.junit.jupiter.api.Test;

import static com.ixtano.start.Game.flat;
import static com.ixtano.start.Game.run;
import static org.junit.jupiter.api.Assertions.*;

/** The mended slips of the first commit, each through the path its job takes in the game (builds at z -55 to -49). */
class SlipsTest {
    /** The player's advancement file in the world, as the game names it. */
    private static final Path LEGACY = Game.RUN.resolve("world/advancements")
            .resolve(UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8)) + ".json");

    @Test
    void aFluidMadeFuelByCNaphthaIsNamedByThatTagInTheFuelReport() {
        // A pack tags one of the mod's plain fluids c:naphtha: the registry's tags are bound again with it added.
        Registry<Fluid> fluids = BuiltInRegistries.FLUID;
        // Takes the first of the mod's fluids that is a source (a flowing fluid whose source is
        // another fluid is skipped) and has no fuel data yet, so any fuel it shows must come from
        // the tag.
        Holder.Reference<Fluid> plain = fluids.holders().filter(h -> h.key().location().getNamespace().equals(IxtaNo.MOD_ID)
                && !(h.value() instanceof FlowingFluid f && f.getSource() != f) && CEDataMaps.fuel(h.value()) == null).findFirst().orElseThrow();
        Map<TagKey<Fluid>, List<Holder<Fluid>>> before = new LinkedHashMap<>();
        // Records every tag binding of every fluid as the registry has it now.
        fluids.holders().forEach(h -> h.tags().forEach(tag -> before.computeIfAbsent(tag, t -> new ArrayList<>()).add(h)));
        // The copied map shares its lists with before, so the naphtha list is replaced by a fresh
        // copy before the fluid is added; otherwise the restore would keep the fluid in the tag.
        Map<TagKey<Fluid>, List<Holder<Fluid>>> with = new LinkedHashMap<>(before);
        with.put(CEDataMaps.NAPHTHA, new ArrayList<>(before.getOrDefault(CEDataMaps.NAPHTHA, List.of())));
        with.get(CEDataMaps.NAPHTHA).add(plain);
        fluids.bindTags(with);
        try {
            List<String> fuels = run("/ce fuels");
            // The fluid's line must name the tag it takes its fuel from, and the next line must
            // give its energy.
            int at = fuels.indexOf("[chat] " + plain.key().location() + "   from the tag #c:naphtha");
            assertTrue(at >= 0, fuels.toString());
            assertTrue(fuels.get(at + 1).startsWith("[chat]     energy 37/mB"), fuels.get(at + 1));
        } finally {
            // Restored even when an assertion fails, so later tests in the session see the
            // registry's own tags.
            fluids.bindTags(before);
        }
    }

    @Test
    void anAlternatorFillingABatteryEarnsTheLastCriterionOfFullDriveline() throws IOException {
        // The other three criteria of Full Driveline come from a 1.x file, carried over at login.
        List<String> joined = rejoinWith("every_gear", "flywheel", "governor_commanded");
        assertTrue(flat(joined).contains("[Gearhead]"), joined.toString());
        // A motor at 256 rpm turns the alternator next to the battery for 100 ticks, which must
        // fill it to 100% and earn the last criterion.
        List<String> out = run("place 30 64 -55 create_engines:alternator axis=x", "place 30 64 -54 create_engines:battery",
                "motor 29 64 -55 256 facing=east", "tick 100", "goggles 30 64 -54", "advancements");
        assertTrue(flat(out).contains("Charge: 100%"), out.toString());
        assertTrue(out.contains("[chat] Dev has completed the challenge [Full Driveline]"), out.toString());
        assertTrue(out.contains("[advancement] Full Driveline (create_engines:driveline/full_driveline)"), out.toString());
    }

    @Test
    void earlierVersionProgressIsCarriedOverAtLoginOnce() throws IOException {
        // A kept 1.x advancement, one that vanished in 2.0 and another mod's row.
        List<String> joined = rejoinWith("sixteen_cylinders", "throttle");
        assertTrue(joined.contains("[chat] Dev has completed the challenge [Hypercar Money]"), joined.toString());
        // Only one chat line, so neither the row the game no longer has nor the
        // minecraft:story/root row is announced.
        assertEquals(1, joined.stream().filter(line -> line.startsWith("[chat]")).count(), joined.toString());
        assertTrue(run("advancements").contains("[advancement] Hypercar Money (create_engines:builder/sixteen_cylinders)"));
        // The file is written again, so a second grant here would show the carry-over running
        // twice.
        List<String> again = rejoinWith("sixteen_cylinders", "throttle");
        assertTrue(again.stream().noneMatch(line -> line.startsWith("[chat]")), "granted once: " + again);
    }

    @Test
    void engineBlocksOfferEngineWearToDisplayLinks() {
        // A crankshaft and throw make an engine whose display link output reports wear, 0% when
        // new.
        List<String> out = run("place 40 64 -52 create_engines:crankshaft axis=x", "place 41 64 -52 create_engines:crank_throw axis=x",
                "tick 5", "display 40 64 -52");
        assertTrue(out.contains("[display] create_engines:engine_wear: 0%"), out.toString());
    }

    @Test
    void lubricationAndGearLinesReadInEnglish() {
        // No oil is filled, so lubrication reads 0%; the transmission is read through its panel.
        List<String> out = run("place 45 64 -52 create_engines:crankshaft axis=x", "place 46 64 -52 create_engines:crank_throw axis=x",
                "place 45 64 -50 create_engines:transmission", "tick 20", "goggles 45 64 -52", "panel 45 64 -50");
        String read = flat(out);
        assertTrue(read.contains("Lubrication: 0% Short of oil: the engine drags and tops out at about half its speed"), read);
        assertTrue(read.contains("[panel] 1 Gear: "), read);
        // Lines that need a fuel-thinned oil, an injector with nothing to say or a stoppage without cause.
        for (String key : List.of("goggles.lubrication.thinned", "goggles.lubrication.thinned.hint", "goggles.injector_limit.none",
                "goggles.recorder.cause.none"))
            assertTrue(Language.getInstance().has(IxtaNo.MOD_ID + "." + key), key);
    }

    /** Writes the player's advancement file as 1.x left it, with each row's one criterion earned, and rejoins. */
    private static List<String> rejoinWith(String... rows) throws IOException {
        // Each row, the first included, ends with a comma; the DataVersion entry appended last
        // closes the object as valid JSON.
        StringBuilder json = new StringBuilder("{\n  \"minecraft:story/root\": {\"criteria\": {\"crafting_table\": \"2024-05-01 12:00:00 +0000\"}, \"done\": true},\n");
        for (String row : rows)
            json.append("  \"create_engines:").append(row).append("\": {\"criteria\": {\"").append(row)
                    .append("\": \"2024-05-01 12:00:00 +0000\"}, \"done\": true},\n");
        Files.createDirectories(LEGACY.getParent());
        // Each given row becomes a create_engines advancement with one criterion of the same name,
        // earned and done.
        Files.writeString(LEGACY, json.append("  \"DataVersion\": 3465\n}\n"));
        try {
            return run("rejoin");
        } finally {
            // Deleted after the rejoin, so no other test's rejoin finds these rows.
            Files.deleteIfExists(LEGACY);
        }
    }
}
