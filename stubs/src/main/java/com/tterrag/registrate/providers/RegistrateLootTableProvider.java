// Stand-in for Registrate's RegistrateLootTableProvider: collects block loot and extra loot tables by key.
package com.tterrag.registrate.providers;

import com.tterrag.registrate.providers.loot.RegistrateBlockLootTables;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSet;

public class RegistrateLootTableProvider implements RegistrateProvider {
    private final String modid;
    private final RegistrateBlockLootTables blocks;
    private final Map<ResourceKey<LootTable>, LootTable.Builder> tables = new LinkedHashMap<>();
    private final Map<ResourceKey<LootTable>, LootContextParamSet> paramSets = new LinkedHashMap<>();

    public RegistrateLootTableProvider(String modid) {
        this.modid = modid;
        this.blocks = new RegistrateBlockLootTables();
    }

    @Override
    public String getModid() {
        return modid;
    }

    public RegistrateBlockLootTables getBlockLootTables() {
        return blocks;
    }

    /** Runs the action at once, collecting the tables it hands over under the given parameter set. */
    public void addLootAction(LootContextParamSet set, Consumer<BiConsumer<ResourceKey<LootTable>, LootTable.Builder>> action) {
        // This stub runs the action here and keeps the last table per key, unlike Registrate,
        // which stores the action and runs it only when loot tables are generated.
        action.accept((key, table) -> {
            tables.put(key, table);
            paramSets.put(key, set);
        });
    }

    public Map<ResourceKey<LootTable>, LootTable.Builder> getTables() {
        return Collections.unmodifiableMap(tables);
    }

    public LootContextParamSet getParamSet(ResourceKey<LootTable> key) {
        return paramSets.get(key);
    }
}
