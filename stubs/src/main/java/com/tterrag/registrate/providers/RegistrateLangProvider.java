// Stand-in for Registrate's RegistrateLangProvider: collects the English lang entries in order.
package com.tterrag.registrate.providers;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class RegistrateLangProvider implements RegistrateProvider {
    private final String modid;
    private final Map<String, String> entries = new LinkedHashMap<>();

    public RegistrateLangProvider(String modid) {
        this.modid = modid;
    }

    @Override
    public String getModid() {
        return modid;
    }

    public void add(String key, String value) {
        if (entries.putIfAbsent(key, value) != null)
            throw new IllegalStateException("Duplicate translation key " + key);
    }

    /** What a lang file written from this provider holds, in insertion order. */
    public Map<String, String> getEntries() {
        return Collections.unmodifiableMap(entries);
    }

    /** Writes assets/<modid>/lang/en_us.json under the output root. */
    public Path write(Path outputRoot) throws IOException {
        JsonObject json = new JsonObject();
        entries.forEach(json::addProperty);
        Path file = outputRoot.resolve("assets").resolve(modid).resolve("lang").resolve("en_us.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(json) + "\n");
        return file;
    }

    /** Turns a registry path into the English name Registrate gives it, e.g. "crank_throw" to "Crank Throw". */
    public static String toEnglishName(String path) {
        // This stub keeps each word's case, so "FOO_bar" gives "FOO Bar", unlike Registrate, which
        // lowercases the path first and gives "Foo Bar"; empty words between underscores are
        // dropped.
        StringBuilder out = new StringBuilder();
        for (String word : path.split("_")) {
            if (word.isEmpty())
                continue;
            if (out.length() > 0)
                out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }
}
