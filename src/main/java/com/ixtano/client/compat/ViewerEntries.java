package com.ixtano.client.compat;

import com.ixtano.client.FuelTooltips;
import com.ixtano.engine.sim.FuelSpec;
import com.ixtano.engine.sim.Thermal;
import com.ixtano.registry.CEBlocks;
import com.ixtano.registry.CEDataMaps;
import com.ixtano.registry.CEItems;
import com.ixtano.registry.CELang;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Everything the fuel and parts pages display, gathered in one place for the viewers:
 * which fluids burn, and which blocks each part fits.
 */
public final class ViewerEntries {
    /** Preignition temperature from which the boost line reads as taken rather than limited. */
    private static final double TAKES_BOOST = 4.5;

    /** One fuel page: the fluid to show and its fuel spec. */
    public record Fuel(FluidStack stack, FuelSpec spec) {}

    /** One installable part: the part, the blocks it fits, and whether it needs a precision block. */
    public record Part(ItemStack part, List<ItemStack> blocks, boolean grade) {}

    private ViewerEntries() {}

    /**
     * All source fluids that have a fuel spec, in a stable order by registry name.
     */
    public static List<Fuel> fuels() {
        List<Fuel> fuels = new ArrayList<>();
        for (Fluid fluid : BuiltInRegistries.FLUID) {
            // Skips the empty fluid and flowing variants, so each fuel gets one page, for its
            // source form.
            if (fluid == Fluids.EMPTY || !fluid.defaultFluidState().isSource()) continue;
            FuelSpec spec = CEDataMaps.fuel(fluid);
            // Fluids without a fuel spec are left out; each page shows a 1000 mB stack, one
            // bucket.
            if (spec != null) fuels.add(new Fuel(new FluidStack(fluid, 1000), spec));
        }
        // Sorting by the full id string, namespace first, keeps the pages in the same order
        // whatever order the registry iterates in.
        fuels.sort(Comparator.comparing(fuel -> BuiltInRegistries.FLUID.getKey(fuel.stack().getFluid()).toString()));
        return fuels;
    }

    /** Every installable part, with the blocks it fits and whether it needs a precision block. */
    public static List<Part> parts() {
        // These lists are shared by several parts; List.of makes them unmodifiable, so no part can
        // alter another's blocks.
        var cylinders = stacks(CEBlocks.CYLINDER.asStack(), CEBlocks.PRECISION_CYLINDER.asStack());
        var headsAndRotors = stacks(CEBlocks.CYLINDER_HEAD.asStack(), CEBlocks.PRECISION_CYLINDER_HEAD.asStack(),
                CEBlocks.ROTOR_HOUSING.asStack());
        List<Part> parts = new ArrayList<>();
        // The order added here is the order the parts are handed to the viewers.
        parts.add(new Part(CEItems.PISTON.asStack(), cylinders, false));
        parts.add(new Part(CEItems.FORGED_PISTON.asStack(), cylinders, true));
        parts.add(new Part(CEItems.HIGH_COMPRESSION_PISTON.asStack(), cylinders, true));
        parts.add(new Part(CEItems.LOW_COMPRESSION_PISTON.asStack(), cylinders, true));
        parts.add(new Part(CEItems.PISTON_RING.asStack(), cylinders, false));
        parts.add(new Part(CEItems.CONNECTING_ROD.asStack(), cylinders, false));
        parts.add(new Part(CEItems.FUEL_INJECTOR.asStack(), headsAndRotors, false));
        parts.add(new Part(CEItems.PRECISION_INJECTOR.asStack(), headsAndRotors, true));
        parts.add(new Part(CEItems.SPARK_PLUG.asStack(), headsAndRotors, false));
        // Unlike the injectors, the assist fits only the two cylinder heads and not the rotor
        // housing.
        parts.add(new Part(CEItems.INJECTOR_ASSIST.asStack(),
                stacks(CEBlocks.CYLINDER_HEAD.asStack(), CEBlocks.PRECISION_CYLINDER_HEAD.asStack()), false));
        parts.add(new Part(CEItems.IGNITION_COIL.asStack(),
                stacks(CEBlocks.CYLINDER_HEAD.asStack(), CEBlocks.PRECISION_CYLINDER_HEAD.asStack(),
                        CEBlocks.ROTOR_HOUSING.asStack()), false));
        parts.add(new Part(CEItems.ROTOR.asStack(), stacks(CEBlocks.ROTOR_HOUSING.asStack()), false));
        parts.add(new Part(CEItems.HIGH_COMPRESSION_ROTOR.asStack(), stacks(CEBlocks.ROTOR_HOUSING.asStack()), false));
        parts.add(new Part(CEItems.LOW_COMPRESSION_ROTOR.asStack(), stacks(CEBlocks.ROTOR_HOUSING.asStack()), false));
        parts.add(new Part(CEItems.LIGHTWEIGHT_ROTOR.asStack(), stacks(CEBlocks.ROTOR_HOUSING.asStack()), false));
        parts.add(new Part(CEItems.PRECISION_ROTOR.asStack(), stacks(CEBlocks.ROTOR_HOUSING.asStack()), true));
        parts.add(new Part(CEItems.OIL_FILTER.asStack(), stacks(CEBlocks.SUMP.asStack()), false));
        return parts;
    }

    /**
     * List.of gives an unmodifiable list and throws on a null stack.
     */
    private static List<ItemStack> stacks(ItemStack... s) {
        return List.of(s);
    }

    /** The body lines a fuel page shows: the fuel's tooltip lines without the heading, plus the boost line. */
    public static List<Component> fuelLines(Fuel f) {
        List<Component> lines = new ArrayList<>(FuelTooltips.lines(f.spec()));
        // Requires FuelTooltips.lines to return at least one line; on an empty list, remove(0)
        // throws.
        lines.remove(0); // the heading is the bucket's own name
        // The boost line only appears above this autoignition temperature.
        FuelSpec spec = f.spec();
        if (spec.autoignitionTemp() > 2.0) {
            // A preignition temperature of 4.5 or more reads as taking boost, and anything lower
            // reads as limited, so 4.5 takes and 4.4 is limited. The shown value is converted by
            // Thermal.chargeDegrees.
            lines.add(CELang.translate(spec.preignitionTemp() >= TAKES_BOOST
                            ? "recipe.fuel.boost.takes" : "recipe.fuel.boost.limited",
                    Thermal.chargeDegrees(spec.preignitionTemp()))
                    .component().copy().withStyle(ChatFormatting.GRAY));
        }
        return lines;
    }

    /** An install line; the blocks it fits are the slots above it. */
    public static List<Component> partLines(Part p) {
        // A new list on each call, so callers may append to it. The install line is always
        // present; the precision line is added only when grade is set.
        List<Component> lines = new ArrayList<>();
        lines.add(CELang.translate("recipe.part.install").component().copy().withStyle(ChatFormatting.GRAY));
        if (p.grade()) lines.add(CELang.translate("recipe.part.precision").component().copy().withStyle(ChatFormatting.GRAY));
        return lines;
    }
}
