package com.ixtano.engine.sim;

import java.util.ArrayList;
import java.util.List;

public final class ReserveLines {
    private ReserveLines() {
    }

    /**
     * The goggle lines for the battery reserve, as translation keys: whether
     * the reserve is on, a line when there are reserves to split, and a hint
     * while sneaking.
     */
    public static List<String> keys(boolean reserve, int reserves, boolean sneaking) {
        // Always holds the on/off line first, then the split line, then the hint.
        List<String> keys = new ArrayList<>();

        keys.add(reserve ? "goggles.battery.reserve" : "goggles.battery.reserve_off");
        if (reserves > 0) {
            keys.add("goggles.battery.reserve_split");
        }
        if (sneaking) {
            keys.add("goggles.battery.reserve_hint");
        }
        return keys;
    }
}
