/*
 * Turns one refining recipe into an EMI page. The feed leads through a filling arrow into the
 * product. The optional catalyst and the refinery machines sit in a second row. Centred lines of
 * heat, speed, ratio and any requirement go below. Slots, tooltips and text all come from the
 * recipe and RefiningDisplay. The page height and the widget layout both ask RefiningDisplay.needs
 * for the optional fourth line, so the two must agree.
 */
package com.ixtano.client.compat.emi;

import com.ixtano.content.refinery.RefiningDisplay;
import com.ixtano.content.refinery.RefiningRecipe;

import dev.emi.emi.api.neoforge.NeoForgeEmiIngredient;
import dev.emi.emi.api.neoforge.NeoForgeEmiStack;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.TextWidget;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;

/** A route on the refining page, built from {@link RefiningDisplay}. */
public class RefiningEmiRecipe implements EmiRecipe {
    private static final int WIDTH = 130;
    private static final int HEIGHT = 76;

    /** Top of the centred text lines below the slots. */
    private static final int TEXT_TOP = 46;
    private final RecipeHolder<RefiningRecipe> holder;
    private final RefiningRecipe route;
    private final EmiIngredient feed;
    private final EmiStack product;
    private final EmiIngredient catalyst;

    public RefiningEmiRecipe(RecipeHolder<RefiningRecipe> holder) {
        this.holder = holder;
        this.route = holder.value();
        this.feed = NeoForgeEmiIngredient.of(route.feed());
        this.product = NeoForgeEmiStack.of(route.product());
        // A route without a catalyst keeps this null; getInputs and addWidgets both check for that
        // before using it.
        this.catalyst = route.catalyst() == null ? null
                : EmiIngredient.of(route.catalyst().ingredient());
    }

    @Override public EmiRecipeCategory getCategory() { return CEEmiPlugin.REFINING; }
    @Override public ResourceLocation getId() { return holder.id(); }
    @Override public RecipeHolder<?> getBackingRecipe() { return holder; }
    @Override public List<EmiIngredient> getInputs() {
        List<EmiIngredient> inputs = new ArrayList<>();
        inputs.add(feed);
        if (catalyst != null) inputs.add(catalyst);
        return inputs;
    }
    @Override public List<EmiStack> getOutputs() { return List.of(product); }
    @Override public int getDisplayWidth() { return WIDTH; }
    @Override public int getDisplayHeight() {
        // Three text lines starting at TEXT_TOP end at 46 + 3 × 10 = 76, which is HEIGHT; a needs
        // line adds one more 10-pixel row, giving 86.
        return RefiningDisplay.needs(route) == null ? HEIGHT : HEIGHT + 10;
    }

    /** The machines that run the route, as catalysts. */
    @Override
    public List<EmiIngredient> getCatalysts() {
        // The explicit type on map lets toList produce a List<EmiIngredient> straight from
        // EmiStack values.
        return RefiningDisplay.equipment(route).stream()
                .<EmiIngredient>map(stack -> EmiStack.of(stack)).toList();
    }

    @Override
    public void addWidgets(WidgetHolder widgets) {
        widgets.addSlot(feed, 12, 6).recipeContext(this);
        widgets.addFillingArrow(53, 6, 5000);
        widgets.addSlot(product, 100, 6).large(false).recipeContext(this);

        Component speed = RefiningDisplay.speed(route.speed());
        if (catalyst != null) {
            RefiningRecipe.Catalyst used = route.catalyst();
            widgets.addSlot(catalyst, 56, 26).appendTooltip(RefiningDisplay.catalystTooltip(used)).recipeContext(this);
            // With a catalyst, its line joins the speed line after a dot separator rather than
            // taking a row of its own, which keeps the text at three or four lines.
            speed = speed.copy().append(" · ").append(RefiningDisplay.catalystLine(used));
        }

        int x = 28;
        // Machine slots step 52 pixels from x = 28, so two machines land at 28 and 80, on either
        // side of the catalyst slot at 56.
        for (ItemStack stack : RefiningDisplay.equipment(route)) {
            widgets.addSlot(EmiStack.of(stack), x, 26)
                    .appendTooltip(RefiningDisplay.equipmentTooltip(route, stack))
                    .catalyst(true).recipeContext(this);
            x += 52;
        }

        List<Component> lines = new ArrayList<>(List.of(
                RefiningDisplay.heat(route.heat()), speed, RefiningDisplay.ratio(route)));
        Component needs = RefiningDisplay.needs(route);
        if (needs != null) lines.add(needs);
        for (int i = 0; i < lines.size(); i++) {
            widgets.addText(lines.get(i), WIDTH / 2, TEXT_TOP + i * 10, 0xFFFFFF, true)
                    .horizontalAlign(TextWidget.Alignment.CENTER);
        }
    }
}
