/*
 * Builds JEI's refining page from each RefiningRecipe holder. setRecipe places the slots,
 * createRecipeExtras puts an arrow between feed and product, and draw writes centred text lines
 * below. The type wraps the game's refining recipe type, so CEJeiPlugin can pass the recipe
 * manager's holders straight in. Slot contents, tooltips and text all come from RefiningDisplay.
 */
package com.ixtano.client.compat.jei;

import com.ixtano.content.refinery.RefiningDisplay;
import com.ixtano.content.refinery.RefiningRecipe;
import com.ixtano.registry.CEBlocks;
import com.ixtano.registry.CELang;
import com.ixtano.registry.CERecipes;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.neoforge.NeoForgeTypes;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

import org.jetbrains.annotations.Nullable;

/**
 * Shows a refining route: the feed, the product, an optional catalyst, the
 * equipment it runs in, and lines for heat, speed, ratio and needs.
 */
public class RefiningCategory implements IRecipeCategory<RecipeHolder<RefiningRecipe>> {

	/**
	 * createFromVanilla derives the JEI type from the game recipe type, matching the holders the
	 * plugin fetches with CERecipes.REFINING.
	 */
	public static final mezz.jei.api.recipe.RecipeType<RecipeHolder<RefiningRecipe>> TYPE =
		mezz.jei.api.recipe.RecipeType.createFromVanilla(CERecipes.REFINING.get());

	private static final int WIDTH = 130;
	private static final int HEIGHT = 92;
	/**
	 * Text starts at y 52, below the second slot row at y 29.
	 */
	private static final int TEXT_TOP = 52;
	private static final int TEXT_COLOR = 0xFF808080;
	private final IDrawable icon;

	public RefiningCategory(IGuiHelper guiHelper) {
		this.icon = guiHelper.createDrawableItemLike(CEBlocks.REBOILER.get());
	}

	@Override
	public mezz.jei.api.recipe.RecipeType<RecipeHolder<RefiningRecipe>> getRecipeType() {
		return TYPE;
	}

	@Override
	public Component getTitle() {
		return CELang.translate("recipe.refining.title").component();
	}

	@Override
	public IDrawable getIcon() {
		return icon;
	}

	@Override
	public int getWidth() {
		return WIDTH;
	}

	@Override
	public int getHeight() {
		return HEIGHT;
	}

	@Override
	public @Nullable ResourceLocation getRegistryName(RecipeHolder<RefiningRecipe> recipe) {
		// Using the recipe id gives every route a distinct JEI name, even when two routes share
		// the same feed and product.
		return recipe.id();
	}

	@Override
	public void setRecipe(IRecipeLayoutBuilder builder, RecipeHolder<RefiningRecipe> holder, IFocusGroup focuses) {
		RefiningRecipe route = holder.value();

		// The slot cycles through the stacks from RefiningDisplay.feeds, but the gauge's capacity
		// is route.feed().amount(). A stack of that amount shows a full gauge.
		builder.addSlot(RecipeIngredientRole.INPUT, 13, 7)
			.setStandardSlotBackground()
			.setFluidRenderer(route.feed().amount(), false, 16, 16)
			.addIngredients(NeoForgeTypes.FLUID_STACK, RefiningDisplay.feeds(route));

		// The product at x 101 mirrors the feed at x 13: both leave 13 pixels of margin (130 - 101
		// - 16 = 13).
		builder.addSlot(RecipeIngredientRole.OUTPUT, 101, 7)
			.setOutputSlotBackground()
			.setFluidRenderer(route.product().getAmount(), false, 16, 16)
			.addIngredient(NeoForgeTypes.FLUID_STACK, route.product());

		RefiningRecipe.Catalyst catalyst = route.catalyst();
		// x 57 falls in the gap between the first two equipment slots, at x 29 and x 81. Routes
		// without a catalyst get no slot there and no catalyst text in draw.
		if (catalyst != null) {
			builder.addSlot(RecipeIngredientRole.INPUT, 57, 29)
				.setStandardSlotBackground()
				.addIngredients(catalyst.ingredient())
				.addRichTooltipCallback((slotView, tooltip) -> tooltip.add(RefiningDisplay.catalystTooltip(catalyst)));
		}

		// Equipment slots go on the second row, starting left of the catalyst.
		equipment(builder, route);
	}

	private static void equipment(IRecipeLayoutBuilder builder, RefiningRecipe route) {
		// Slots step 52 pixels from x 29, so two fit on the 130-pixel page, the second ending at x
		// 99.
		int x = 29;
		for (ItemStack stack : RefiningDisplay.equipment(route)) {
			// Each tooltip captures both the route and its own stack, so RefiningDisplay can
			// describe that piece of equipment for this route.
			builder.addSlot(RecipeIngredientRole.CATALYST, x, 29)
				.setStandardSlotBackground()
				.addItemStack(stack)
				.addRichTooltipCallback((slotView, tooltip) -> tooltip.add(RefiningDisplay.equipmentTooltip(route, stack)));
			x += 52;
		}
	}

	@Override
	public void createRecipeExtras(IRecipeExtrasBuilder builder, RecipeHolder<RefiningRecipe> holder, IFocusGroup focuses) {
		// The arrow sits on the first row at x 53, between the feed slot near x 31 and the product
		// at 101.
		builder.addRecipeArrow().setPosition(53, 7);
	}

	@Override
	public void draw(RecipeHolder<RefiningRecipe> holder, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
		RefiningRecipe route = holder.value();
		Font font = Minecraft.getInstance().font;
		Component speed = RefiningDisplay.speed(route.speed());
		// A catalyst's short line joins the speed line with " · " instead of taking a row of its
		// own.
		if (route.catalyst() != null) {
			speed = speed.copy().append(" · ").append(RefiningDisplay.catalystLine(route.catalyst()));
		}
		List<Component> lines = new ArrayList<>(List.of(
			RefiningDisplay.heat(route.heat()),
			speed,
			RefiningDisplay.ratio(route)));
		// needs may be null, and then only three lines are drawn.
		Component needs = RefiningDisplay.needs(route);
		if (needs != null) {
			lines.add(needs);
		}
		// Lines are centred on x 65 and spaced 10 pixels apart. A fourth line starts at y 82 and
		// ends near 91, inside the 92-pixel height.
		for (int i = 0; i < lines.size(); i++) {
			graphics.drawCenteredString(font, lines.get(i), WIDTH / 2, TEXT_TOP + i * 10, TEXT_COLOR);
		}
	}
}
