package com.ixtano.engine.sim;

/**
 * Maps fluid-tank fill to a 0-15 comparator level.
 */
public final class TankSignal {
    private TankSignal() {
    }

    public static int of(int amount, int capacity) {
        if (amount <= 0 || capacity <= 0) {
            return 0;
        }
        // Any fluid reads at least 1 and a full tank 15; the long product avoids overflow, e.g.
        // 500 of 1000 gives 8.
        return 1 + (int) (14L * Math.min(amount, capacity) / capacity);
    }
}
