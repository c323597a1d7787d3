// Stand-in for Minecraft's AdvancementRewards: experience, loot tables and recipes paid out on completion.
package net.minecraft.advancements;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;

public record AdvancementRewards(int experience, List<ResourceKey<LootTable>> loot, List<ResourceLocation> recipes) {
    private static final Codec<ResourceKey<LootTable>> LOOT_TABLE = ResourceLocation.CODEC
            .xmap(id -> ResourceKey.create(Registries.LOOT_TABLE, id), ResourceKey::location);
    public static final Codec<AdvancementRewards> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.optionalFieldOf("experience", 0).forGetter(AdvancementRewards::experience),
            LOOT_TABLE.listOf().optionalFieldOf("loot", List.of()).forGetter(AdvancementRewards::loot),
            ResourceLocation.CODEC.listOf().optionalFieldOf("recipes", List.of()).forGetter(AdvancementRewards::recipes)
    ).apply(instance, AdvancementRewards::new));
    public static final AdvancementRewards EMPTY = new AdvancementRewards(0, List.of(), List.of());

    public AdvancementRewards {
        loot = List.copyOf(loot);
        recipes = List.copyOf(recipes);
    }

    public static class Builder {
        private int experience;
        private final List<ResourceKey<LootTable>> loot = new ArrayList<>();
        /**
         * This stub's Builder has no way to add recipes, so build always passes an empty recipe
         * list, unlike Minecraft's Builder, which has addRecipe.
         */
        private final List<ResourceLocation> recipes = new ArrayList<>();

        public static Builder loot(ResourceKey<LootTable> table) {
            return new Builder().addLootTable(table);
        }

        public Builder addExperience(int experience) {
            this.experience += experience;
            return this;
        }

        public Builder addLootTable(ResourceKey<LootTable> table) {
            loot.add(table);
            return this;
        }

        public AdvancementRewards build() {
            return new AdvancementRewards(experience, loot, recipes);
        }
    }
}
