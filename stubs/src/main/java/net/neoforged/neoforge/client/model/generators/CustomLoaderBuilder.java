// Stand-in for NeoForge's CustomLoaderBuilder: the fields a custom model loader adds to a generated model.
package net.neoforged.neoforge.client.model.generators;

import com.google.gson.JsonObject;

import net.minecraft.resources.ResourceLocation;

public abstract class CustomLoaderBuilder<T extends ModelBuilder<T>> {
    protected final ResourceLocation loaderId;
    protected final T parent;

    protected CustomLoaderBuilder(ResourceLocation loaderId, T parent) {
        this.loaderId = loaderId;
        this.parent = parent;
    }

    public T end() {
        return parent;
    }

    /** Writes "loader" and the loader's fields into the model's JSON. */
    public JsonObject toJson(JsonObject json) {
        json.addProperty("loader", loaderId.toString());
        return json;
    }
}
