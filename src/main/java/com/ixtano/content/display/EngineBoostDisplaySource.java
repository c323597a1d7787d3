/*
 * Shows the boost of the engine whose crankshaft the display link reads, as one labelable line
 * refreshed on the shared display interval.
 */
package com.ixtano.content.display;

import com.ixtano.engine.EngineSummary;
import com.ixtano.registry.CELang;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.source.NumericSingleLineDisplaySource;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import net.minecraft.network.chat.MutableComponent;

/**
 * The engine's boost in bar, as one line.
 */
public class EngineBoostDisplaySource extends NumericSingleLineDisplaySource {

    @Override
    protected MutableComponent provideLine(DisplayLinkContext ctx, DisplayTargetStats stats) {
        EngineSummary summary = EngineReadout.summary(ctx);
        EngineReadout.noteDisplayed(ctx, summary);
        // With no crankshaft source the summary is null and the line shows 0.00. bar prints two
        // decimals and turns a negative boost into 0.00, so a boost of 1.234 shows as 1.23.
        float boost = summary == null ? 0f : summary.boost();
        return CELang.translate("display.engine.boost", EngineReadout.bar(boost)).component();
    }

    @Override
    protected boolean allowsLabeling(DisplayLinkContext ctx) {
        return true;
    }

    @Override
    public int getPassiveRefreshTicks() {
        return EngineReadout.REFRESH_TICKS;
    }
}
