package com.ixtano.content.airflow;

/**
 * Placement constants for the {@link ThrottleBlockEntity} dials, in voxel units.
 */
final class ThrottleDials {

    /** Depth of the dial face on the housing. */
    static final double HOUSING = 12;

    /** Height of the idle-bleed dial. */
    static final double IDLE_HEIGHT = 4.6;

    /** Height of the wide-bore dial. */
    static final double WIDE_HEIGHT = 11;

    /**
     * Holds only constants and is never instantiated.
     */
    private ThrottleDials() {
    }
}
