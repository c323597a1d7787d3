// Stand-in for Ponder's lang access: gathers scene titles and texts for a mod's lang file.
package net.createmod.ponder.foundation;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

import net.createmod.ponder.foundation.registration.PonderSceneRegistry;

public class PonderLocalization {

    /**
     * Builds every scene registered under the namespace and hands each header and text key once,
     * in registration order: {@code <ns>.ponder.<scene>.header} and {@code .text_<n>}.
     */
    public void provideLang(String namespace, BiConsumer<String, String> consumer) {
        Map<String, String> lang = new LinkedHashMap<>();
        for (PonderSceneRegistry.StoryBoardEntry entry : PonderIndex.getSceneAccess().getAllEntries()) {
            if (!entry.namespace().equals(namespace)) continue;
            PonderScene scene = entry.build();
            lang.putIfAbsent(scene.langKey("header"), scene.getTitle());
            for (PonderScene.Text text : scene.getTexts()) lang.putIfAbsent(text.key(), text.text());
        }
        lang.forEach(consumer);
    }
}
