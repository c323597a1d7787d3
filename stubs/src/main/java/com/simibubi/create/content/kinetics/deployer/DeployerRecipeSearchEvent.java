// Stand-in for Create's DeployerRecipeSearchEvent: asks listeners for recipes a deployer could run on its two items.
package com.simibubi.create.content.kinetics.deployer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class DeployerRecipeSearchEvent extends Event implements ICancellableEvent {
    private final RecipeInput inventory;
    private final List<Candidate> candidates = new ArrayList<>();

    private record Candidate(Supplier<Optional<? extends RecipeHolder<? extends Recipe<?>>>> recipe, int priority) {
    }

    /** Slot 0 holds the item being worked on, slot 1 the deployer's held item. */
    public DeployerRecipeSearchEvent(ItemStack processed, ItemStack held) {
        List<ItemStack> items = List.of(processed, held);
        this.inventory = new RecipeInput() {
            @Override
            public ItemStack getItem(int slot) {
                return items.get(slot);
            }

            @Override
            public int size() {
                return items.size();
            }
        };
    }

    public RecipeInput getInventory() {
        return inventory;
    }

    /** Offers a recipe; the highest priority present one is used. */
    public void addRecipe(Supplier<Optional<? extends RecipeHolder<? extends Recipe<?>>>> recipeSupplier, int priority) {
        // Here the supplier is only stored and runs later in getRecipe; Create's event calls it at
        // once when its priority beats the best so far.
        candidates.add(new Candidate(recipeSupplier, priority));
    }

    public Optional<? extends RecipeHolder<? extends Recipe<?>>> getRecipe() {
        if (isCanceled())
            return Optional.empty();
        List<Candidate> sorted = new ArrayList<>(candidates);
        sorted.sort(Comparator.comparingInt(Candidate::priority).reversed());
        for (Candidate candidate : sorted) {
            Optional<? extends RecipeHolder<? extends Recipe<?>>> found = candidate.recipe().get();
            if (found.isPresent())
                return found;
        }
        return Optional.empty();
    }
}
