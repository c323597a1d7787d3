/*
 * Supplies a Display Link with four lines, one per sump tank, each a translated label carrying
 * that tank's current fluid amount.
 */
package com.ixtano.content.display;

import com.ixtano.content.sump.SumpBlockEntity;
import com.ixtano.registry.CELang;
import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import java.util.List;

import net.minecraft.network.chat.MutableComponent;

/** Reads out a sump's four engine fluids to a Display Link. */
public class SumpDisplaySource extends DisplaySource {
    @Override
    public List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats stats) {
        // the source block may not be a sump; show nothing then
        if (!(context.getSourceBlockEntity() instanceof SumpBlockEntity sump)) return List.of();
        // The line order is fixed as oil, used, coolant, pilot, and each translation gets the raw
        // getFluidAmount value as its argument.
        return List.of(
                CELang.translate("display.sump.oil", sump.tank().getFluidAmount()).component(),
                CELang.translate("display.sump.used", sump.usedTank().getFluidAmount()).component(),
                CELang.translate("display.sump.coolant", sump.coolantTank().getFluidAmount()).component(),
                CELang.translate("display.sump.pilot", sump.pilotTank().getFluidAmount()).component());
    }

    /**
     * The link re-reads this text every 20 ticks without needing a redstone pulse.
     */
    @Override
    public int getPassiveRefreshTicks() { return 20; }
}
