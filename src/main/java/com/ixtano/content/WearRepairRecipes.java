package com.ixtano.content;

import com.ixtano.IxtaNo;
import com.ixtano.engine.sim.Wear;
import com.ixtano.registry.CEItems;
import com.simibubi.create.content.kinetics.deployer.DeployerApplicationRecipe;
import com.simibubi.create.content.kinetics.deployer.DeployerRecipeSearchEvent;
import com.simibubi.create.content.kinetics.deployer.ItemApplicationRecipe;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

/** Wear on a part is repaired at the deployer: a worn part held against a service kit is
 *  offered as a deployer application recipe.
 */
public final class WearRepairRecipes {

    /** Priority the repair recipe is offered with. */
    private static final int PRIORITY = 100;

    private WearRepairRecipes() {}

    public static void onDeployer(DeployerRecipeSearchEvent event) {
        var inventory = event.getInventory();
        ItemStack processed = inventory.getItem(0);
        ItemStack tool = inventory.getItem(1);
        // When the pair does not repair, nothing is added and the deployer's other recipes are
        // searched as usual.
        if (!repairs(processed, tool)) return;

        // The recipe is built from the stacks read at this point.
        event.addRecipe(() -> Optional.of(repair(processed, tool)), PRIORITY);
    }

    /** Whether {@code tool} can repair the single part {@code processed}. */
    public static boolean repairs(ItemStack processed, ItemStack tool) {
        // The creative kit takes any part that is not new; the service kit only a worn part whose
        // wear is still repairable.
        if (CreativeService.isKit(tool)) {
            // The output is built from a one-item copy, so only a single part qualifies.
            return processed.getCount() == 1 && !WearService.isNew(processed);
        }
        return processed.getCount() == 1
                && CEItems.SERVICE_KIT.isIn(tool)
                && processed.getItem() instanceof WornPartItem
                && Wear.repairable(WearService.wearOf(processed));
    }

    public static RecipeHolder<DeployerApplicationRecipe> repair(ItemStack worn, ItemStack tool) {
        // The creative kit mends the part and is not used up; otherwise the wear is set to Wear.repaired.
        boolean creative = CreativeService.isKit(tool);
        // The one-item copy leaves the stack in the deployer untouched until the recipe is
        // applied.
        ItemStack repaired = creative ? CreativeService.mend(worn.copyWithCount(1))
                : WearService.withWear(worn.copyWithCount(1), Wear.repaired(WearService.wearOf(worn)));

        // Every repair is offered under this same id. A recipe is built on each search rather than
        // registered.
        ResourceLocation id = IxtaNo.asResource("wear_repair");
        var builder = new ItemApplicationRecipe.Builder<>(DeployerApplicationRecipe::new, id);
        // Only the creative kit is kept; the service kit is used up.
        if (creative) builder.toolNotConsumed();
        DeployerApplicationRecipe recipe = builder
                .require(Ingredient.of(worn.getItem()))
                .require(Ingredient.of(tool.getItem()))
                .output(repaired)
                .build();
        return new RecipeHolder<>(id, recipe);
    }
}
