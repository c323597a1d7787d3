package com.ixtano.content.refinery;

import com.ixtano.engine.sim.Heat;
import com.ixtano.registry.CELang;
import com.ixtano.registry.CENitrousBlocks;
import com.ixtano.registry.CERefineryBlocks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Turns a refining recipe into the lines, tooltips and stacks shown beside it:
 * feeds, heat, speed, ratio, catalyst and the equipment a route needs. The
 * numbers are read straight off the recipe.
 */
public final class RefiningDisplay {

    private RefiningDisplay() {}

    /** The non-empty feeds a recipe accepts. */
    public static List<FluidStack> feeds(RefiningRecipe route) {
        // Empty stacks in the ingredient are dropped, so the list can be empty.
        return Arrays.stream(route.feed().getFluids())
            .filter(stack -> !stack.isEmpty())
            .toList();
    }

    public static Component heat(Heat heat) {
        return CELang.translate("goggles.column.heat." + heat.serializedName()).component();
    }

    public static Component speed(double speed) {
        return CELang.translate("recipe.refining.speed", percent(speed)).component();
    }

    public static Component ratio(RefiningRecipe route) {
        // Both amounts are shown exactly as the recipe holds them: feed amount first, product
        // amount second.
        return CELang.translate("recipe.refining.ratio",
            route.feed().amount(),
            route.product().getAmount()).component();
    }

    public static Component catalystLine(RefiningRecipe.Catalyst catalyst) {
        return CELang.translate("recipe.refining.catalyst", catalyst.feedPerItem()).component();
    }

    public static Component catalystTooltip(RefiningRecipe.Catalyst catalyst) {
        return CELang.translate("recipe.refining.catalyst.tooltip", catalyst.feedPerItem())
            .component();
    }

    /** The machines a route needs: a compression condenser and/or a catalyst section. */
    public static List<ItemStack> equipment(RefiningRecipe route) {
        List<ItemStack> out = new ArrayList<>();
        // The condenser comes before the catalyst section; a route needing neither gives an empty
        // list.
        if (route.compression())
            out.add(new ItemStack(CENitrousBlocks.COMPRESSION_CONDENSER.get()));
        if (route.bed())
            out.add(new ItemStack(CERefineryBlocks.CATALYST_SECTION.get()));
        return out;
    }

    /** The tooltip for an equipment stack: the catalyst section's or the condenser's. */
    public static Component equipmentTooltip(RefiningRecipe route, ItemStack stack) {
        // Any stack other than the catalyst section gets the compression tooltip.
        return CELang.translate(stack.is(CERefineryBlocks.CATALYST_SECTION.get().asItem())
            ? "recipe.refining.bed.tooltip" : "recipe.refining.compression.tooltip").component();
    }

    /**
     * The conditions a route needs, as one heading line, or null when it
     * needs none.
     */
    public static Component needs(RefiningRecipe route) {
        // Can return null, so callers must check before showing the heading; compression is listed
        // before the bed.
        List<Component> names = new ArrayList<>();
        if (route.compression())
            names.add(CELang.translate("recipe.refining.needs.compression").component());
        if (route.bed())
            names.add(CELang.translate("recipe.refining.needs.bed").component());
        if (names.isEmpty())
            return null;

        MutableComponent joined = Component.empty();
        for (int i = 0; i < names.size(); i++) {
            if (i > 0)
                joined.append(" + ");
            joined.append(names.get(i));
        }
        return CELang.translate("recipe.refining.needs", joined).component();
    }

    /** A speed multiplier as a whole percentage, at least 1. */
    public static int percent(double speed) {
        // Never 0, so a tiny multiplier still shows: 0.004 rounds to 0 and shows 1, and 1.25 shows
        // 125.
        return Math.max(1, (int) Math.round(speed * 100.0));
    }
}
