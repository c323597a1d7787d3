// Stand-in for Minecraft's TagManager: reads data/<namespace>/tags/<registry>/**.json and binds the tags of every built-in registry.
package net.minecraft.tags;

import java.io.Reader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import org.slf4j.Logger;

public class TagManager extends SimplePreparableReloadListener<List<TagManager.LoadResult<?>>> {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** The tags read for one registry. */
    public record LoadResult<T>(Registry<T> registry, Map<TagKey<T>, List<Holder<T>>> tags) {
        void bind() {
            registry.bindTags(tags);
        }
    }

    /** One "values" entry: an id or "#tag", and whether a missing one fails the tag. */
    private record Entry(String value, boolean required) {}

    @Override
    protected List<LoadResult<?>> prepare(ResourceManager manager, ProfilerFiller profiler) {
        List<LoadResult<?>> out = new ArrayList<>();
        // Only built-in registries get tags here; Minecraft also loads tags for the data-driven
        // registries.
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) out.add(load(manager, registry));
        return out;
    }

    @Override
    protected void apply(List<LoadResult<?>> results, ResourceManager manager, ProfilerFiller profiler) {
        for (LoadResult<?> result : results) result.bind();
    }

    private static <T> LoadResult<T> load(ResourceManager manager, Registry<T> registry) {
        String folder = "tags/" + registry.key().location().getPath();
        Map<ResourceLocation, List<Entry>> raw = new LinkedHashMap<>();
        for (ResourceLocation file : manager.listResources(folder, id -> id.getPath().endsWith(".json")).keySet()) {
            String path = file.getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(file.getNamespace(),
                    path.substring(folder.length() + 1, path.length() - ".json".length()));
            List<Entry> entries = new ArrayList<>();
            // Packs are read bottom first; "replace" drops what the packs below said.
            for (Resource resource : manager.getResourceStack(file)) {
                try (Reader reader = resource.openAsReader()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) entries.clear();
                    for (JsonElement value : json.getAsJsonArray("values")) {
                        if (value.isJsonObject()) {
                            JsonObject o = value.getAsJsonObject();
                            entries.add(new Entry(o.get("id").getAsString(), !o.has("required") || o.get("required").getAsBoolean()));
                        } else {
                            entries.add(new Entry(value.getAsString(), true));
                        }
                    }
                } catch (Exception e) {
                    LOGGER.error("Couldn't read tag list {} from {} in data pack {}", id, file, resource.sourcePackId(), e);
                }
            }
            raw.put(id, entries);
        }
        Map<ResourceLocation, List<Holder<T>>> built = new LinkedHashMap<>();
        for (ResourceLocation id : raw.keySet()) build(id, raw, registry, built, new HashSet<>());
        Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();
        built.forEach((id, members) -> {
            if (members != null) tags.put(TagKey.create(registry.key(), id), members);
        });
        return new LoadResult<>(registry, tags);
    }

    /** The members of a tag, following "#" references; null (and logged) when a required entry is missing. */
    private static <T> List<Holder<T>> build(ResourceLocation id, Map<ResourceLocation, List<Entry>> raw, Registry<T> registry,
                                             Map<ResourceLocation, List<Holder<T>>> built, Set<ResourceLocation> visiting) {
        if (built.containsKey(id)) return built.get(id);
        if (!raw.containsKey(id) || !visiting.add(id)) return null;
        List<Holder<T>> members = new ArrayList<>();
        List<String> missing = new ArrayList<>();
        for (Entry entry : raw.get(id)) {
            if (entry.value().startsWith("#")) {
                ResourceLocation ref = ResourceLocation.tryParse(entry.value().substring(1));
                List<Holder<T>> sub = ref == null ? null : build(ref, raw, registry, built, visiting);
                if (sub != null) {
                    for (Holder<T> h : sub) if (!members.contains(h)) members.add(h);
                } else if (entry.required()) {
                    missing.add(entry.value());
                }
            } else {
                ResourceLocation ref = ResourceLocation.tryParse(entry.value());
                var holder = ref == null ? java.util.Optional.<Holder.Reference<T>>empty() : registry.getHolder(ref);
                if (holder.isPresent()) {
                    if (!members.contains(holder.get())) members.add(holder.get());
                } else if (entry.required()) {
                    missing.add(entry.value());
                }
            }
        }
        visiting.remove(id);
        if (!missing.isEmpty()) {
            LOGGER.error("Couldn't load tag {} as it is missing following references: {}", id, String.join(", ", missing));
            built.put(id, null);
            return null;
        }
        List<Holder<T>> result = List.copyOf(members);
        built.put(id, result);
        return result;
    }
}
