/*
 * Shows one installable part as an EMI page. The part sits in the left slot, the blocks it fits
 * sit in a row beside it under a "fits" caption, and the install lines from
 * ViewerEntries.partLines go below. The part is the page's input and the fitting blocks are its
 * catalysts, so looking up either one finds the page. There are no outputs.
 */
package com.ixtano.client.compat.emi;

import com.ixtano.IxtaNo;
import com.ixtano.client.compat.ViewerEntries;
import com.ixtano.registry.CELang;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/** One installable part: its slot, the engine blocks it fits, and its install lines. */
public class PartEmiRecipe implements EmiRecipe {
    private static final int WIDTH = 150;
    private static final int HEIGHT = 84;
    private final ViewerEntries.Part part;
    private final EmiStack stack;
    private final List<EmiStack> blocks = new ArrayList<>();
    private final ResourceLocation id;

    public PartEmiRecipe(ViewerEntries.Part part) {
        this.part = part;
        this.stack = EmiStack.of(part.part());
        // Block order follows the Part record, and that order becomes the left-to-right slot
        // order.
        part.blocks().forEach(block -> this.blocks.add(EmiStack.of(block)));
        // Only the item's path goes into the id, not its namespace.
        this.id = IxtaNo.asResource("/part/" + BuiltInRegistries.ITEM.getKey(part.part().getItem()).getPath());
    }

    @Override public EmiRecipeCategory getCategory() { return CEEmiPlugin.PARTS; }
    @Override public ResourceLocation getId() { return id; }
    @Override public List<EmiIngredient> getInputs() { return List.of(stack); }
    /**
     * Hands back a new list on each call, so the stored blocks cannot be changed through it.
     */
    @Override public List<EmiIngredient> getCatalysts() { return new ArrayList<>(blocks); }
    @Override public List<EmiStack> getOutputs() { return List.of(); }
    @Override public int getDisplayWidth() { return WIDTH; }
    @Override public int getDisplayHeight() { return HEIGHT; }

    @Override
    public void addWidgets(WidgetHolder widgets) {
        widgets.addSlot(stack, 3, 3).recipeContext(this);
        // Block slots step 20 pixels from x = 39, so three blocks sit at 39, 59 and 79.
        for (int i = 0; i < blocks.size(); i++) widgets.addSlot(blocks.get(i), 39 + i * 20, 3);
        widgets.addText(CELang.translate("recipe.part.fits").component(), 39, 24, 0xFFFFFF, true);
        int y = 38;
        for (Component line : ViewerEntries.partLines(part)) {
            for (FormattedCharSequence wrapped
                    : Minecraft.getInstance().font.split(line, WIDTH - 6)) {
                widgets.addText(wrapped, 3, y, 0xFFFFFF, true);
                y += 9;
            }
        }
    }
}
