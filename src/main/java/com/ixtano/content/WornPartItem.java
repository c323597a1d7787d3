package com.ixtano.content;

import com.ixtano.engine.sim.Tuning;
import com.ixtano.engine.sim.Wear;
import com.ixtano.registry.CELang;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * An item for engine parts that carry wear, shown as a durability bar and a
 * tooltip line while wear mode is on.
 */
public class WornPartItem extends Item {
    public WornPartItem(Properties properties) {
        super(properties);
    }

    /**
     * The bar shows only in wear mode, and only on a part that carries wear.
     */
    @Override
    public boolean isBarVisible(ItemStack stack) {
        // Wear is only shown in wear mode.
        return Tuning.wearMode && WearService.wearOf(stack) > 0;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // The full bar is 13 pixels wide and shrinks with wear. At wear 0.25 it is round(9.75) =
        // 10.
        return Math.round(13 * (1 - (float) WearService.wearOf(stack)));
    }

    @Override
    public int getBarColor(ItemStack stack) {
        float fraction = (float) WearService.wearOf(stack);
        // Hue runs from 1/3 (green) at no wear to 0 (red) at full wear. At 0.5 it is 1/6, which is
        // yellow.
        return Mth.hsvToRgb(Math.max(0, 1 - fraction) / 3f, 1, 1);
    }

    /** A share as a percentage with at most one decimal. */
    private static String percent(double share) {
        // This rounds to one decimal. 0.125 gives 12.5, and 0.2 gives 20.0.
        double percent = Math.round(share * 1000) / 10d;
        // Whole percentages drop the ".0", so 20.0 prints as "20".
        return percent == Math.rint(percent) ? Long.toString(Math.round(percent)) : Double.toString(percent);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);

        // Non-standard rods name their kind; standard rods say nothing.
        Wear.Rod rod = WearService.rodOf(stack);
        // Standard rods get no kind line.
        if (rod != null && rod != Wear.Rod.STANDARD) {
            tooltip.add(CELang.translate("tooltip.rod." + rod.name().toLowerCase(Locale.ROOT))
                    .component().copy().withStyle(ChatFormatting.AQUA));
        }

        // Gaskets show their seal bonus.
        Wear.Gasket gasket = WearService.gasketOf(stack);
        if (gasket != null) {
            tooltip.add(CELang.translate("tooltip.gasket.seals", percent(gasket.bonus))
                    .component().copy().withStyle(ChatFormatting.AQUA));
        }

        double wear = WearService.wearOf(stack);
        // Kind and bonus lines always show, but the wear line needs wear mode and some wear.
        if (!Tuning.wearMode || wear <= 0) return;
        // Wear is shown as a whole percentage, so 0.337 shows as 34.
        tooltip.add(CELang.translate("tooltip.wear", Math.round(wear * 100))
                .component().copy().withStyle(WearReadout.colour(wear)));
    }
}
