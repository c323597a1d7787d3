// Stand-in for EMI's plugin loading: runs a plugin's register and records what it added, so it can be listed.
package dev.emi.emi.registry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.widget.Widget;
import dev.emi.emi.api.widget.WidgetHolder;
import net.minecraft.world.item.crafting.RecipeManager;

public class EmiRecorder implements EmiRegistry {
    private final RecipeManager recipeManager;
    private final List<EmiRecipeCategory> categories = new ArrayList<>();
    private final List<EmiRecipe> recipes = new ArrayList<>();
    private final Map<EmiRecipeCategory, List<EmiIngredient>> workstations = new LinkedHashMap<>();

    public EmiRecorder(RecipeManager recipeManager) {
        this.recipeManager = recipeManager;
    }

    public void load(EmiPlugin plugin) {
        plugin.register(this);
    }

    @Override public void addCategory(EmiRecipeCategory category) { categories.add(category); }
    @Override public void addRecipe(EmiRecipe recipe) { recipes.add(recipe); }

    @Override
    public void addWorkstation(EmiRecipeCategory category, EmiIngredient workstation) {
        workstations.computeIfAbsent(category, $ -> new ArrayList<>()).add(workstation);
    }

    @Override public RecipeManager getRecipeManager() { return recipeManager; }

    public List<EmiRecipeCategory> getCategories() { return categories; }
    public List<EmiRecipe> getRecipes() { return recipes; }

    public List<EmiIngredient> getWorkstations(EmiRecipeCategory category) {
        return workstations.getOrDefault(category, List.of());
    }

    /** The widgets a recipe places on its page. */
    public static List<Widget> widgets(EmiRecipe recipe) {
        List<Widget> placed = new ArrayList<>();
        recipe.addWidgets(new WidgetHolder() {
            @Override
            public <T extends Widget> T add(T widget) {
                placed.add(widget);
                return widget;
            }
        });
        return placed;
    }
}
