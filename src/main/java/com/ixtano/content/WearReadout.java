package com.ixtano.content;

import net.minecraft.ChatFormatting;

/** The two decisions the readouts make, without reaching for a world: whether the figure has
 *  changed enough to say so again, and what colour a wear figure is shown in.
 *
 *  <p>Wear is compared in twentieths: the readout speaks again only when the wear crosses into
 *  another step.
 */
public final class WearReadout {

    private static final int STEPS = 20;

    private WearReadout() {}

    /** Whether the figure read-out should stir itself again. */
    public static boolean moved(double previous, double current) {
        // Values are compared after rounding to the nearest twentieth. So 0.32 (6.4, rounds to 6)
        // and 0.33 (6.6, rounds to 7) count as a move, while 0.30 and 0.32 do not.
        return Math.round(previous * STEPS) != Math.round(current * STEPS);
    }

    /** The colour a part's worn figure takes: grey below 0.35, gold from 0.35, red from 0.5. */
    public static ChatFormatting colour(double wear) {
        // Red is tested first, so wear of 0.5 or more never shows gold.
        if (wear >= 0.5) return ChatFormatting.RED;
        return wear >= 0.35 ? ChatFormatting.GOLD : ChatFormatting.GRAY;
    }
}
