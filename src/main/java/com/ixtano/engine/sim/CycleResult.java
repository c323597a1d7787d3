/*
 * Outcome assigned to each closed cycle; fired() holds only for FIRED.
 */
package com.ixtano.engine.sim;

public enum CycleResult {
    NONE,
    FIRED,
    NO_FUEL,
    NO_IGNITION,
    NO_AIR,
    NO_SPARK,
    TOO_LEAN,
    TOO_RICH,
    FOULED;

    public boolean fired() {
        return this == FIRED;
    }
}
