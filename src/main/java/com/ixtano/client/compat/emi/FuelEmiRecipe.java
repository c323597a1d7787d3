/*
 * Shows one burnable fluid as an EMI page with no outputs. The fluid sits in a centred slot, and
 * the text from ViewerEntries.fuelLines is wrapped underneath it. The fluid is the page's only
 * input, which ties the page to that fluid's usage lookups.
 */
package com.ixtano.client.compat.emi;

import com.ixtano.IxtaNo;
import com.ixtano.client.compat.ViewerEntries;

import dev.emi.emi.api.neoforge.NeoForgeEmiStack;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/** One fuel on its own page: the fluid and its fuel lines. */
public class FuelEmiRecipe implements EmiRecipe {
    private static final int WIDTH = 150;
    private static final int HEIGHT = 96;
    private final ViewerEntries.Fuel fuel;
    private final EmiStack stack;
    private final ResourceLocation id;

    public FuelEmiRecipe(ViewerEntries.Fuel fuel) {
        this.fuel = fuel;
        this.stack = NeoForgeEmiStack.of(fuel.stack());
        ResourceLocation fluid = BuiltInRegistries.FLUID.getKey(fuel.stack().getFluid());
        // Both namespace and path go into the id, so same-named fluids from different mods stay
        // apart; for example, minecraft:lava gives the path /fuel/minecraft/lava in the mod's
        // namespace.
        this.id = IxtaNo.asResource("/fuel/" + fluid.getNamespace() + "/" + fluid.getPath());
    }

    @Override public EmiRecipeCategory getCategory() { return CEEmiPlugin.FUELS; }
    @Override public ResourceLocation getId() { return id; }
    @Override public List<EmiIngredient> getInputs() { return List.of(stack); }
    @Override public List<EmiStack> getOutputs() { return List.of(); }
    @Override public int getDisplayWidth() { return WIDTH; }
    @Override public int getDisplayHeight() { return HEIGHT; }

    @Override
    public void addWidgets(WidgetHolder widgets) {
        // x = 66 centres the 18-pixel slot in the 150-pixel page: (150 - 18) / 2 = 66.
        widgets.addSlot(stack, 66, 3).recipeContext(this);
        int y = 26;
        for (Component line : ViewerEntries.fuelLines(fuel)) {
            for (FormattedCharSequence wrapped
                    : Minecraft.getInstance().font.split(line, WIDTH - 6)) {
                widgets.addText(wrapped, 3, y, 0xFFFFFF, true);
                y += 9;
            }
        }
    }
}
