/*
 * Registers the mod's fuel, part and refining pages with EMI and records how many of each it
 * added. Fuel and part pages come from the lists ViewerEntries builds, and each entry is wrapped
 * in its own recipe type. Refining pages come from every refining recipe the recipe manager holds,
 * with the three refinery blocks set as workstations. Each count goes to CompatStatus under the
 * name "emi" and to the log.
 */
package com.ixtano.client.compat.emi;

import com.ixtano.IxtaNo;
import com.ixtano.client.compat.CompatStatus;
import com.ixtano.client.compat.ViewerEntries;
import com.ixtano.content.refinery.RefiningRecipe;
import com.ixtano.registry.CEBlocks;
import com.ixtano.registry.CEFluids;
import com.ixtano.registry.CEItems;
import com.ixtano.registry.CERecipes;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.world.item.crafting.RecipeHolder;

@EmiEntrypoint
public class CEEmiPlugin implements EmiPlugin {
    public static final EmiRecipeCategory REFINING =
            new EmiRecipeCategory(IxtaNo.asResource("refining"), EmiStack.of(CEBlocks.REBOILER.get()));
    public static final EmiRecipeCategory FUELS =
            new EmiRecipeCategory(IxtaNo.asResource("fuels"), EmiStack.of(CEFluids.DIESEL.getBucket().get()));
    public static final EmiRecipeCategory PARTS =
            new EmiRecipeCategory(IxtaNo.asResource("parts"), EmiStack.of(CEItems.PISTON.get()));

    @Override
    public void register(EmiRegistry registry) {
        registry.addCategory(FUELS);
        registry.addCategory(PARTS);
        // Each list is built once and reused, so the pages added, the stored counts and the logged
        // numbers all come from the same lists.
        var fuels = ViewerEntries.fuels();
        var parts = ViewerEntries.parts();
        fuels.forEach(fuel -> registry.addRecipe(new FuelEmiRecipe(fuel)));
        parts.forEach(part -> registry.addRecipe(new PartEmiRecipe(part)));
        CompatStatus.pagesRegistered("emi", fuels.size(), parts.size());
        IxtaNo.LOGGER.info("EMI: showing {} fuels and {} parts", fuels.size(), parts.size());

        registry.addCategory(REFINING);
        registry.addWorkstation(REFINING, EmiStack.of(CEBlocks.REBOILER.get()));
        registry.addWorkstation(REFINING, EmiStack.of(CEBlocks.COLUMN_SECTION.get()));
        registry.addWorkstation(REFINING, EmiStack.of(CEBlocks.CONDENSER.get()));

        // Routes are read from the recipe manager at registration time, so only the refining
        // recipes loaded at that point get a page.
        var routes = registry.getRecipeManager().getAllRecipesFor(CERecipes.REFINING.get());
        for (RecipeHolder<RefiningRecipe> route : routes) {
            registry.addRecipe(new RefiningEmiRecipe(route));
        }
        CompatStatus.refiningRoutesRegistered("emi", routes.size());
        IxtaNo.LOGGER.info("EMI: showing {} refining routes", routes.size());
    }
}
