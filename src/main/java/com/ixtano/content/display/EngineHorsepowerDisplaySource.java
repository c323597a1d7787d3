/*
 * Shows the engine's delivered horsepower as one labelable line.
 */
package com.ixtano.content.display;

import com.ixtano.engine.EngineSummary;
import com.ixtano.registry.CELang;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.source.NumericSingleLineDisplaySource;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import net.minecraft.network.chat.MutableComponent;

/**
 * The engine's output in horsepower, as one line. Showing a running
 * engine at or past 1600 hp earns "The Stampede".
 */
public class EngineHorsepowerDisplaySource extends NumericSingleLineDisplaySource {

    @Override
    protected MutableComponent provideLine(DisplayLinkContext ctx, DisplayTargetStats stats) {
        EngineSummary summary = EngineReadout.summary(ctx);
        EngineReadout.noteDisplayed(ctx, summary);
        // Both milestone checks run on every refresh, and each awards only for a running engine.
        // This one also needs an output of at least 1600 hp.
        EngineReadout.noteHorsepower(ctx, summary);
        // output multiplies the smaller of load and available torque by rpm, at 350 stress units
        // per hp. For example, load 100 and available 80 at 64 rpm gives 80 × 64 / 350 ≈ 14.6 hp.
        // Values below 100 hp are shown with one decimal, and larger values as whole hp.
        float output = summary == null ? 0f : EngineReadout.output(summary);
        return CELang.translate("display.engine.power", EngineReadout.hp(output)).component();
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
