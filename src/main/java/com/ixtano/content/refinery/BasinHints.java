package com.ixtano.content.refinery;

import com.ixtano.content.GoggleLines;
import com.ixtano.engine.sim.ColumnAdvantage;
import com.ixtano.engine.sim.Heat;
import com.ixtano.registry.CELang;
import com.ixtano.registry.CERecipes;
import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.basin.BasinBlockEntity;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import com.simibubi.create.foundation.blockEntity.behaviour.fluid.SmartFluidTankBehaviour;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

/**
 * Goggles lines for an ordinary Mixing Basin: when a fluid in the basin can be fed to a Refining
 * route that yields <em>better</em> than the basin's own mixing recipes, name the product and the
 * percentage by which the route is better. Silent at or below parity.
 */
public final class BasinHints {
    private BasinHints() {}

    /** Appends the hint lines for {@code basin}'s input fluids to {@code tooltip}. */
    public static void addTo(BasinBlockEntity basin, List<Component> tooltip) {
        // Any runtime failure while building the lines leaves the tooltip with whatever lines were
        // already added.
        try {
            Level level = basin.getLevel();
            if (level == null) {
                return;
            }
            for (Hint hint : hintsFor(level, inputFluids(basin))) {
                GoggleLines.add(CELang.translate("goggles.basin.column", hint.percent(),
                                hint.product().getHoverName().getString())
                        .style(ChatFormatting.GOLD), tooltip, 1);
            }
        } catch (RuntimeException ignored) {
            // Display is never worth a crash.
        }
    }

    private static List<FluidStack> inputFluids(BasinBlockEntity basin) {
        SmartFluidTankBehaviour input = basin.getTanks().getFirst();
        if (input == null) {
            return List.of();
        }
        return Arrays.stream(input.getTanks())
                .map(SmartFluidTankBehaviour.TankSegment::getRenderedFluid)
                .filter(f -> !f.isEmpty())
                .toList();
    }

    /** One hint: a route product and how much better the route is than plain mixing. */
    public record Hint(FluidStack product, int percent) {}

    /**
     * The hints for {@code feeds}: for each input that a Refining route accepts, the best route per
     * product whose advantage over the basin's own yield is positive. Water is ignored.
     */
    public static List<Hint> hintsFor(Level level, List<FluidStack> feeds) {
        // Insertion order keeps the lines in the order products were first found. Keying by the
        // fluid's string means stacks of one fluid with different amounts share a single line.
        Map<String, Hint> byProduct = new LinkedHashMap<>();
        List<RecipeHolder<RefiningRecipe>> routes = level.getRecipeManager()
                .getAllRecipesFor(CERecipes.REFINING.get());
        for (FluidStack feed : feeds) {
            // The water check happens before any route is tested, so a route fed by water never
            // yields a line.
            if (feed.getFluid() == Fluids.WATER) {
                continue; // water names no route and needs no hint
            }
            for (RecipeHolder<RefiningRecipe> holder : routes) {
                RefiningRecipe route = holder.value();
                if (!route.feed().ingredient().test(feed)) {
                    continue;
                }
                double basinYield = basinYield(level, feed, route);
                int percent = ColumnAdvantage.percentMore(route.route().yieldRatio(), basinYield);
                if (percent <= 0) {
                    continue; // parity or worse stays silent
                }
                String key = route.product().getFluid().toString();
                Hint known = byProduct.get(key);
                // On equal percentages the earlier route keeps the line.
                if (known != null && known.percent() >= percent) {
                    continue; // a better route for this very product already carries the line
                }
                byProduct.put(key, new Hint(route.product(), percent));
            }
        }
        // The returned list is unmodifiable.
        return List.copyOf(byProduct.values());
    }

    /**
     * The best output-per-input ratio of a one-fluid-in, one-fluid-out mixing recipe that makes the
     * route's product from {@code feed} at the route's heat; 0 when no such recipe exists.
     */
    private static double basinYield(Level level, FluidStack feed, RefiningRecipe route) {
        double best = 0.0;
        RecipeType<?> mixing = AllRecipeTypes.MIXING.getType();
        for (RecipeHolder<?> holder : level.getRecipeManager().getRecipes()) {
            Recipe<?> recipe = holder.value();
            // Only Create mixing recipes count; other processing types, such as compacting, are
            // passed over even when their fluids match.
            if (!(recipe instanceof ProcessingRecipe<?, ?> processing) || processing.getType() != mixing) {
                continue;
            }
            List<SizedFluidIngredient> in = processing.getFluidIngredients();
            List<FluidStack> out = processing.getFluidResults();
            // Only recipes with exactly one fluid in and one fluid out can be compared as a single
            // ratio.
            if (in.size() != 1 || out.size() != 1) {
                continue;
            }
            // The heat must equal the route's heat exactly; a recipe needing a different heat is
            // not counted.
            Heat heat = Heat.fromName(processing.getRequiredHeat().getSerializedName());
            if (heat != route.heat()
                    || !in.get(0).ingredient().test(feed)
                    || !FluidStack.isSameFluid(out.get(0), route.product())) {
                continue;
            }
            // A recipe with no fluid input is skipped, so the division never sees zero. For
            // example, 250 mB in and 100 mB out gives 0.4.
            int fed = in.get(0).amount();
            if (fed > 0) {
                best = Math.max(best, (double) out.get(0).getAmount() / fed);
            }
        }
        return best;
    }
}
