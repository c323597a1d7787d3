/*
 * Produces one Display Link line naming the gear a transmission block has selected, with an
 * automatic-mode suffix for forward gears. The static line method builds that text and can be
 * called on its own.
 */
package com.ixtano.content.display;

import com.ixtano.content.transmission.Gears;
import com.ixtano.content.transmission.TransmissionBlockEntity;
import com.ixtano.registry.CELang;
import com.simibubi.create.content.redstone.displayLink.DisplayLinkContext;
import com.simibubi.create.content.redstone.displayLink.source.SingleLineDisplaySource;
import com.simibubi.create.content.redstone.displayLink.target.DisplayTargetStats;

import net.minecraft.network.chat.MutableComponent;

/** Reads out a transmission's selected gear to a Display Link. */
public class TransmissionGearDisplaySource extends SingleLineDisplaySource {
    @Override
    protected MutableComponent provideLine(DisplayLinkContext context, DisplayTargetStats stats) {
        // Any other source block gets a fixed "none" line rather than an empty result.
        if (!(context.getSourceBlockEntity() instanceof TransmissionBlockEntity box)) {
            return CELang.translate("display.transmission.none").component();
        }
        return line(box.gear(), box.isAuto());
    }

    /**
     * Translates the gear's display key with its label as the argument. The auto suffix is
     * appended only when auto is set and Gears.isForward accepts the gear, so other gears read the
     * same in both modes.
     */
    public static MutableComponent line(int gear, boolean auto) {
        var line = CELang.translate(Gears.displayKey(gear), Gears.label(gear)).component();
        return auto && Gears.isForward(gear)
                ? line.append(CELang.translate("display.transmission.auto").component())
                : line;
    }

    /**
     * Returning true enables the labeling option for this source.
     */
    @Override
    protected boolean allowsLabeling(DisplayLinkContext context) { return true; }

    /**
     * The line is re-read every 20 ticks.
     */
    @Override
    public int getPassiveRefreshTicks() { return 20; }
}
