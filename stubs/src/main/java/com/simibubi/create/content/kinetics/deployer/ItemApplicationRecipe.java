// Stand-in for Create's ItemApplicationRecipe: an item used on another item makes a result; the held item may be kept.
package com.simibubi.create.content.kinetics.deployer;

import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import com.simibubi.create.content.processing.recipe.ProcessingRecipeParams;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeType;

public abstract class ItemApplicationRecipe extends ProcessingRecipe<RecipeInput, ItemApplicationRecipe.Params> {

    public static class Params extends ProcessingRecipeParams {
        public boolean keepHeldItem;
        public ResourceLocation id;
    }

    @FunctionalInterface
    public interface Factory<R extends ItemApplicationRecipe> {
        R create(Params params);
    }

    protected ItemApplicationRecipe(RecipeType<?> type, Params params) {
        super(type, params);
    }

    /** Whether the applied item stays in the user's hand. */
    public boolean shouldKeepHeldItem() {
        return params.keepHeldItem;
    }

    /** Collects ingredients (processed item first, then the applied item) and the output. */
    public static class Builder<R extends ItemApplicationRecipe> {
        private final Factory<R> factory;
        private final Params params = new Params();

        public Builder(Factory<R> factory, ResourceLocation id) {
            this.factory = factory;
            this.params.id = id;
        }

        public Builder<R> require(Ingredient ingredient) {
            params.ingredients.add(ingredient);
            return this;
        }

        public Builder<R> output(ItemStack stack) {
            params.results.add(stack);
            return this;
        }

        public Builder<R> toolNotConsumed() {
            params.keepHeldItem = true;
            return this;
        }

        public R build() {
            return factory.create(params);
        }
    }
}
