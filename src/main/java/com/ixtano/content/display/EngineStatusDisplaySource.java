/*
 * Fills a multi-line display target with the engine's status lines, built by EngineReadout.status
 * from the crankshaft the link reads.
 */
package com.ixtano.content.display;

import com.ixtano.engine.EngineSummary;
import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import java.util.List;

import net.minecraft.network.chat.MutableComponent;

/**
 * The engine's status as several lines: state, rpm, output power, load,
 * temperature and oil, one line each.
 */
public class EngineStatusDisplaySource extends DisplaySource {

    @Override
    public List<MutableComponent> provideText(DisplayLinkContext ctx, DisplayTargetStats stats) {
        EngineSummary summary = EngineReadout.summary(ctx);
        EngineReadout.noteDisplayed(ctx, summary);
        // With no crankshaft source, or with an incomplete or broken engine, status returns a
        // single none line instead of six.
        return EngineReadout.status(summary);
    }

    @Override
    public int getPassiveRefreshTicks() {
        return EngineReadout.REFRESH_TICKS;
    }
}
