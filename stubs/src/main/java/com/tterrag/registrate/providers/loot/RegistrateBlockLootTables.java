// Stand-in for Registrate's RegistrateBlockLootTables: the loot table each block drops.
package com.tterrag.registrate.providers.loot;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.ExplosionCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;

public class RegistrateBlockLootTables {
    private final Map<Block, LootTable.Builder> tables = new LinkedHashMap<>();

    public void add(Block block, LootTable.Builder table) {
        tables.put(block, table);
    }

    /** One of the given item, if the block survives the explosion that broke it. */
    public void dropOther(Block block, ItemLike drop) {
        add(block, LootTable.lootTable().withPool(LootPool.lootPool()
            .setRolls(ConstantValue.exactly(1))
            .when(ExplosionCondition.survivesExplosion())
            .add(LootItem.lootTableItem(drop))));
    }

    public void dropSelf(Block block) {
        dropOther(block, block);
    }

    public Map<Block, LootTable.Builder> getTables() {
        return Collections.unmodifiableMap(tables);
    }
}
