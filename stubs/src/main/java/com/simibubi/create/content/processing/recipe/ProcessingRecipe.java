// Stand-in for Create's ProcessingRecipe: a recipe of item and fluid inputs and outputs, with a heat need.
package com.simibubi.create.content.processing.recipe;

import java.util.List;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

public abstract class ProcessingRecipe<I extends RecipeInput, P extends ProcessingRecipeParams> implements Recipe<I> {
    protected final P params;
    private final RecipeType<?> type;

    protected ProcessingRecipe(RecipeType<?> type, P params) {
        this.type = type;
        this.params = params;
    }

    public List<Ingredient> getProcessedIngredients() {
        return params.ingredients;
    }

    /**
     * Plain stacks with no chance in this stub; Create's rollable results are outputs that each
     * carry a chance.
     */
    public List<ItemStack> getRollableResults() {
        return params.results;
    }

    public List<SizedFluidIngredient> getFluidIngredients() {
        return params.fluidIngredients;
    }

    public List<FluidStack> getFluidResults() {
        return params.fluidResults;
    }

    public HeatCondition getRequiredHeat() {
        return params.requiredHeat;
    }

    public int getProcessingDuration() {
        return params.processingDuration;
    }

    /** Every item ingredient has a matching slot, in order. */
    @Override
    public boolean matches(I input, Level level) {
        List<Ingredient> ingredients = params.ingredients;
        if (input.size() < ingredients.size())
            return false;
        for (int i = 0; i < ingredients.size(); i++)
            if (!ingredients.get(i).test(input.getItem(i)))
                return false;
        return true;
    }

    @Override
    public ItemStack assemble(I input, HolderLookup.Provider registries) {
        return getResultItem(registries).copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return params.results.isEmpty() ? ItemStack.EMPTY : params.results.get(0);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        // Gives null in this stub, unlike Create, whose processing recipes return the serializer
        // registered for their type.
        return null;
    }

    @Override
    public RecipeType<?> getType() {
        return type;
    }
}
