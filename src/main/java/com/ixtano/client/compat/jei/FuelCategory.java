/*
 * Builds JEI's fuel page. Each entry shows one fluid input slot near the top centre, with the
 * lines from ViewerEntries.fuelLines below it, wrapped to fit the page. JEI names each entry by
 * its fluid's registry key.
 */
package com.ixtano.client.compat.jei;

import com.ixtano.client.compat.ViewerEntries;
import com.ixtano.registry.CEFluids;
import com.ixtano.registry.CELang;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.neoforge.NeoForgeTypes;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import org.jetbrains.annotations.Nullable;

/**
 * Shows each fuel as a fluid slot with the description lines that
 * {@link ViewerEntries} gives for it, wrapped to the page width.
 */
public class FuelCategory implements IRecipeCategory<ViewerEntries.Fuel> {

	/**
	 * JEI recipe type "create_engines:fuels"; CEJeiPlugin adds the fuel entries under this same
	 * constant.
	 */
	public static final RecipeType<ViewerEntries.Fuel> TYPE =
		RecipeType.create("create_engines", "fuels", ViewerEntries.Fuel.class);

	/**
	 * Page size in pixels; text wraps at WIDTH - 6 = 144, leaving a 3-pixel margin on each side.
	 */
	private static final int WIDTH = 150;
	private static final int HEIGHT = 96;
	/**
	 * Mid grey in ARGB with full alpha.
	 */
	private static final int TEXT_COLOR = 0xFF808080;
	private final IDrawable icon;

	public FuelCategory(IGuiHelper guiHelper) {
		this.icon = guiHelper.createDrawableItemLike(CEFluids.DIESEL.getBucket().get());
	}

	/**
	 * Returns the same list ViewerEntries.fuels() gives the plugin for registration.
	 */
	static List<ViewerEntries.Fuel> entries() {
		return ViewerEntries.fuels();
	}

	@Override public RecipeType<ViewerEntries.Fuel> getRecipeType() { return TYPE; }
	@Override public Component getTitle() { return CELang.translate("recipe.fuels.title").component(); }
	@Override public IDrawable getIcon() { return icon; }
	@Override public int getWidth() { return WIDTH; }
	@Override public int getHeight() { return HEIGHT; }

	@Override
	public @Nullable ResourceLocation getRegistryName(ViewerEntries.Fuel recipe) {
		// Each fuel is keyed by its fluid's id, so two entries holding the same fluid would share
		// a name.
		return BuiltInRegistries.FLUID.getKey(recipe.stack().getFluid());
	}

	@Override
	public void setRecipe(IRecipeLayoutBuilder builder, ViewerEntries.Fuel recipe, IFocusGroup focuses) {
		// x 67 centres the 16-pixel fluid on the 150-wide page: (150 - 16) / 2 = 67. The gauge's
		// capacity is the stack's own amount, so the fluid is always drawn full.
		builder.addSlot(RecipeIngredientRole.INPUT, 67, 4)
			.setStandardSlotBackground()
			.setFluidRenderer(recipe.stack().getAmount(), false, 16, 16)
			.addIngredient(NeoForgeTypes.FLUID_STACK, recipe.stack());
	}

	@Override
	public void draw(ViewerEntries.Fuel recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
		Font font = Minecraft.getInstance().font;
		// Text starts at y 26, below the slot at y 4. Each wrapped row moves down 9 pixels, the
		// font's line height, so the 96-pixel page holds seven rows (26 + 6 × 9 = 80); the eighth,
		// at 89, would cross the bottom edge.
		int y = 26;
		for (Component line : ViewerEntries.fuelLines(recipe)) {
			// split breaks one Component into as many 144-pixel rows as it needs, which pushes
			// every later line further down.
			for (FormattedCharSequence wrapped : font.split(line, WIDTH - 6)) {
				graphics.drawString(font, wrapped, 3, y, TEXT_COLOR, false);
				y += 9;
			}
		}
	}
}
