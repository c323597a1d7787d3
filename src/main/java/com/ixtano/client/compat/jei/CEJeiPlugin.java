/*
 * Connects the mod's viewer pages to JEI. registerCategories creates the refining, fuel and part
 * pages. registerRecipes fills them with the client level's refining recipes and with the fuel and
 * part entries from ViewerEntries. registerRecipeCatalysts ties three refinery blocks to the
 * refining page. JEI calls these in that order, so each category exists before recipes are added
 * under its TYPE. Each count goes to CompatStatus and the log under the "jei" key.
 */
package com.ixtano.client.compat.jei;

import com.ixtano.IxtaNo;
import com.ixtano.client.compat.CompatStatus;
import com.ixtano.client.compat.ViewerEntries;
import com.ixtano.content.refinery.RefiningRecipe;
import com.ixtano.registry.CEBlocks;
import com.ixtano.registry.CERecipes;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeHolder;

@JeiPlugin
public class CEJeiPlugin implements IModPlugin {

	/**
	 * Returned by getPluginUid so JEI can tell this plugin apart from others.
	 */
	private static final ResourceLocation UID = IxtaNo.asResource("jei_plugin");

	@Override
	public ResourceLocation getPluginUid() {
		return UID;
	}

	@Override
	public void registerCategories(IRecipeCategoryRegistration registration) {
		registration.addRecipeCategories(
			new RefiningCategory(registration.getJeiHelpers().getGuiHelper()),
			new FuelCategory(registration.getJeiHelpers().getGuiHelper()),
			new PartCategory(registration.getJeiHelpers().getGuiHelper()));
	}

	@Override
	public void registerRecipes(IRecipeRegistration registration) {
		// Refining recipes come from the client's recipe manager. With no level loaded nothing is
		// registered, not even the fuel and part pages, which do not read the level.
		ClientLevel level = Minecraft.getInstance().level;
		if (level == null) {
			return;
		}

		List<RecipeHolder<RefiningRecipe>> routes = level.getRecipeManager()
			.getAllRecipesFor(CERecipes.REFINING.get());
		registration.addRecipes(RefiningCategory.TYPE, routes);
		// The status hook and the log get the same count, so an empty recipe list is reported as 0
		// rather than skipped.
		CompatStatus.refiningRoutesRegistered("jei", routes.size());
		IxtaNo.LOGGER.info("JEI: showing {} refining routes", routes.size());

		List<ViewerEntries.Fuel> fuels = ViewerEntries.fuels();
		List<ViewerEntries.Part> parts = ViewerEntries.parts();
		registration.addRecipes(FuelCategory.TYPE, fuels);
		registration.addRecipes(PartCategory.TYPE, parts);
		CompatStatus.pagesRegistered("jei", fuels.size(), parts.size());
		IxtaNo.LOGGER.info("JEI: showing {} fuels and {} parts", fuels.size(), parts.size());
	}

	@Override
	public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
		// Only the refining page gets catalyst blocks here; the fuel and part pages have none.
		registration.addRecipeCatalysts(RefiningCategory.TYPE,
			CEBlocks.REBOILER.get(),
			CEBlocks.COLUMN_SECTION.get(),
			CEBlocks.CONDENSER.get());
	}
}
