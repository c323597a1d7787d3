// Stand-in for Minecraft's LootPool: a number of rolls, each giving one of the entries, if its conditions pass.
package net.minecraft.world.level.storage.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.google.gson.JsonObject;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.LootItemFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class LootPool {
    private final NumberProvider rolls;
    private final List<LootItem> entries;
    private final List<LootItemCondition> conditions;
    private final List<LootItemFunction> functions;

    private LootPool(NumberProvider rolls, List<LootItem> entries, List<LootItemCondition> conditions, List<LootItemFunction> functions) {
        this.rolls = rolls;
        this.entries = entries;
        this.conditions = conditions;
        this.functions = functions;
    }

    /** {"rolls": n, "entries": [...], "conditions": [...], "functions": [...]}. */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.add("rolls", rolls.toJson());
        json.add("entries", LootTable.array(entries, LootItem::toJson));
        if (!conditions.isEmpty()) json.add("conditions", LootTable.array(conditions, LootItemCondition::toJson));
        if (!functions.isEmpty()) json.add("functions", LootTable.array(functions, LootItemFunction::toJson));
        return json;
    }

    public static LootPool fromJson(JsonObject json) {
        return new LootPool(json.has("rolls") ? NumberProvider.fromJson(json.get("rolls")) : ConstantValue.exactly(1),
                LootTable.list(json, "entries", LootItem::fromJson), LootTable.list(json, "conditions", LootItemCondition::fromJson),
                LootTable.list(json, "functions", LootItemFunction::fromJson));
    }

    public static Builder lootPool() {
        return new Builder();
    }

    public void addRandomItems(LootParams params, RandomSource random, Consumer<ItemStack> out) {
        for (LootItemCondition c : conditions) if (!c.test(params, random)) return;
        if (entries.isEmpty()) return;
        // No bonus rolls from luck are added here, while Minecraft's pool also reads bonus_rolls.
        int n = rolls.getInt(random);
        for (int i = 0; i < n; i++) {
            // Entries are drawn with equal odds here, and the chosen one's conditions are tested
            // only afterwards, so a failing pick gives nothing; Minecraft draws by weight and
            // quality among just the entries whose conditions pass.
            LootItem entry = entries.get(random.nextInt(entries.size()));
            entry.expand(params, random, stack -> {
                ItemStack s = stack;
                for (LootItemFunction f : functions) s = f.apply(s, params);
                out.accept(s);
            });
        }
    }

    public static class Builder {
        private NumberProvider rolls = ConstantValue.exactly(1);
        private final List<LootItem> entries = new ArrayList<>();
        private final List<LootItemCondition> conditions = new ArrayList<>();
        private final List<LootItemFunction> functions = new ArrayList<>();

        public Builder setRolls(NumberProvider rolls) {
            this.rolls = rolls;
            return this;
        }

        public Builder add(LootItem.Builder entry) {
            entries.add(entry.build());
            return this;
        }

        public Builder when(LootItemCondition.Builder condition) {
            conditions.add(condition.build());
            return this;
        }

        public Builder apply(LootItemFunction.Builder function) {
            functions.add(function.build());
            return this;
        }

        public LootPool build() {
            return new LootPool(rolls, List.copyOf(entries), List.copyOf(conditions), List.copyOf(functions));
        }
    }
}
