/*
 * Builds JEI's part page. The part item sits in an input slot at the left, and each block it fits
 * in gets a catalyst slot in a row. A translated "fits" caption goes under that row, and the
 * wrapped lines from ViewerEntries.partLines go below it. JEI names each entry by the part item's
 * registry key.
 */
package com.ixtano.client.compat.jei;

import com.ixtano.client.compat.ViewerEntries;
import com.ixtano.registry.CEItems;
import com.ixtano.registry.CELang;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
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
 * Shows a part, the blocks it fits in, and the description lines that
 * {@link ViewerEntries} gives for it.
 */
public class PartCategory implements IRecipeCategory<ViewerEntries.Part> {

	/**
	 * JEI recipe type "create_engines:parts"; CEJeiPlugin adds ViewerEntries.parts() under this
	 * constant.
	 */
	public static final RecipeType<ViewerEntries.Part> TYPE =
		RecipeType.create("create_engines", "parts", ViewerEntries.Part.class);

	/**
	 * Text wraps at WIDTH - 6 = 144 pixels, leaving a 3-pixel margin on each side.
	 */
	private static final int WIDTH = 150;
	private static final int HEIGHT = 84;
	private static final int TEXT_COLOR = 0xFF808080;
	private final IDrawable icon;

	public PartCategory(IGuiHelper guiHelper) {
		this.icon = guiHelper.createDrawableItemLike(CEItems.PISTON.get());
	}

	@Override public RecipeType<ViewerEntries.Part> getRecipeType() { return TYPE; }
	@Override public Component getTitle() { return CELang.translate("recipe.parts.title").component(); }
	@Override public IDrawable getIcon() { return icon; }
	@Override public int getWidth() { return WIDTH; }
	@Override public int getHeight() { return HEIGHT; }

	@Override
	public @Nullable ResourceLocation getRegistryName(ViewerEntries.Part recipe) {
		// Two entries built from the same item would get the same registry name.
		return BuiltInRegistries.ITEM.getKey(recipe.part().getItem());
	}

	@Override
	public void setRecipe(IRecipeLayoutBuilder builder, ViewerEntries.Part recipe, IFocusGroup focuses) {
		builder.addSlot(RecipeIngredientRole.INPUT, 4, 4)
			.setStandardSlotBackground()
			.addItemStack(recipe.part());

		// Block slots start at x 40 and step 20 pixels, so slot i sits at 40 + 20i. The page has
		// room for five: the fifth, at x 120, ends at 138 within the 150-pixel width. The CATALYST
		// role keeps these blocks apart from the part's INPUT slot.
		for (int i = 0; i < recipe.blocks().size(); i++) {
			builder.addSlot(RecipeIngredientRole.CATALYST, 40 + i * 20, 4)
				.setStandardSlotBackground()
				.addItemStack(recipe.blocks().get(i));
		}
	}

	@Override
	public void draw(ViewerEntries.Part recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
		Font font = Minecraft.getInstance().font;
		// The caption at x 40, y 25 lines up with the first block slot and sits just below the
		// slot row, which ends near y 22.
		Component fits = CELang.translate("recipe.part.fits").component();
		graphics.drawString(font, fits, 40, 25, TEXT_COLOR, false);
		// Description rows start at y 38, below the caption, and step 9 pixels. The 84-pixel page
		// fits five rows (38 + 4 × 9 = 74); a sixth, at 83, would cross the bottom edge.
		int y = 38;
		for (Component line : ViewerEntries.partLines(recipe)) {
			for (FormattedCharSequence wrapped : font.split(line, WIDTH - 6)) {
				graphics.drawString(font, wrapped, 3, y, TEXT_COLOR, false);
				y += 9;
			}
		}
	}
}
