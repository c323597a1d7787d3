/*
 * Shows the engine's speed as one labelable line, refreshed on the shared display interval.
 */
package com.ixtano.content.display;

import com.ixtano.engine.EngineSummary;
import com.ixtano.registry.CELang;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.source.NumericSingleLineDisplaySource;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import net.minecraft.network.chat.MutableComponent;

/**
 * The engine's speed in whole rpm, as one line.
 */
public class EngineSpeedDisplaySource extends NumericSingleLineDisplaySource {

    @Override
    protected MutableComponent provideLine(DisplayLinkContext ctx, DisplayTargetStats stats) {
        EngineSummary summary = EngineReadout.summary(ctx);
        // The milestone check runs before formatting and awards only for a running engine.
        EngineReadout.noteDisplayed(ctx, summary);
        // Math.round gives whole rpm, so 63.6 shows as 64. With no crankshaft source the line
        // reads 0, and a negative rpm keeps its sign because nothing here takes its absolute
        // value.
        return CELang.translate("display.engine.speed", summary == null ? 0 : Math.round(summary.rpm()))
                .component();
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
