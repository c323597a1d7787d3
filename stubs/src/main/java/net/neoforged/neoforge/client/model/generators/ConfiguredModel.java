// Stand-in for NeoForge's ConfiguredModel: a model with its rotation, as one choice in a generated blockstate.
package net.neoforged.neoforge.client.model.generators;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

public final class ConfiguredModel {
    public final ModelFile model;
    public final int rotationX;
    public final int rotationY;
    /**
     * Unlike NeoForge's ConfiguredModel, there is no weight here, so toJson never writes one.
     */
    public final boolean uvLock;

    public ConfiguredModel(ModelFile model, int rotationX, int rotationY, boolean uvLock) {
        if (rotationX % 90 != 0 || rotationY % 90 != 0) {
            throw new IllegalArgumentException("Model rotations must be multiples of 90: x=" + rotationX + " y=" + rotationY);
        }
        this.model = model;
        this.rotationX = rotationX;
        this.rotationY = rotationY;
        this.uvLock = uvLock;
    }

    public static Builder<?> builder() {
        return new Builder<>(null);
    }

    /** {"model": location, "x": .., "y": .., "uvlock": true}, leaving out zero rotations and no uv lock. */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("model", model.getLocation().toString());
        if (rotationX != 0) json.addProperty("x", rotationX);
        if (rotationY != 0) json.addProperty("y", rotationY);
        if (uvLock) json.addProperty("uvlock", true);
        return json;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    /** Builds one or more models; in a multipart, {@link #addModel()} hands them to the part and returns it. */
    public static final class Builder<T> {
        @Nullable
        private final Function<ConfiguredModel[], T> callback;
        /**
         * Nothing fills this list, as this stub has no nextModel(); in NeoForge that call stores
         * the model built so far here, so build() returns it with the last.
         */
        private final List<ConfiguredModel> done = new ArrayList<>();
        @Nullable
        private ModelFile model;
        private int rotationX;
        private int rotationY;
        private boolean uvLock;

        Builder(@Nullable Function<ConfiguredModel[], T> callback) {
            this.callback = callback;
        }

        public Builder<T> modelFile(ModelFile model) {
            this.model = model;
            return this;
        }

        public Builder<T> rotationX(int rotationX) {
            this.rotationX = rotationX;
            return this;
        }

        public Builder<T> rotationY(int rotationY) {
            this.rotationY = rotationY;
            return this;
        }

        public Builder<T> uvLock(boolean uvLock) {
            this.uvLock = uvLock;
            return this;
        }

        private ConfiguredModel current() {
            if (model == null) throw new IllegalStateException("No model file set for this configured model");
            return new ConfiguredModel(model, rotationX, rotationY, uvLock);
        }

        public ConfiguredModel[] build() {
            List<ConfiguredModel> all = new ArrayList<>(done);
            all.add(current());
            return all.toArray(new ConfiguredModel[0]);
        }

        public T addModel() {
            if (callback == null) throw new IllegalStateException("addModel() is only for multipart parts; use build()");
            return callback.apply(build());
        }
    }
}
