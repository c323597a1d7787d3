// Stand-in for Minecraft's LootItemFunction: a change made to a dropped stack.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;

public interface LootItemFunction {
    ItemStack apply(ItemStack stack, LootParams params);

    interface Builder {
        LootItemFunction build();
    }
}
