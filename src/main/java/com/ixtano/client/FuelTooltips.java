package com.ixtano.client;

import com.ixtano.content.refinery.RefiningRecipe;
import com.ixtano.engine.sim.FuelSpec;
import com.ixtano.registry.CEDataMaps;
import com.ixtano.registry.CELang;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Describes a {@linkplain FuelSpec fuel} in an item tooltip: a gold header, then one grey line
 * per fact. Shown on any item that contains a fluid with a fuel entry.
 */
public final class FuelTooltips {

    /** At or below this auto-ignition value a fuel is fired by compression; above it, by a spark. */
    private static final double COMPRESSION_LIMIT = 2;

    /** Cold sensitivity at or below this earns the good-in-the-cold line. */
    private static final double GOOD_COLD = 0.9;

    /** Cold sensitivity at or above this earns the poor-in-the-cold line. */
    private static final double POOR_COLD = 1.2;

    /** Injector flow above this earns the thin-fuel line. */
    private static final double THIN = 1.05;

    /** Soot factor above this earns the dirty-exhaust line. */
    private static final double DIRTY = 1.2;

    /** Soot factor at or below this (and above zero, with no sulfur) earns the cleaner-exhaust line. */
    private static final double CLEANER = 0.6;

    /** Flammability at or above this makes a spill volatile. */
    private static final double VOLATILE_SPILL = 2.0;

    /** Flammability at or above this makes a spill flammable. */
    private static final double FLAMMABLE_SPILL = 1.2;

    /** Flammability below this makes a spill safe. */
    private static final double SAFE_SPILL = 0.8;

    private FuelTooltips() {}

    public static void onTooltip(ItemTooltipEvent event) {
        // Items that hold no fluid get no fuel lines.
        FluidStack contained = FluidUtil.getFluidContained(event.getItemStack()).orElse(FluidStack.EMPTY);
        if (contained.isEmpty()) return;

        FuelSpec spec = CEDataMaps.fuel(contained.getFluid());
        if (spec == null) return;

        event.getToolTip().addAll(lines(spec));
        // The column line always comes after every fuel line.
        if (refinedInColumn(contained)) event.getToolTip().add(grey(CELang.translate("tooltip.fuel.column").component()));
    }

    /** Whether a refining recipe of the current level makes this fluid. */
    private static boolean refinedInColumn(FluidStack fluid) {
        try {
            // There is no level outside a world, so the column line is left off there.
            Level level = Minecraft.getInstance().level;
            return level != null && RefiningRecipe.makes(level, fluid);
        } catch (RuntimeException e) {
            // a lookup that fails is treated as not made
            return false;
        }
    }

    /**
     * The header, energy and ignition lines are always present. The other lines follow in a fixed
     * order and are each optional.
     */
    public static List<Component> lines(FuelSpec spec) {
        List<Component> result = new ArrayList<>();
        result.add(CELang.translate("tooltip.fuel").component().copy().withStyle(ChatFormatting.GOLD));

        result.add(grey(CELang.translate("tooltip.fuel.energy", number(spec.energyPerMb())).component()));

        // A fuel exactly at COMPRESSION_LIMIT counts as compression-fired.
        result.add(grey(CELang.translate(spec.autoignitionTemp() <= COMPRESSION_LIMIT
            ? "tooltip.fuel.compression" : "tooltip.fuel.spark").component()));

        // The pattern match skips the null returned for a fuel between the cold thresholds.
        if (cold(spec) instanceof Component cold) result.add(grey(cold));
        if (spec.chargeCooling() > 0) result.add(grey(CELang.translate("tooltip.fuel.cooling").component()));

        // A soot-free fuel is called clean.
        if (spec.sootFactor() <= 0) result.add(grey(CELang.translate("tooltip.fuel.clean").component()));

        // Only said above the threshold; a fuel at it passes.
        if (spec.injectorFlow() > THIN) result.add(grey(CELang.translate("tooltip.fuel.thin", number(spec.injectorFlow())).component()));

        if (exhaust(spec) instanceof String exhaust) result.add(grey(CELang.translate(exhaust).component()));

        if (spill(spec) instanceof String spill) result.add(grey(CELang.translate(spill).component()));
        return result;
    }

    /** Which exhaust line a fuel is owed, if any. A fuel between the thresholds gets none. */
    static String exhaust(FuelSpec spec) {
        if (spec.sootFactor() > DIRTY) return "tooltip.fuel.dirty";
        // This needs some soot, so it never doubles up with the clean line above. Any sulfur above
        // zero withholds it.
        if (spec.sootFactor() > 0 && spec.sootFactor() <= CLEANER && spec.sulfur() <= 0)
            return "tooltip.fuel.cleaner";
        return null;
    }

    /** The spill line a fuel's {@linkplain FuelSpec#flammability flammability} is owed, if any. */
    static String spill(FuelSpec spec) {
        // Checked from the highest threshold down, since a value of 2.0 or more also passes the
        // flammable test. A value from 0.8 up to, but not including, 1.2, such as 1.0, gets no
        // line.
        if (spec.flammability() >= VOLATILE_SPILL) return "tooltip.fuel.spill.volatile";
        if (spec.flammability() >= FLAMMABLE_SPILL) return "tooltip.fuel.spill.flammable";
        if (spec.flammability() < SAFE_SPILL) return "tooltip.fuel.spill.safe";
        return null;
    }

    /** Which cold-weather line a fuel is owed, if any. A fuel between the thresholds gets none. */
    @Nullable
    private static Component cold(FuelSpec spec) {
        // The thresholds do not overlap, so at most one line applies.
        if (spec.coldSensitivity() <= GOOD_COLD) return CELang.translate("tooltip.fuel.cold.good").component();
        if (spec.coldSensitivity() >= POOR_COLD) return CELang.translate("tooltip.fuel.cold.poor").component();
        return null;
    }

    private static Component grey(Component line) {
        return line.copy().withStyle(ChatFormatting.GRAY);
    }

    /**
     * Rounds to one decimal and drops a trailing ".0": 12.04 → "12", 12.06 → "12.1". Locale.ROOT
     * always uses '.' as the decimal mark.
     */
    private static String number(double value) {
        double rounded = Math.round(value * 10) / 10.0;
        return rounded == Math.rint(rounded)
            ? String.format(Locale.ROOT, "%d", (long) rounded)
            : String.format(Locale.ROOT, "%.1f", rounded);
    }
}
