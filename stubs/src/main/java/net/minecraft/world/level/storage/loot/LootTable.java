// Stand-in for Minecraft's LootTable: pools whose rolls together make the drops.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public class LootTable {

    private final List<LootPool> pools;

    private LootTable(List<LootPool> pools) {
        this.pools = pools;
    }

    /** The table as a data file: {"pools": [...]}. */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.add("pools", array(pools, LootPool::toJson));
        return json;
    }

    /** Reads what toJson writes; an unknown item, entry, function or condition throws JsonParseException. */
    public static LootTable fromJson(JsonElement json) {
        return new LootTable(list(json.getAsJsonObject(), "pools", LootPool::fromJson));
    }

    public static <T> JsonArray array(List<T> values, Function<T, JsonElement> write) {
        JsonArray out = new JsonArray();
        for (T value : values) out.add(write.apply(value));
        return out;
    }

    public static <T> List<T> list(JsonObject json, String key, Function<JsonObject, T> read) {
        List<T> out = new ArrayList<>();
        if (json.has(key)) for (JsonElement e : json.getAsJsonArray(key)) out.add(read.apply(e.getAsJsonObject()));
        return List.copyOf(out);
    }

    public static Builder lootTable() {
        return new Builder();
    }

    public List<ItemStack> getRandomItems(LootParams params) {
        RandomSource random = params.getLevel().getRandom();
        List<ItemStack> out = new ArrayList<>();
        // Stacks are added as they are, drawn from the level's own random, whereas Minecraft
        // splits stacks above their maximum size and may use a named random sequence.
        for (LootPool pool : pools) pool.addRandomItems(params, random, out::add);
        return out;
    }

    public static class Builder {
        private final List<LootPool> pools = new ArrayList<>();

        public Builder withPool(LootPool.Builder pool) {
            pools.add(pool.build());
            return this;
        }

        public LootTable build() {
            return new LootTable(List.copyOf(pools));
        }
    }
}
