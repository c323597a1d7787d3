package com.ixtano.content;

import com.ixtano.content.head.GalleryMember;
import com.ixtano.engine.CylinderStatus;
import com.ixtano.engine.InjectorHint;
import com.ixtano.registry.CELang;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * Shared goggle lines for the charge: mixture, pre-ignition and intake fouling.
 */
public final class ChargeReadout {

    // Equivalence ratios outside this band read as off.
    private static final float LEAN = 0.8f;
    /**
     * LEAN is the inverse of RICH (1/0.8 = 1.25), so the band is symmetric. Values at either edge
     * still count as balanced.
     */
    private static final float RICH = 1.25f;

    /**
     * Percent thresholds: pre-ignition shows from 2% and turns red from 15%. Fouling shows from 5%
     * and turns red from 50%.
     */
    private static final int EARLY_SHOWN = 2;
    private static final int EARLY_BAD = 15;
    private static final int SOOT_SHOWN = 5;
    private static final int SOOT_BAD = 50;

    private ChargeReadout() {}

    /**
     * Adds the rich/lean notes, the mixture line and, where the mixture is off, either the
     * status's injector hint or a suggested metering for the given injector.
     */
    public static void addMixture(List<Component> tooltip, CylinderStatus status, GalleryMember injector) {
        if (status.rich())
            GoggleLines.add(CELang.translate("goggles.cycle.rich").style(ChatFormatting.GOLD), tooltip, 1);
        if (status.lean())
            GoggleLines.add(CELang.translate("goggles.cycle.lean").style(ChatFormatting.GOLD), tooltip, 1);
        float equivalence = status.mixture();
        // A NaN mixture means there is no reading. The rich/lean notes above are still added, but
        // no mixture line or hint.
        if (Float.isNaN(equivalence))
            return;
        boolean off = equivalence < LEAN || equivalence > RICH;
        GoggleLines.add(CELang.translate("goggles.mixture", mixture(equivalence))
            .style(off ? ChatFormatting.GOLD : ChatFormatting.GRAY), tooltip, 1);
        // An injector hint takes the place of the metering suggestion.
        InjectorHint hint = status.injectorHint();
        if (hint != InjectorHint.NONE) {
            GoggleLines.add(CELang.translate(hint.key()).style(ChatFormatting.AQUA), tooltip, 2);
            // Returning here means the hint and the metering suggestion never both appear.
            return;
        }
        // The injector may be null, in which case an off mixture gets no suggestion.
        if (off && injector != null)
            GoggleLines.add(CELang.translate("goggles.mixture.suggest",
                GalleryMember.balancedMetering(injector.meteringFraction(), equivalence))
                .style(ChatFormatting.AQUA), tooltip, 2);
    }

    /** The pre-ignition share as a percentage line. */
    public static void addPreignition(List<Component> tooltip, float share, boolean dislodgeNote) {
        // The share is rounded before the threshold test, so 0.024 shows as 2% and 0.014 (1%) is
        // hidden.
        addShare(tooltip, "goggles.preignition", Math.round(share * 100), EARLY_SHOWN, EARLY_BAD, dislodgeNote);
    }

    /** The intake fouling as a percentage line. */
    public static void addFouling(List<Component> tooltip, float fouling, boolean dislodgeNote) {
        addShare(tooltip, "goggles.fouling", Math.round(fouling * 100), SOOT_SHOWN, SOOT_BAD, dislodgeNote);
    }

    /** A percentage line shown from the shown threshold, red from the bad one, with an optional
     *  hint line below. */
    private static void addShare(List<Component> tooltip, String key, int percent, int shownAt, int badAt,
        boolean dislodgeNote) {
        if (percent < shownAt)
            return;
        GoggleLines.add(CELang.translate(key, percent)
            .style(percent >= badAt ? ChatFormatting.RED : ChatFormatting.GOLD), tooltip, 1);
        if (dislodgeNote)
            GoggleLines.add(CELang.translate(key + ".hint").style(ChatFormatting.DARK_GRAY), tooltip, 2);
    }

    /** The equivalence ratio phrased as lean (by its inverse), rich, or balanced. */
    private static Component mixture(float equivalence) {
        if (equivalence < LEAN)
            return CELang.translate("goggles.mixture.lean", String.format(Locale.ROOT, "%.1f", 1f / equivalence))
                .component();
        if (equivalence > RICH)
            return CELang.translate("goggles.mixture.rich", String.format(Locale.ROOT, "%.1f", equivalence)).component();
        return CELang.translate("goggles.mixture.balanced").component();
    }
}
