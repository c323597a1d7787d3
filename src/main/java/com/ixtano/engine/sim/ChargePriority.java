package com.ixtano.engine.sim;

/**
 * How charge is split between reserved and open shares of storage, for
 * essential and optional uses.
 */
public final class ChargePriority {
    /** The kind of draw. */
    public enum Use {
        /** May draw from reserved shares as well as open ones. */
        ESSENTIAL,
        /** Draws from open shares only. */
        OPTIONAL
    }

    private ChargePriority() {}

    private static float nonNegative(float x) {
        // x == x is false only for NaN, so NaN becomes 0 along with negatives.
        return x == x ? Math.max(0F, x) : 0F;
    }

    /**
     * How much can be delivered to {@code use}: an essential draw sees every
     * share, an optional one only the shares that are not reserved.
     */
    public static float available(float[] deliverable, boolean[] reserved, Use use) {
        float total = 0;
        for (int i = 0; i < deliverable.length; i++) {
            // The reserved array must be at least as long as the deliverable array.
            if (use == Use.ESSENTIAL || !reserved[i]) total += deliverable[i];
        }
        return total;
    }

    /**
     * Splits a draw between the shares: open shares give first, in proportion
     * to what they can deliver; an essential draw then takes the rest from the
     * reserved shares, also in proportion.
     */
    public static float[] split(float[] deliverable, boolean[] reserved, float minted, Use use) {
        float[] portion = new float[deliverable.length];
        float available = available(deliverable, reserved, use);
        // A draw can never take more than the use may see. A NaN or negative draw takes nothing.
        float fed = Math.min(nonNegative(minted), available);

        float open = 0;
        for (int i = 0; i < deliverable.length; i++) {
            if (!reserved[i]) open += deliverable[i];
        }
        float openFed = Math.min(fed, open);
        if (open > 0) {
            // Open shares 30 and 10 asked for 20 give weight 0.5: 15 and 5.
            float weight = openFed / open;
            for (int i = 0; i < deliverable.length; i++) {
                if (!reserved[i]) portion[i] = deliverable[i] * weight;
            }
        }
        // What the open shares could not cover comes from the reserved ones, for essential draws only.
        float left = fed - openFed;
        if (use == Use.ESSENTIAL) {
            // For an essential draw, available counts every share, so this leaves the reserved
            // total.
            float held = available - open;
            if (held > 0) {
                // Open 40 and reserved 20 with an essential draw of 50: the open shares give all
                // 40 and the reserved ones give 10, weight 0.5.
                float weight = Math.min(left, held) / held;
                for (int i = 0; i < deliverable.length; i++) {
                    if (reserved[i]) portion[i] = deliverable[i] * weight;
                }
            }
        }
        return portion;
    }

    /**
     * Splits incoming sparks between the shares' free room: reserved shares
     * fill first, then open ones, each in proportion to its room.
     */
    public static float[] fillSplit(float[] room, boolean[] reserved, float sparks) {
        float[] portion = new float[room.length];
        float reserve = 0;
        float open = 0;
        for (int i = 0; i < room.length; i++) {
            if (reserved[i]) reserve += room[i];
            else open += room[i];
        }
        float total = Math.min(nonNegative(sparks), reserve + open);
        // Reserved room 10 and open room 30 with 20 sparks: the reserved share fills up to 10 and
        // the open shares take the other 10.
        float toReserve = Math.min(total, reserve);
        if (reserve > 0) {
            float weight = toReserve / reserve;
            for (int i = 0; i < room.length; i++) if (reserved[i]) portion[i] = room[i] * weight;
        }
        float toOpen = total - toReserve;
        if (open > 0) {
            float weight = toOpen / open;
            for (int i = 0; i < room.length; i++) if (!reserved[i]) portion[i] = room[i] * weight;
        }
        return portion;
    }
}
