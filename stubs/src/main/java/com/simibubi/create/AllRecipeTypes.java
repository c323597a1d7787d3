// Stand-in for Create's AllRecipeTypes: the Create recipe types the mod compares against.
package com.simibubi.create;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;

public enum AllRecipeTypes {
    MIXING,
    DEPLOYING,
    ITEM_APPLICATION,
    SEQUENCED_ASSEMBLY;

    private final RecipeType<?> type;

    /**
     * Each type is made with RecipeType.simple and never put in the game's registry, unlike
     * Create, which registers its recipe types.
     */
    AllRecipeTypes() {
        type = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("create", name().toLowerCase(java.util.Locale.ROOT)));
    }

    public RecipeType<?> getType() {
        return type;
    }

    public boolean is(Recipe<?> recipe) {
        return recipe.getType() == type;
    }
}
