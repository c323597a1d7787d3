// Stand-in for NeoForge's data map loading: on each data reload, fills the registered types from data/*/data_maps/.
package net.neoforged.neoforge.registries.datamaps;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.tags.TagKey;
import net.minecraft.util.profiling.ProfilerFiller;

import org.slf4j.Logger;

/**
 * A file is {"replace": bool, "values": {"id" or "#tag": value}, "remove": ["id" or "#tag"]}. Files are applied
 * in pack order: "replace" drops what lower packs gave, "values" add or overwrite, "remove" takes entries out.
 * Tags are expanded with the tags bound at the time, so this runs after tags are loaded.
 */
public final class DataMapLoader extends SimplePreparableReloadListener<Map<DataMapType<?, ?>, List<JsonObject>>> {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final List<DataMapType<?, ?>> TYPES = new ArrayList<>();

    static synchronized void register(DataMapType<?, ?> type) {
        for (DataMapType<?, ?> known : TYPES) {
            if (known.registryKey() == type.registryKey() && known.id().equals(type.id())) {
                throw new IllegalArgumentException("Tried to register data map type " + type + " twice");
            }
        }
        TYPES.add(type);
    }

    /** The registered types, in registration order. */
    public static synchronized List<DataMapType<?, ?>> types() {
        return List.copyOf(TYPES);
    }

    /** The file of a type: data_maps/<registry path, namespaced unless minecraft>/<type path>.json in the type's namespace. */
    static ResourceLocation file(DataMapType<?, ?> type) {
        ResourceLocation registry = type.registryKey().location();
        String folder = registry.getNamespace().equals("minecraft") ? registry.getPath()
                : registry.getNamespace() + "/" + registry.getPath();
        return ResourceLocation.fromNamespaceAndPath(type.id().getNamespace(),
                "data_maps/" + folder + "/" + type.id().getPath() + ".json");
    }

    @Override
    protected Map<DataMapType<?, ?>, List<JsonObject>> prepare(ResourceManager manager, ProfilerFiller profiler) {
        Map<DataMapType<?, ?>, List<JsonObject>> files = new LinkedHashMap<>();
        for (DataMapType<?, ?> type : types()) {
            List<JsonObject> stack = new ArrayList<>();
            for (Resource resource : manager.getResourceStack(file(type))) {
                try (Reader reader = resource.openAsReader()) {
                    stack.add(JsonParser.parseReader(reader).getAsJsonObject());
                } catch (IOException | RuntimeException e) {
                    LOGGER.error("Couldn't read data map {} from pack {}", type, resource.sourcePackId(), e);
                }
            }
            files.put(type, stack);
        }
        return files;
    }

    @Override
    protected void apply(Map<DataMapType<?, ?>, List<JsonObject>> files, ResourceManager manager, ProfilerFiller profiler) {
        files.forEach((type, stack) -> applyOne(type, stack));
    }

    @SuppressWarnings("unchecked")
    private static <R, T> void applyOne(DataMapType<R, T> type, List<JsonObject> stack) {
        // Only built-in registries are looked up here, so a data map for a registry filled from
        // data packs ends at the error below, while NeoForge's loader reaches those registries
        // through the registry access of the reload.
        Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.get(type.registryKey().location());
        if (registry == null) {
            LOGGER.error("Data map {} is for a registry that does not exist", type);
            return;
        }
        Map<ResourceKey<R>, T> values = new LinkedHashMap<>();
        for (JsonObject file : stack) {
            if (file.has("replace") && file.get("replace").getAsBoolean()) values.clear();
            if (file.has("values")) {
                for (Map.Entry<String, JsonElement> entry : file.getAsJsonObject("values").entrySet()) {
                    T value;
                    try {
                        // Each entry is decoded as the bare value, while NeoForge also accepts an
                        // object holding "value" and a per-entry "replace".
                        value = type.codec().parse(JsonOps.INSTANCE, entry.getValue()).getOrThrow();
                    } catch (RuntimeException e) {
                        LOGGER.error("Data map {}: the value for {} cannot be read: {}", type, entry.getKey(), e.getMessage());
                        continue;
                    }
                    for (ResourceKey<R> key : keys(registry, entry.getKey())) values.put(key, value);
                }
            }
            if (file.has("remove")) {
                for (JsonElement removed : file.getAsJsonArray("remove")) {
                    for (ResourceKey<R> key : keys(registry, removed.getAsString())) values.remove(key);
                }
            }
        }
        registry.setDataMap(type, values);
    }

    /** The entries an "id" or "#tag" names; ids the registry does not have name nothing. */
    private static <R> List<ResourceKey<R>> keys(Registry<R> registry, String name) {
        List<ResourceKey<R>> keys = new ArrayList<>();
        if (name.startsWith("#")) {
            TagKey<R> tag = TagKey.create(registry.key(), ResourceLocation.parse(name.substring(1)));
            for (Holder<R> holder : registry.getTagOrEmpty(tag)) holder.unwrapKey().ifPresent(keys::add);
        } else {
            ResourceLocation id = ResourceLocation.parse(name);
            if (registry.containsKey(id)) keys.add(ResourceKey.create(registry.key(), id));
        }
        return keys;
    }
}
