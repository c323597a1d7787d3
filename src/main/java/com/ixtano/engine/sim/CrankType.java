package com.ixtano.engine.sim;

/** The crank a cylinder bolts to: its inertia, flex and friction. */
public enum CrankType {
    /**
     * Standard is neutral. Light halves inertia, adds flex and cuts friction, and heavy does the
     * opposite.
     */
    STANDARD(1.0, 1.0, 0),
    LIGHT(0.5, 1.5, -0.015),
    HEAVY(2.0, 0.5, 0.015);

    /** Inertia multiplier. */
    public final double inertia;
    /** Flex multiplier. */
    public final double flex;
    /** Friction adjustment. */
    public final double friction;

    CrankType(double inertia, double flex, double friction) {
        this.inertia = inertia;
        this.flex = flex;
        this.friction = friction;
    }
}
