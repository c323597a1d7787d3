package com.ixtano.engine.sim;

import org.jetbrains.annotations.Nullable;

/**
 * Turns rotor travel into cycle steps: a cam-timed piston and a ported rotary chamber differ here
 * and only here, so the gas exchange and combustion stay shared.
 */
interface CycleDrive {

    /**
     * One stateless piston drive, shared by every cylinder that is not a rotary chamber.
     */
    CycleDrive PISTON = new PistonDrive();

    /** This cylinder's cycle angle for the given rotor angle, with [tdc] as its TDC offset. */
    double cycleAngle(double rotorAngle, double rotaryAngle, int direction, double tdc);

    /**
     * Cycle degrees per rotor degree.
     */
    double scale();

    /**
     * Length of this drive's cycle in rotor degrees.
     */
    double cycleDegrees();

    boolean ported();

    boolean timed(@Nullable Camshaft camshaft);

    /** Whether the timing is locked in phase. */
    boolean phaseLocked(@Nullable Camshaft camshaft);

    double advance(CylinderModel cylinder, double angle, double rotaryAngle, int direction,
                   double delta, double dt);

    /** A four-stroke piston, timed by its camshaft when it has one. */
    final class PistonDrive implements CycleDrive {
        @Override
        public double cycleAngle(double rotorAngle, double rotaryAngle, int direction, double tdc) {
            // Turning in reverse takes the TDC offset the other way, so each cylinder keeps its
            // stagger in both directions.
            return SimMath.wrap(rotorAngle - direction * tdc);
        }

        @Override
        public double scale() {
            return 1;
        }

        @Override
        public double cycleDegrees() {
            return 720;
        }

        @Override
        public boolean ported() {
            return false;
        }

        @Override
        public boolean timed(@Nullable Camshaft camshaft) {
            return camshaft != null;
        }

        @Override
        public boolean phaseLocked(@Nullable Camshaft camshaft) {
            return camshaft != null && camshaft.isPhaseLocked();
        }

        @Override
        public double advance(CylinderModel cylinder, double angle, double rotaryAngle, int direction,
                              double delta, double dt) {
            var camshaft = cylinder.camshaft();
            // The timing cycle runs two degrees per cam degree (see CylinderModel.camCycleAngle),
            // so cam travel is doubled. For example, a ratio of 0.5 and a delta of 10 give a
            // camDelta of 10. With no camshaft the timing cycle stands still.
            double camDelta = camshaft == null ? 0 : 2 * camshaft.ratio * delta;
            return cylinder.step(cylinder.pistonAngle(angle, direction), delta,
                    cylinder.camCycleAngle(), camDelta, dt);
        }
    }

    /** A ported rotary chamber, running its cycle at two thirds of the eccentric's rate. */
    final class RotaryDrive implements CycleDrive {

        private final double cycleOffset;

        RotaryDrive(double cycleOffset) {
            this.cycleOffset = cycleOffset;
        }

        @Override
        public double cycleAngle(double rotorAngle, double rotaryAngle, int direction, double tdc) {
            // The eccentric's angle over a full rotor turn, scaled onto the chamber's cycle.
            double shaft = SimMath.wrap(rotaryAngle - direction * tdc, 1080);
            // Over a full rotor turn of 1080 eccentric degrees, 1080 × 2/3 gives 720 cycle
            // degrees. The offset staggers the chambers.
            return SimMath.wrap(shaft * CylinderModel.ROTARY_SCALE + cycleOffset);
        }

        @Override
        public double scale() {
            return CylinderModel.ROTARY_SCALE;
        }

        @Override
        public double cycleDegrees() {
            return CylinderModel.ROTARY_CYCLE;
        }

        @Override
        public boolean ported() {
            return true;
        }

        @Override
        public boolean timed(@Nullable Camshaft camshaft) {
            // Ports are cut into the housing, so the chamber is always timed, with or without a
            // camshaft.
            return true;
        }

        @Override
        public boolean phaseLocked(@Nullable Camshaft camshaft) {
            // Port timing cannot drift, so it always counts as locked in phase.
            return true;
        }

        @Override
        public double advance(CylinderModel cylinder, double angle, double rotaryAngle, int direction,
                              double delta, double dt) {
            double cycle = cylinder.pistonAngle(angle, rotaryAngle, direction);
            double cycleDelta = delta * scale();
            // The ports follow the chamber's own cycle, so the piston and timing angles are the
            // same value.
            return cylinder.step(cycle, cycleDelta, cycle, cycleDelta, dt);
        }
    }
}
