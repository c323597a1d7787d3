// Stand-in for Minecraft's LootItem: a loot entry giving one stack of an item, changed by its functions.
package net.minecraft.world.level.storage.loot.entries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * Has no weight or quality, so every entry counts once when a pool draws; Minecraft's entries
 * carry both, with weight 1 by default.
 */
public class LootItem {
    private final Item item;
    private final List<LootItemCondition> conditions;
    private final List<LootItemFunction> functions;

    private LootItem(Item item, List<LootItemCondition> conditions, List<LootItemFunction> functions) {
        this.item = item;
        this.conditions = conditions;
        this.functions = functions;
    }

    /** {"type": "minecraft:item", "name": <item id>, "functions": [...], "conditions": [...]}. */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", "minecraft:item");
        json.addProperty("name", BuiltInRegistries.ITEM.getKey(item).toString());
        if (!functions.isEmpty()) json.add("functions", LootTable.array(functions, LootItemFunction::toJson));
        if (!conditions.isEmpty()) json.add("conditions", LootTable.array(conditions, LootItemCondition::toJson));
        return json;
    }

    public static LootItem fromJson(JsonObject json) {
        // Only the item entry type is read here; Minecraft's tag, loot_table, alternatives, group,
        // sequence, empty and dynamic entries all throw JsonParseException instead.
        if (!json.get("type").getAsString().equals("minecraft:item")) throw new JsonParseException("Unknown loot entry " + json.get("type"));
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(json.get("name").getAsString()));
        if (item == null) throw new JsonParseException("Unknown item " + json.get("name"));
        return new LootItem(item, LootTable.list(json, "conditions", LootItemCondition::fromJson),
                LootTable.list(json, "functions", LootItemFunction::fromJson));
    }

    public static Builder lootTableItem(ItemLike item) {
        return new Builder(item.asItem());
    }

    public void expand(LootParams params, RandomSource random, Consumer<ItemStack> out) {
        for (LootItemCondition c : conditions) if (!c.test(params, random)) return;
        ItemStack stack = new ItemStack(item);
        for (LootItemFunction f : functions) stack = f.apply(stack, params);
        if (!stack.isEmpty()) out.accept(stack);
    }

    public static class Builder {
        private final Item item;
        private final List<LootItemCondition> conditions = new ArrayList<>();
        private final List<LootItemFunction> functions = new ArrayList<>();

        Builder(Item item) {
            this.item = item;
        }

        public Builder apply(LootItemFunction.Builder function) {
            functions.add(function.build());
            return this;
        }

        public Builder when(LootItemCondition.Builder condition) {
            conditions.add(condition.build());
            return this;
        }

        public LootItem build() {
            return new LootItem(item, List.copyOf(conditions), List.copyOf(functions));
        }
    }
}
