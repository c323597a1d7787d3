// Stand-in for NeoForge's MultiPartBlockStateBuilder: a generated multipart blockstate, parts drawn where their conditions hold.
package net.neoforged.neoforge.client.model.generators;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public final class MultiPartBlockStateBuilder {
    private final Block owner;
    private final List<PartBuilder> parts = new ArrayList<>();

    public MultiPartBlockStateBuilder(Block owner) {
        this.owner = owner;
    }

    public Block getOwner() {
        return owner;
    }

    /** Starts a part: give its model(s), then {@code addModel()}, its conditions, and {@code end()}. */
    public ConfiguredModel.Builder<PartBuilder> part() {
        return new ConfiguredModel.Builder<>(models -> {
            PartBuilder part = new PartBuilder(models);
            parts.add(part);
            return part;
        });
    }

    public List<PartBuilder> getParts() {
        return Collections.unmodifiableList(parts);
    }

    /** {"multipart": [{"apply": model or [models], "when": {"property": "value|value"}}]} */
    public JsonObject toJson() {
        JsonArray multipart = new JsonArray();
        for (PartBuilder part : parts) multipart.add(part.toJson());
        JsonObject json = new JsonObject();
        json.add("multipart", multipart);
        return json;
    }

    /**
     * NeoForge's parts can also join their conditions with useOr(); here they must always all
     * hold.
     */
    public final class PartBuilder {
        private final ConfiguredModel[] models;
        private final Map<Property<?>, List<String>> conditions = new LinkedHashMap<>();

        private PartBuilder(ConfiguredModel[] models) {
            this.models = models;
        }

        /** The part applies where the property has one of the values; conditions on several properties must all hold. */
        @SafeVarargs
        public final <T extends Comparable<T>> PartBuilder condition(Property<T> property, T... values) {
            if (!owner.getStateDefinition().getProperties().contains(property)) {
                throw new IllegalArgumentException(property + " is not a property of " + owner);
            }
            // NeoForge rejects a second condition on the same property and an empty value list;
            // this stub appends the values to any earlier ones and accepts none.
            List<String> names = conditions.computeIfAbsent(property, p -> new ArrayList<>());
            for (T value : Arrays.asList(values)) names.add(property.getName(value));
            return this;
        }

        public MultiPartBlockStateBuilder end() {
            return MultiPartBlockStateBuilder.this;
        }

        public ConfiguredModel[] getModels() {
            return models.clone();
        }

        JsonObject toJson() {
            JsonObject json = new JsonObject();
            JsonElement apply;
            if (models.length == 1) {
                apply = models[0].toJson();
            } else {
                JsonArray all = new JsonArray();
                for (ConfiguredModel model : models) all.add(model.toJson());
                apply = all;
            }
            json.add("apply", apply);
            if (!conditions.isEmpty()) {
                JsonObject when = new JsonObject();
                conditions.forEach((property, values) -> when.addProperty(property.getName(), String.join("|", values)));
                json.add("when", when);
            }
            return json;
        }
    }
}
