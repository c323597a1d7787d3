// Stand-in for NeoForge's ICustomIngredient: an item ingredient with its own matching rule.
package net.neoforged.neoforge.common.crafting;

import java.util.stream.Stream;

import net.minecraft.world.item.ItemStack;

public interface ICustomIngredient {
    boolean test(ItemStack stack);

    /** The stacks shown for it in recipe viewers. */
    Stream<ItemStack> getItems();

    /** Simple ingredients match by item alone. */
    boolean isSimple();

    IngredientType<?> getType();
}
