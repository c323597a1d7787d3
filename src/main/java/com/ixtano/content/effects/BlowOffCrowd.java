package com.ixtano.content.effects;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps nearby blasts from stacking: every blast heard within {@link #NEAR}
 * blocks during the last {@link #WINDOW} ticks lowers the share the next one
 * gets, and once all shares are taken further blasts get nothing.
 */
public final class BlowOffCrowd {
    /** How long a blast still counts (ticks). */
    public static final int WINDOW = 10;
    /** How close two blasts must be to share (blocks). */
    public static final double NEAR = 16.0;

    /** Shares for the first, second and third blast in a crowd. */
    private static final float[] SHARES = {1.0F, 0.5F, 0.3F};

    private record Heard(long tick, double x, double y, double z) {}

    private final List<Heard> recent = new ArrayList<>();

    /**
     * Returns this blast's share and records it. With two blasts already heard nearby it gets 0.3;
     * with three it gets 0.
     */
    public float share(long tick, double x, double y, double z) {
        // Drops blasts older than WINDOW ticks, and any stamped after this tick, so a clock that
        // jumps back leaves no stale entries behind.
        recent.removeIf(heard -> tick < heard.tick() || tick - heard.tick() >= WINDOW);
        int others = 0;
        for (Heard one : recent) {
            double dx = one.x() - x;
            double dy = one.y() - y;
            double dz = one.z() - z;
            if (dx * dx + dy * dy + dz * dz < NEAR * NEAR) {
                others++;
            }
        }
        // A refused blast is not recorded, so it never holds one of the shares.
        if (others >= SHARES.length) {
            return 0;
        }
        recent.add(new Heard(tick, x, y, z));
        return SHARES[others];
    }
}
