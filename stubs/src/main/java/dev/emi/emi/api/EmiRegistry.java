// Stand-in for EMI's EmiRegistry: what a plugin registers categories, recipes and workstations with.
package dev.emi.emi.api;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiIngredient;
import net.minecraft.world.item.crafting.RecipeManager;

public interface EmiRegistry {
    void addCategory(EmiRecipeCategory category);

    void addRecipe(EmiRecipe recipe);

    void addWorkstation(EmiRecipeCategory category, EmiIngredient workstation);

    RecipeManager getRecipeManager();
}
