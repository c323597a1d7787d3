/*
 * Shows the engine's fault cause as one translated line, using the shared summary lookup and
 * refresh rate.
 */
package com.ixtano.content.display;

import com.ixtano.engine.EngineSummary;
import com.ixtano.registry.CELang;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.source.SingleLineDisplaySource;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import net.minecraft.network.chat.MutableComponent;

/**
 * The engine's fault cause as one line of text.
 */
public class EngineFaultDisplaySource extends SingleLineDisplaySource {

    @Override
    protected MutableComponent provideLine(DisplayLinkContext ctx, DisplayTargetStats stats) {
        EngineSummary summary = EngineReadout.summary(ctx);
        EngineReadout.noteDisplayed(ctx, summary);
        // faultKey gives the none key when there is no crankshaft source or the engine is
        // incomplete or broken. Otherwise it gives the cause's own display key, so a broken engine
        // shows none rather than its cause.
        return CELang.translate(EngineReadout.faultKey(summary)).component();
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
