package com.ixtano.content.display;

import com.ixtano.engine.EngineSummary;
import com.ixtano.engine.sim.Thermal;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

/**
 * The engine's temperature: in degrees when shown as a number, as the
 * warmth ratio when shown as a progress bar.
 */
public class EngineTemperatureDisplaySource extends EngineFillDisplaySource {

    @Override
    protected Float getProgress(DisplayLinkContext ctx) {
        EngineSummary summary = EngineReadout.summary(ctx);
        EngineReadout.noteDisplayed(ctx, summary);
        if (summary == null)
            return 0f;
        // Bar mode returns the warmth ratio. Number mode returns the raw temperature, which
        // formatNumeric turns into degrees.
        return progressBarActive(ctx) ? EngineReadout.warmth(summary) : summary.temperature();
    }

    @Override
    protected MutableComponent formatNumeric(DisplayLinkContext context, Float value) {
        // Receives the raw temperature from getProgress in number mode.
        return Component.literal(Thermal.degrees(value) + "°C");
    }
}
