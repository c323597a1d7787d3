/*
 * Builds every Ponder scene the plugin registers and checks them, checks the language entries they
 * provide against the generated English file, and checks the console listing of scenes per
 * component. Each test starts the game session first, since the scene registry and the language
 * provider are filled during start-up. Scenes are compared by their id because the same scene can
 * be registered under several components.
 */
package com.ixtano.compatjobs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixtano.ponder.CEPonderPlugin;

import host.Launcher;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.registration.PonderSceneRegistry;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The Ponder scenes CEPonderPlugin registers, built in the stand-in Ponder and read from the console. */
class PonderJobsTest {

    @Test
    void everyRegisteredSceneBuildsToTheEndWithATitleAndItsTextStepsInOrder() {
        Launcher.session();
        Map<String, PonderScene> scenes = new LinkedHashMap<>();
        for (PonderSceneRegistry.StoryBoardEntry entry : PonderIndex.getSceneAccess().getAllEntries()) {
            // Builds each entry, failing with its component's name if building throws.
            PonderScene scene = assertDoesNotThrow(entry::build, () -> "scene for " + entry.component());
            // putIfAbsent keeps the first build of a scene shared by several components, so each
            // distinct scene is checked once.
            scenes.putIfAbsent(scene.getId().toString(), scene);
        }
        assertEquals(59, scenes.size(), "distinct scenes: " + scenes.keySet());
        for (PonderScene scene : scenes.values()) {
            String id = scene.getId().toString();
            assertFalse(scene.getTitle().isBlank(), id);
            // A finished scene shows its build script ran to its end.
            assertTrue(scene.isFinished(), id + " did not run to its end");
            assertFalse(scene.getTexts().isEmpty(), id + " has no text step");
            for (int i = 0; i < scene.getTexts().size(); i++) {
                PonderScene.Text text = scene.getTexts().get(i);
                // Text steps are numbered from 1 in list order, and their ticks never go
                // backwards.
                assertEquals(i + 1, text.number, id);
                assertFalse(text.text().isBlank(), id + " text " + (i + 1));
                if (i > 0) assertTrue(text.tick >= scene.getTexts().get(i - 1).tick, id + " texts out of order");
            }
        }
        // The world changes are recorded as steps (a few scenes only show and point).
        assertTrue(scenes.get("create_engines:crankshaft").getSteps().stream().anyMatch(step -> step.action() != null));
        // More than 50 of the 59 scenes must also change the world, not only show and point.
        assertTrue(scenes.values().stream().filter(s -> s.getSteps().stream().anyMatch(step -> step.action() != null)).count() > 50);
    }

    @Test
    void theGeneratedLangHoldsEveryTitleAndTextInEnglish() throws Exception {
        Launcher.session();
        JsonObject lang;
        // Reads the generated English language file from the classpath; requireNonNull fails at
        // once if it is absent.
        try (var in = Objects.requireNonNull(getClass().getClassLoader().getResourceAsStream("assets/create_engines/lang/en_us.json"))) {
            lang = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        Map<String, String> provided = new LinkedHashMap<>();
        PonderIndex.getLangAccess().provideLang("create_engines", provided::put);
        // At least a title and one text per scene, so more than 118 entries in all.
        assertTrue(provided.size() > 59 * 2, "header and texts of each scene");
        provided.forEach((key, text) -> {
            assertTrue(key.startsWith("create_engines.ponder."), key);
            // Every provided key must exist in the file with exactly the same English text.
            assertTrue(lang.has(key), "generated lang lacks " + key);
            assertEquals(text, lang.get(key).getAsString(), key);
        });
    }

    @Test
    void aComponentListsTheScenesThePluginGivesIt() {
        PonderSceneRegistry own = new PonderSceneRegistry();
        Launcher.session();
        // Registers the plugin into a separate registry, so the expected scenes are compiled
        // independently of the console command.
        new CEPonderPlugin().registerScenes(own.helper("create_engines"));
        for (String id : List.of("create_engines:crankshaft", "create_engines:turbocharger", "create_engines:engine_oil_bucket")) {
            List<String> out = Launcher.session().run(List.of("ponder " + id));
            List<PonderScene> expected = own.compile(ResourceLocation.parse(id));
            assertFalse(expected.isEmpty(), id);
            assertEquals("[ponder] " + id + ": " + expected.size() + " scene(s)", out.get(0));
            List<String> titles = new ArrayList<>();
            // Title lines look like "[ponder] 1. Title (...)"; the number and the trailing
            // parenthesis are stripped to leave only the title.
            for (String line : out) if (line.matches("\\[ponder] \\d+\\. .*")) titles.add(line.replaceFirst("\\[ponder] \\d+\\. ", "").replaceFirst(" \\(.*", ""));
            assertEquals(expected.stream().map(PonderScene::getTitle).toList(), titles, id);
            PonderScene first = expected.get(0);
            assertTrue(out.contains("[ponder]    1: " + first.getTexts().get(0).text()), out.toString());
            // Text lines are indented and numbered, and their count must equal the total text
            // steps over all expected scenes.
            assertEquals(expected.stream().mapToInt(s -> s.getTexts().size()).sum(),
                    out.stream().filter(l -> l.matches("\\[ponder]    \\d+: .*")).count(), id);
            assertTrue(out.stream().noneMatch(l -> l.contains("create_engines.ponder.")), "untranslated key in " + out);
        }
        // An unknown id lists zero scenes rather than failing.
        assertEquals(List.of("[ponder] create_engines:no_such_part: 0 scene(s)"),
                Launcher.session().run(List.of("ponder create_engines:no_such_part")));
    }
}
