package com.ixtano.engine.sim;

import java.util.Locale;

/**
 * Window tint by fluid; {@link #AMBER} is the fallback.
 */
public enum WindowTint {
    /**
     * Colours are packed ARGB with an opaque alpha byte.
     */
    AMBER(0xFFE8A030),

    PLANT_OIL(0xFF8A5E22),
    DIESEL(0xFFD9BA3B),
    GASOLINE(0xFFF0DC84),
    SUGAR_MASH(0xFFC9A765),
    ETHANOL(0xFFD2F0F4),
    GLYCERIN(0xFFEBE2AA),
    USED_OIL(0xFF8E8882),
    COOLANT(0xFF6CE02E),
    ENGINE_OIL(0xFFE5A829),
    KEROSENE(0xFFEDC98A),
    METHANOL(0xFFE2D4F2),
    NITRE_SOLUTION(0xFFF4ECB4),
    NITROUS_OXIDE(0xFFDDF2FA),
    WOOD_LIQUOR(0xFFC98E52);

    private final int colour;

    WindowTint(int colour) {
        this.colour = colour;
    }

    public int colour() {
        return colour;
    }

    /** The tint whose lower-case name matches the fluid path, else amber. */
    public static WindowTint ofPath(String path) {
        for (WindowTint tint : values()) {
            // Matching is exact, so the path must already be lower case. A null or unknown path
            // gives AMBER.
            if (tint != AMBER && tint.name().toLowerCase(Locale.ROOT).equals(path)) {
                return tint;
            }
        }
        return AMBER;
    }

    /** Out-of-range ordinals paint amber rather than throw. */
    public static WindowTint byOrdinal(int ordinal) {
        // Ordinals follow declaration order, so reordering the constants changes what each ordinal
        // maps to.
        return ordinal >= 0 && ordinal < values().length ? values()[ordinal] : AMBER;
    }
}
