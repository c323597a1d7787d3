package com.ixtano.engine.sim;

import java.util.Locale;

/**
 * The heat a source can supply. LOW counts as HEATED, but at {@link #LOW_HEAT_SPEED}.
 */
public enum Heat {
    NONE, HEATED, SUPERHEATED,
    /**
     * LOW is declared last so NONE, HEATED and SUPERHEATED keep ordinals 0 to 2, which satisfies()
     * compares; warmth() gives the rising order instead.
     */
    LOW;

    /** The speed at which LOW heat serves something that needs HEATED. */
    public static final double LOW_HEAT_SPEED = 0.5;

    public boolean satisfies(Heat needed) {
        // LOW satisfies NONE and HEATED but never SUPERHEATED.
        return (this == LOW ? HEATED : this).ordinal() >= needed.ordinal();
    }

    /** The fraction of full speed this heat gives when {@code needed} heat is wanted. */
    public double speedFor(Heat needed) {
        return this == LOW && needed == HEATED ? LOW_HEAT_SPEED : 1;
    }

    /** The hotter of two heats. */
    public Heat hotter(Heat other) {
        Heat[] by = { NONE, LOW, HEATED, SUPERHEATED };
        return by[Math.max(warmth(), other.warmth())];
    }

    /** Position in rising order: NONE, LOW, HEATED, SUPERHEATED. */
    private int warmth() {
        // HEATED and SUPERHEATED have ordinals 1 and 2, shifted up one to make room for LOW.
        return this == LOW ? 1 : this == NONE ? 0 : ordinal() + 1;
    }

    public String serializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** The heat with this serialized name, or null if there is none. */
    public static Heat fromName(String name) {
        // A null name matches nothing and yields null.
        for (Heat heat : values())
            if (heat.serializedName().equals(name)) return heat;
        return null;
    }
}
