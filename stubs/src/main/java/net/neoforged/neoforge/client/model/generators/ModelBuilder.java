// Stand-in for NeoForge's ModelBuilder: a generated model file: its parent, textures and optional custom loader.
package net.neoforged.neoforge.client.model.generators;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

public abstract class ModelBuilder<T extends ModelBuilder<T>> extends ModelFile {
    @Nullable
    protected ModelFile parent;
    protected final Map<String, String> textures = new LinkedHashMap<>();
    @Nullable
    protected CustomLoaderBuilder<T> customLoader;

    protected ModelBuilder(ResourceLocation location) {
        super(location);
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T parent(ModelFile parent) {
        this.parent = parent;
        return self();
    }

    /**
     * Stores the texture without the existence check NeoForge makes here.
     */
    public T texture(String key, ResourceLocation texture) {
        textures.put(key, texture.toString());
        return self();
    }

    /** Hands this model to a custom loader's builder, which writes the loader's own fields. */
    public <L extends CustomLoaderBuilder<T>> L customLoader(Function<T, L> factory) {
        L loader = factory.apply(self());
        this.customLoader = loader;
        return loader;
    }

    /** {"parent": .., "textures": {..}} plus the custom loader's fields. */
    public JsonObject toJson() {
        // NeoForge also writes elements, display transforms and render type; this stub writes only
        // parent, textures and loader.
        JsonObject json = new JsonObject();
        if (parent != null) json.addProperty("parent", parent.getLocation().toString());
        if (!textures.isEmpty()) {
            JsonObject tex = new JsonObject();
            textures.forEach(tex::addProperty);
            json.add("textures", tex);
        }
        if (customLoader != null) customLoader.toJson(json);
        return json;
    }
}
