/*
 * Collects the JSON files of the "cam_profiles" resource folder on each data reload and matches
 * every file in the create_engines namespace to a profile kind by its path. Each matched file is
 * parsed through PartEffectLoader.numbers into CamProfiles.parse. Files of an unknown kind, or
 * whose parsing throws, are logged and skipped without stopping the rest. After every file has
 * been tried, the parsed profiles go to CamProfiles.set in one call, and a sorted report of each
 * file's outcome is published for lastReport to read.
 */
package com.ixtano.engine;

import com.ixtano.IxtaNo;
import com.ixtano.engine.sim.CamProfile;
import com.ixtano.engine.sim.CamProfiles;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.neoforged.neoforge.event.AddReloadListenerEvent;

/// Loads cam profiles from `data/create_engines/cam_profiles/<name>.json` and hands them to
/// [CamProfiles](CamProfiles). A profile without a usable file keeps its built-in form.
public final class CamProfileLoader extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new Gson();

    private CamProfileLoader() {
        super(GSON, "cam_profiles");
    }

    public static void onAddListeners(AddReloadListenerEvent event) {
        event.addListener(new CamProfileLoader());
    }

    /**
     * Volatile so that another thread calling lastReport sees the whole new list once a reload
     * replaces it; it is empty before the first load.
     */
    private static volatile List<String> report = List.of();

    /// What the last load of the cam profiles found, sorted: which files were used and which were not.
    public static List<String> lastReport() {
        return report;
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        Map<CamProfiles.Kind, CamProfile> found = new EnumMap<>(CamProfiles.Kind.class);
        List<String> lines = new ArrayList<>();
        for (Map.Entry<ResourceLocation, JsonElement> file : files.entrySet()) {
            ResourceLocation id = file.getKey();
            // Files from other namespaces are skipped silently and leave no line in the report.
            if (!id.getNamespace().equals("create_engines")) continue;
            CamProfiles.Kind kind = kindNamed(id.getPath());
            if (kind == null) {
                IxtaNo.LOGGER.warn(
                        "cam_profiles/{}.json is not a profile this version knows (basic, rotary)",
                        id.getPath()
                );
                lines.add("cam_profiles/" + id.getPath()
                        + ".json: ignored, not a profile this version knows (basic, rotary)");
                continue;
            }
            try {
                found.put(kind, parse(kind, file.getValue()));
                lines.add("cam_profiles/" + id.getPath() + ".json: used");
            } catch (RuntimeException e) {
                // One broken file must not take the others with it.
                IxtaNo.LOGGER.warn(
                        "cam_profiles/{}.json was not used, so the built-in {} profile stays: {}",
                        id.getPath(), kind.fileName(), e.getMessage()
                );
                lines.add("cam_profiles/" + id.getPath() + ".json: NOT used, the built-in "
                        + kind.fileName() + " profile stays: " + e.getMessage());
            }
        }
        // Called even when nothing parsed, and then it receives an empty map.
        CamProfiles.set(found);
        // Natural string order makes the report independent of the map's iteration order, so
        // "cam_profiles/basic.json: used" sorts before any rotary line.
        lines.sort(null);
        report = List.copyOf(lines);
    }

    private static CamProfiles.Kind kindNamed(String name) {
        // A path that matches no kind's file name, such as one inside a subfolder, gives null.
        for (CamProfiles.Kind kind : CamProfiles.Kind.values()) if (kind.fileName().equals(name)) return kind;
        return null;
    }

    /// Reads one profile file; throws if the file is not a JSON object.
    public static CamProfile parse(CamProfiles.Kind kind, JsonElement json) {
        // A non-object fails here with a readable message, which apply's catch puts into the
        // report.
        if (!json.isJsonObject()) throw new IllegalArgumentException("a cam profile file is a JSON object");
        return CamProfiles.parse(kind, PartEffectLoader.numbers(json.getAsJsonObject()));
    }
}
