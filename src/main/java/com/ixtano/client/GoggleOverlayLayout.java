package com.ixtano.client;

import java.util.List;

/**
 * Placement and scale of an engine's goggle overlay, so that its lines stay on the screen.
 */
public final class GoggleOverlayLayout {

    /** Extra room kept free below the overlay. */
    public static final int EXTRA_BOTTOM_MARGIN = 36;

    /** The highest the overlay's top may be raised to. */
    public static final int TOP_LIMIT = 8;

    private GoggleOverlayLayout() {}

    /** Height of an overlay of {@code lines} lines; one line or none is 8 pixels. */
    public static int heightOf(int lines) {
        // Example: 3 lines → 10 + 2 × 10 = 30 pixels.
        return lines > 1 ? 10 + (lines - 1) * 10 : 8;
    }

    /**
     * The top an engine's overlay may end up at: no lower than {@code createLimit}, and raised by
     * {@link #EXTRA_BOTTOM_MARGIN} above it unless that would pass {@link #TOP_LIMIT}.
     */
    public static int clampTop(int y, int createLimit) {
        // Example: with createLimit 200 the floor is 164, so y 180 becomes 164. With createLimit
        // 40 the floor is 4, below TOP_LIMIT, so only the min of y and createLimit applies.
        int target = Math.min(y, createLimit);
        int floor = createLimit - EXTRA_BOTTOM_MARGIN;
        if (floor < TOP_LIMIT) return target;
        return Math.min(target, floor);
    }

    /**
     * How much an engine's overlay is shrunk so that every line it draws fits in the room left on
     * the screen, never below {@link #MIN_SCALE}.
     */
    public static float fitScale(int guiHeight, int lines) {
        // Example: guiHeight 240 leaves 176. Thirty lines need 300, giving scale ≈ 0.59; fifty
        // lines would fall to 0.5. With no room at all the overlay is left at full size.
        int room = guiHeight - 20 - GoggleOverlayLayout.EXTRA_BOTTOM_MARGIN - TOP_LIMIT;
        int needed = heightOf(lines);
        if (room <= 0 || needed <= room) return 1;
        return Math.max(MIN_SCALE, room / (float) needed);
    }

    /** The smallest scale an overlay is shrunk to. */
    public static final float MIN_SCALE = 0.5f;

    // Lines and scale of the overlay currently being drawn.
    public static List<?> lines = List.of();
    public static float scale = 1;
}
