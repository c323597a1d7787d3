package com.ixtano.content.headphones;

import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * How much the headphones cut: the figures themselves and the functions that pick them, worn or not.
 */
public final class Muffle {

    /** Sound categories the headphones never muffle. */
    public static final Set<String> EXEMPT = Set.of("master", "music", "voice");

    /** The sound categories known to the headphones, exempt ones included. */
    public static final List<String> KNOWN = List.of("master", "music", "record", "weather", "block",
            "hostile", "neutral", "player", "ambient", "voice");

    /** Volume multiplier while worn. */
    public static final float GAIN = 0.5F;

    /** High-frequency gain for the filter while worn. */
    public static final float GAIN_HF = 0.05F;

    /** Maximum gain used while worn when there is no filter to apply. */
    public static final float FALLBACK_MAX_GAIN = 0.35F;

    private Muffle() {
    }

    /**
     * A category is muffled unless it's in {@link #EXEMPT}. The comparison ignores case.
     */
    public static boolean muffles(final String category) {
        // The root locale keeps lowercasing independent of the default locale. A null category
        // throws.
        return !EXEMPT.contains(category.toLowerCase(Locale.ROOT));
    }

    /** The maximum gain without a filter, worn or not. */
    public static float fallbackMaxGain(final boolean worn) {
        // When the headphones are not worn, each of these returns 1.0, which leaves the sound as
        // it was. When worn, volume is halved and the high-frequency gain drops to 0.05.
        return worn ? FALLBACK_MAX_GAIN : 1.0F;
    }

    /** The volume multiplier, worn or not. */
    public static float gain(final boolean worn) {
        return worn ? GAIN : 1.0F;
    }

    /** The high-frequency gain, worn or not. */
    public static float highFrequencyGain(final boolean worn) {
        return worn ? GAIN_HF : 1.0F;
    }
}
