// Stand-in for Minecraft's Language: English texts from every assets/*/lang/en_us.json on the class path.
package net.minecraft.locale;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public abstract class Language {
    private static volatile Language instance;

    public static Language getInstance() {
        Language current = instance;
        // The default language loads lazily on the first call here, unlike Minecraft, which loads
        // it when the class initialises.
        if (current == null) {
            synchronized (Language.class) {
                if (instance == null) instance = loadDefault();
                current = instance;
            }
        }
        return current;
    }

    public static void inject(Language language) {
        instance = language;
    }

    public abstract String getOrDefault(String key, String fallback);

    public abstract boolean has(String key);

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    /** Reads the en_us.json of every namespace; a later file on the class path wins for a key. */
    public static Language loadDefault() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        ResourceManager assets = new MultiPackResourceManager(PackType.CLIENT_RESOURCES, loader != null ? loader : Language.class.getClassLoader());
        Map<String, String> texts = new HashMap<>();
        // Every namespace's en_us.json is read here, unlike Minecraft, whose default language
        // reads only the minecraft namespace's file.
        for (String namespace : assets.getNamespaces()) {
            for (Resource file : assets.getResourceStack(ResourceLocation.fromNamespaceAndPath(namespace, "lang/en_us.json"))) {
                try (Reader reader = file.openAsReader()) {
                    for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(reader).getAsJsonObject().entrySet())
                        if (e.getValue().isJsonPrimitive()) texts.put(e.getKey(), e.getValue().getAsString());
                } catch (IOException | RuntimeException e) {
                    System.err.println("Could not read the " + namespace + " lang file from " + file.sourcePackId() + ": " + e);
                }
            }
        }
        Map<String, String> frozen = Map.copyOf(texts);
        return new Language() {
            @Override
            public String getOrDefault(String key, String fallback) {
                return frozen.getOrDefault(key, fallback);
            }

            @Override
            public boolean has(String key) {
                return frozen.containsKey(key);
            }
        };
    }
}
