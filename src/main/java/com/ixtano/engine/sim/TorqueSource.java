/*
 * Lists what the simulation asks of a crankshaft power source: inertia and friction terms, an
 * advance step, per-tick bookkeeping through endTick, and fuel, heat and firing readings. The four
 * default methods let implementations skip rating copies, intake conditions and status by
 * returning null, doing nothing or returning an empty list.
 */
package com.ixtano.engine.sim;

import java.util.List;

/**
 * Shared rotating crankshaft power-source interface.
 */
public interface TorqueSource {
    double inertia();

    double frictionStatic();

    double frictionViscous();

    double frictionAt(double speed, double load);

    double advance(double crankAngle, double rotaryAngle, int direction, double delta,
                   double dt);

    double fuelUsedLastStep();

    void endTick();

    double exhaustHeatLastTick();

    void setColdness(double cold);

    void setDirection(int wantedDirection);

    double unburnedFraction();

    boolean fired();

    double availableWork();

    default TorqueSource ratingCopy() {
        return null;
    }

    default Object ratingState() {
        return null;
    }

    default void setIntake(double pressure, double temperature) {
    }

    default List<StatusLine> status() {
        return List.of();
    }
}
