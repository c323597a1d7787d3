package com.ixtano.engine.sim;

/**
 * A torque source that exposes its intake and exhaust conditions, so callers
 * can read them without knowing the concrete engine type.
 */
public interface Breather extends TorqueSource {

    /** The intake pressure. */
    double intakePressure();

    /** Sets the intake pressure. */
    void setIntakePressure(double kpa);

    /** The intake temperature. */
    double intakeTemperature();

    /** Sets the intake temperature. */
    void setIntakeTemperature(double ratio);

    /** The exhaust pressure. */
    double exhaustPressure();

    /** Sets the exhaust pressure. */
    void setExhaustPressure(double kpa);
}
