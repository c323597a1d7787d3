// Stand-in for Minecraft's ItemPredicate: a stack of one of the listed items, at least the given count.
package net.minecraft.advancements.critereon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record ItemPredicate(List<Item> items, int minCount) {
    /**
     * Count is a minimum here; in the game a bare number means exactly that count.
     */
    public static final Codec<ItemPredicate> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BuiltInRegistries.ITEM.byNameCodec().listOf().fieldOf("items").forGetter(ItemPredicate::items),
            Codec.INT.optionalFieldOf("count", 1).forGetter(ItemPredicate::minCount)
    ).apply(instance, ItemPredicate::new));

    public boolean test(ItemStack stack) {
        return !stack.isEmpty() && items.contains(stack.getItem()) && stack.getCount() >= minCount;
    }
}
