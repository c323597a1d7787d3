// Stand-in for EMI's SlotWidget: a slot showing an ingredient.
package dev.emi.emi.api.widget;

import java.util.ArrayList;
import java.util.List;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;
import net.minecraft.network.chat.Component;

public class SlotWidget extends Widget {
    public final EmiIngredient stack;
    public final List<Component> tooltip = new ArrayList<>();
    public EmiRecipe recipe;
    public boolean large;
    public boolean catalyst;

    public SlotWidget(EmiIngredient stack, int x, int y) {
        super(x, y);
        this.stack = stack;
    }

    public SlotWidget recipeContext(EmiRecipe recipe) {
        this.recipe = recipe;
        return this;
    }

    public SlotWidget large(boolean large) {
        this.large = large;
        return this;
    }

    public SlotWidget catalyst(boolean catalyst) {
        this.catalyst = catalyst;
        return this;
    }

    public SlotWidget appendTooltip(Component line) {
        tooltip.add(line);
        return this;
    }

    @Override
    public String toString() {
        return "slot @" + x + "," + y + " " + stack + (catalyst ? " (catalyst)" : "") + (tooltip.isEmpty() ? "" : " " + tooltip);
    }
}
