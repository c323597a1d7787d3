// Stand-in for Minecraft's SetNameFunction: names the dropped stack.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootParams;

public record SetNameFunction(Component name, Target target) implements LootItemFunction {
    public static LootItemFunction.Builder setName(Component name, Target target) {
        SetNameFunction function = new SetNameFunction(name, target);
        return () -> function;
    }

    @Override
    public ItemStack apply(ItemStack stack, LootParams params) {
        stack.set(target == Target.CUSTOM_NAME ? DataComponents.CUSTOM_NAME : DataComponents.ITEM_NAME, name);
        return stack;
    }

    public enum Target {
        CUSTOM_NAME,
        ITEM_NAME
    }
}
