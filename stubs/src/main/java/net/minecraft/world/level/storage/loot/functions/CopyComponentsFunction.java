// Stand-in for Minecraft's CopyComponentsFunction: copies chosen components from the broken block's entity.
package net.minecraft.world.level.storage.loot.functions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

import net.minecraft.core.component.DataComponentMap;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

/**
 * Unlike the game's function, which also takes loot conditions and an optional exclude list and
 * copies every component when include is absent, this stub has no conditions or exclude, and
 * reading JSON without an include array fails.
 */
public record CopyComponentsFunction(Source source, List<DataComponentType<?>> include) implements LootItemFunction {
    static final String TYPE = "minecraft:copy_components";

    @Override
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("function", TYPE);
        json.addProperty("source", source.name().toLowerCase(Locale.ROOT));
        JsonArray ids = new JsonArray();
        for (DataComponentType<?> type : include) ids.add(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString());
        json.add("include", ids);
        return json;
    }

    static CopyComponentsFunction fromJson(JsonObject json) {
        List<DataComponentType<?>> types = new ArrayList<>();
        for (JsonElement id : json.getAsJsonArray("include")) {
            DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(id.getAsString()));
            if (type == null) throw new JsonParseException("Unknown data component " + id.getAsString());
            types.add(type);
        }
        return new CopyComponentsFunction(Source.valueOf(json.get("source").getAsString().toUpperCase(Locale.ROOT)), List.copyOf(types));
    }

    public static Builder copyComponents(Source source) {
        return new Builder(source);
    }

    @Override
    public ItemStack apply(ItemStack stack, LootParams params) {
        BlockEntity be = params.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        if (source != Source.BLOCK_ENTITY || be == null) return stack;
        DataComponentMap from = be.collectComponents();
        for (DataComponentType<?> type : include) copy(from, stack, type);
        return stack;
    }

    private static <T> void copy(DataComponentMap from, ItemStack to, DataComponentType<T> type) {
        T value = from.get(type);
        if (value != null) to.set(type, value);
    }

    public enum Source {
        BLOCK_ENTITY
    }

    public static class Builder implements LootItemFunction.Builder {
        private final Source source;
        private final List<DataComponentType<?>> include = new ArrayList<>();

        Builder(Source source) {
            this.source = source;
        }

        public Builder include(DataComponentType<?> type) {
            include.add(type);
            return this;
        }

        @Override
        public LootItemFunction build() {
            return new CopyComponentsFunction(source, List.copyOf(include));
        }
    }
}
