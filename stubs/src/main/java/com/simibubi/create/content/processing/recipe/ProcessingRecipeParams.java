// Stand-in for Create's ProcessingRecipeParams: what a processing recipe takes, gives and needs.
package com.simibubi.create.content.processing.recipe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

public class ProcessingRecipeParams {
    public final List<Ingredient> ingredients = new ArrayList<>();
    /**
     * Plain stacks here; Create keeps results as outputs with a chance.
     */
    public final List<ItemStack> results = new ArrayList<>();
    public final List<SizedFluidIngredient> fluidIngredients = new ArrayList<>();
    public final List<FluidStack> fluidResults = new ArrayList<>();
    public int processingDuration;
    public HeatCondition requiredHeat = HeatCondition.NONE;
}
