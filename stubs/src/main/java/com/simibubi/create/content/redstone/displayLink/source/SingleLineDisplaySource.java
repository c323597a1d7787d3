// Stand-in for Create's SingleLineDisplaySource: a source showing one line, optionally after a label.
package com.simibubi.create.content.redstone.displayLink.source;

import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public abstract class SingleLineDisplaySource extends DisplaySource {

    protected abstract MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats);

    /** Whether the link screen offers a label in front of the line. */
    protected boolean allowsLabeling(DisplayLinkContext context) {
        return false;
    }

    @Override
    public List<MutableComponent> provideText(DisplayLinkContext context, DisplayTargetStats stats) {
        MutableComponent line = provideLine(context, stats);
        String label = allowsLabeling(context) ? context.sourceConfig().getString("Label") : "";
        if (label.isEmpty())
            return List.of(line);
        return List.of(Component.literal(label + " ").append(line));
    }
}
