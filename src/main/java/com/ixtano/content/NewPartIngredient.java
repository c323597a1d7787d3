/*
 * Defines a NeoForge custom ingredient that accepts a stack only when it is the given item and
 * WearService also reports it as new. It is stored as a single "item" field naming a registry
 * entry. It reports itself as not simple, so matching must go through test rather than item
 * identity alone.
 */
package com.ixtano.content;

import com.ixtano.registry.CERecipes;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.crafting.ICustomIngredient;
import net.neoforged.neoforge.common.crafting.IngredientType;

/** Matches stacks of the item that are still new. */
public record NewPartIngredient(Item item) implements ICustomIngredient {
    public static final MapCodec<NewPartIngredient> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
        BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").forGetter(NewPartIngredient::item))
        .apply(instance, NewPartIngredient::new));

    @Override
    public boolean test(ItemStack stack) {
        return stack.is(item) && WearService.isNew(stack);
    }

    @Override
    public Stream<ItemStack> getItems() {
        // Shows one plain one-count stack of the item for display; the newness check is not
        // reflected in this list.
        return Stream.of(new ItemStack(item));
    }

    @Override
    public boolean isSimple() {
        return false;
    }

    @Override
    public IngredientType<?> getType() {
        return CERecipes.NEW_PART.get();
    }
}
