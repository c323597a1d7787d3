/*
 * Reads one number from the engine summary of the crankshaft that a display link points at, and
 * lets the link show that number as a percent or as a progress bar. The reading is a function
 * passed to the constructor. Subclasses that override getProgress, such as the battery source, use
 * the no-argument constructor, whose reading is always 0. The display mode is kept in the link's
 * source config under "Mode". The selection widget below writes it, and progressBarActive reads it
 * back.
 */
package com.ixtano.content.display;

import com.ixtano.engine.EngineSummary;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.source.PercentOrProgressBarDisplaySource;
import com.simibubi.create.foundation.gui.ModularGuiLineBuilder;
import com.simibubi.create.foundation.utility.CreateLang;

import java.util.function.ToDoubleFunction;

/**
 * Base for the ratio meters: shown as a percent or as a progress bar,
 * selectable in the display link's configuration.
 *
 * <p>Subclasses say which engine reading counts as the fill level.
 */
public class EngineFillDisplaySource extends PercentOrProgressBarDisplaySource {

    private final ToDoubleFunction<EngineSummary> reading;

    public EngineFillDisplaySource(ToDoubleFunction<EngineSummary> reading) {
        this.reading = reading;
    }

    protected EngineFillDisplaySource() {
        this(summary -> 0);
    }

    @Override
    protected Float getProgress(DisplayLinkContext ctx) {
        EngineSummary summary = EngineReadout.summary(ctx);
        EngineReadout.noteDisplayed(ctx, summary);
        // A missing summary reads 0, so a link aimed at anything but a crankshaft shows an empty
        // level.
        return summary == null ? 0f : (float) reading.applyAsDouble(summary);
    }

    @Override
    protected boolean progressBarActive(DisplayLinkContext context) {
        // The widget's option order makes index 0 percent and index 1 progress bar. An unset Mode
        // reads 0 and so shows a percent.
        return context.sourceConfig().getInt("Mode") == 1;
    }

    @Override
    protected boolean allowsLabeling(DisplayLinkContext context) {
        return true;
    }

    @Override
    public int getPassiveRefreshTicks() {
        return EngineReadout.REFRESH_TICKS;
    }

    // The percent-or-bar choice, offered on every line but the first.
    @Override
    public void initConfigurationWidgets(DisplayLinkContext context, ModularGuiLineBuilder builder,
                                         boolean isFirstLine) {
        super.initConfigurationWidgets(context, builder, isFirstLine);
        if (isFirstLine)
            return;

        builder.addSelectionScrollInput(0, 120,
                (si, l) -> si.forOptions(CreateLang.translatedOptions("display_source.fill_level",
                                "percent", "progress_bar"))
                        .titled(CreateLang.translateDirect("display_source.fill_level.display")),
                "Mode");
    }
}
