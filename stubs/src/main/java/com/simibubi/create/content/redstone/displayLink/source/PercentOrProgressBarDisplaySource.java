// Stand-in for Create's PercentOrProgressBarDisplaySource: a 0..1 value shown as a percent or as a bar.
package com.simibubi.create.content.redstone.displayLink.source;

import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public abstract class PercentOrProgressBarDisplaySource extends NumericSingleLineDisplaySource {

    /** The value to show, 0..1 for a bar; null shows nothing. */
    protected abstract Float getProgress(DisplayLinkContext context);

    protected boolean progressBarActive(DisplayLinkContext context) {
        return false;
    }

    protected MutableComponent formatNumeric(DisplayLinkContext context, Float progress) {
        return Component.literal(Math.round(progress * 100) + "%");
    }

    @Override
    protected MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats) {
        Float progress = getProgress(context);
        if (progress == null)
            return Component.literal("");
        if (!progressBarActive(context))
            return formatNumeric(context, progress);
        int width = Math.max(1, stats.maxColumns());
        int filled = Math.round(Math.max(0, Math.min(1, progress)) * width);
        return Component.literal("\u2588".repeat(filled) + "\u2591".repeat(width - filled));
    }
}
