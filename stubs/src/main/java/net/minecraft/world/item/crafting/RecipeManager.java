// Stand-in for Minecraft's RecipeManager: reads data/<namespace>/recipe/*.json through the recipe serializers.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public class RecipeManager extends SimpleJsonResourceReloadListener {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final Map<ResourceLocation, RecipeHolder<?>> byId = new LinkedHashMap<>();

    public RecipeManager() {
        super(new Gson(), "recipe");
    }

    /** Each file's "type" names its serializer; files that fail to read are logged and left out. */
    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        List<RecipeHolder<?>> read = new ArrayList<>();
        files.forEach((id, json) -> {
            String type = json.isJsonObject() && json.getAsJsonObject().has("type")
                    ? json.getAsJsonObject().get("type").getAsString() : "";
            ResourceLocation typeId = ResourceLocation.tryParse(type);
            Optional<RecipeSerializer<?>> serializer = typeId == null ? Optional.empty()
                    : BuiltInRegistries.RECIPE_SERIALIZER.getOptional(typeId);
            if (serializer.isEmpty()) {
                LOGGER.error("Parsing error loading recipe {}: unknown recipe type '{}'", id, type);
                return;
            }
            // Load conditions in a recipe file are not read here, so a recipe that NeoForge would
            // skip for a failed condition still loads.
            DataResult<? extends Recipe<?>> recipe = serializer.get().codec().codec().parse(JsonOps.INSTANCE, json);
            recipe.result().ifPresentOrElse(r -> read.add(new RecipeHolder<>(id, r)),
                    () -> LOGGER.error("Parsing error loading recipe {}: {}", id, recipe.error().map(e -> e.message()).orElse("?")));
        });
        replaceRecipes(read);
        LOGGER.info("Loaded {} recipes", byId.size());
    }

    /** Drops every recipe and keeps the given ones. */
    public void replaceRecipes(Iterable<RecipeHolder<?>> recipes) {
        byId.clear();
        for (RecipeHolder<?> holder : recipes) byId.put(holder.id(), holder);
    }

    public Collection<RecipeHolder<?>> getRecipes() {
        // This is a live view, so a later reload or replaceRecipes changes it; Minecraft builds a
        // new map instead and leaves a held collection as it was.
        return byId.values();
    }

    @SuppressWarnings("unchecked")
    public <I extends RecipeInput, T extends Recipe<I>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        List<RecipeHolder<T>> out = new ArrayList<>();
        for (RecipeHolder<?> holder : byId.values())
            if (holder.value().getType() == type) out.add((RecipeHolder<T>) holder);
        return out;
    }
}
