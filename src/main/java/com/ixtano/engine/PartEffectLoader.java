package com.ixtano.engine;

import com.ixtano.IxtaNo;
import com.ixtano.engine.sim.PartEffects;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

/**
 * Reads every {@code part_effects/*.json} and rebuilds the part effect table from it. Files in this
 * mod's namespace override the built-in part of the same name; files in any other namespace define
 * a part of their own, keyed by their id. A file that cannot be read is skipped and the rest still
 * apply. What happened to each file is kept for {@link #lastReport()}.
 */
public final class PartEffectLoader extends SimpleJsonResourceReloadListener {

    private static final Gson GSON = new Gson();

    private PartEffectLoader() {
        super(GSON, "part_effects");
    }

    public static void onAddListeners(AddReloadListenerEvent event) {
        event.addListener(new PartEffectLoader());
    }

    /** The names the built-in parts answer to — what a file has to name to be read at all. */
    private static final String KNOWN = Arrays.stream(PartEffects.Part.values())
        .map(PartEffects.Part::fileName)
        .collect(Collectors.joining(", "));

    /** What the last reload said about each file, so it can be shown to a player and not only logged. */
    private static volatile List<String> report = List.of();

    public static List<String> lastReport() {
        return report;
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> parts, ResourceManager manager, ProfilerFiller profiler) {
        Map<PartEffects.Part, PartEffects.Effect> custom = new EnumMap<>(PartEffects.Part.class);
        Map<String, PartEffects.Effect> byBlock = new HashMap<>();
        List<String> seen = new ArrayList<>();
        for (var entry : parts.entrySet()) {
            ResourceLocation file = entry.getKey();
            // A file outside this mod's namespace is a part of its own, named by its full id.
            if (!file.getNamespace().equals("create_engines")) {
                try {
                    // The key is the full id, namespace and path, so the same path in two
                    // namespaces gives two parts.
                    byBlock.put(file.toString(), parse(entry.getValue()));
                    seen.add("part_effects/" + file + ".json: used (a part of its own)");
                } catch (RuntimeException e) {
                    // Only this part is lost; a block that names it then has no effect.
                    IxtaNo.LOGGER.warn("part_effects of {} was not used, so a block that names it"
                        + " has no effect: {}", file, e.getMessage());
                    seen.add("part_effects/" + file + ".json: NOT used, a block that names it has no effect: "
                        + e.getMessage());
                }
                continue;
            }
            // The whole path has to equal a part's file name, so a file in a subfolder never
            // matches.
            var part = partNamed(file.getPath());
            if (part == null) {
                IxtaNo.LOGGER.warn("part_effects/{}.json is not a part this version knows ({})",
                    file.getPath(), KNOWN);
                seen.add("part_effects/" + file.getPath() + ".json: ignored, not a part this version knows ("
                    + KNOWN + ")");
                continue;
            }
            try {
                custom.put(part, parse(entry.getValue()));
                seen.add("part_effects/" + file.getPath() + ".json: used");
            } catch (RuntimeException e) {
                // Only this part falls back to its built-in values.
                IxtaNo.LOGGER.warn("part_effects/{}.json was not used, so the built-in {} stays:"
                    + " {}", file.getPath(), part.fileName(), e.getMessage());
                seen.add("part_effects/" + file.getPath() + ".json: NOT used, the built-in " + part.fileName()
                    + " stays: " + e.getMessage());
            }
        }
        // This is installed only after every file has been tried, so one bad file cannot stop the
        // others.
        PartEffects.set(custom, byBlock);
        // Every line starts with the file's path, so this sorts the report by file.
        seen.sort(null); // alphabetical
        // The field is volatile and the copy is unmodifiable, so a reader on another thread sees
        // either the old report or the whole new one.
        report = List.copyOf(seen);
    }

    private static PartEffects.Part partNamed(String name) {
        for (var part : PartEffects.Part.values())
            if (part.fileName().equals(name)) return part;
        return null;
    }

    /** A part's effects from its JSON form: the numbers it names, and nothing it does not. */
    public static PartEffects.Effect parse(JsonElement json) {
        // These throws are RuntimeExceptions, which apply catches per file.
        if (!json.isJsonObject()) throw new IllegalArgumentException("a part effect file is a JSON object");
        return PartEffects.parse(numbers(json.getAsJsonObject()));
    }

    static Map<String, Double> numbers(JsonObject object) {
        Map<String, Double> values = new HashMap<>();
        for (var member : object.entrySet()) {
            JsonElement value = member.getValue();
            // A single member that is not a number (a string, even "5", a boolean, an array or an
            // object) rejects the whole file.
            if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber())
                throw new IllegalArgumentException("\"" + member.getKey() + "\" must be a number");
            // Integer values are read as doubles.
            values.put(member.getKey(), value.getAsDouble());
        }
        return values;
    }
}
