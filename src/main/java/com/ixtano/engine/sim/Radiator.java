package com.ixtano.engine.sim;

/**
 * What radiator blocks take out of the engine's coolant, and how much coolant
 * boils away while they do it.
 */
public final class Radiator {
    /** Heat a block sheds per unit of quality, of temperature above 0.4 and of airflow. */
    public static final double CONDUCTANCE = 160.0;
    /** Airflow a fan adds at full speed. */
    public static final double FAN_AIRFLOW = 1.5;
    /** Fan speed at which the fan's air stops improving. */
    public static final double FAN_FULL_RPM = 256.0;
    /** Airflow a ram wind adds at full speed. */
    public static final double RAM_AIRFLOW = 2.0;
    /** Speed at which the ram wind stops improving. */
    public static final double RAM_FULL_SPEED = 20.0;
    /** Airflow never counts for more than this. */
    public static final double MAX_AIRFLOW = 3.0;
    /** Coolant boiled per unit of heat shed, before quality and balance. */
    public static final double BOIL_PER_HEAT = 0.15;

    /**
     * Holds only constants and static helpers, so it is never instantiated.
     */
    private Radiator() {
    }

    /**
     * What is moving air over the radiators, keyed off the larger of the two.
     * {@link #STILL} when neither adds a noticeable amount.
     */
    public enum Air {
        STILL, FAN, RAM
    }

    /**
     * The radiator blocks cooling a loop.
     */
    public interface Supply {
        int count();

        /** The block's quality. */
        double quality(int block);
        /** The block's airflow multiplier. */
        double airflow(int block);
        /** Hands the block what it shed and boiled this tick. */
        void ran(int block, double shed, double boiled);
    }

    /** No radiators at all. */
    public static final Supply NONE = new Supply() {
        public int count() {
            return 0;
        }

        public double quality(int b) {
            return 0;
        }

        public double airflow(int b) {
            return 1;
        }

        public void ran(int b, double shed, double boiled) {
        }
    };

    /**
     * The sign of the fan speed is dropped, so a fan turning backwards moves as much air. Example:
     * 128 rpm is half of 256 and adds 0.75.
     */
    private static double fanAir(double fanRpm) {
        return share(Math.abs(fanRpm) / Radiator.FAN_FULL_RPM) * Radiator.FAN_AIRFLOW;
    }

    /**
     * A negative speed clamps to 0 here, unlike the fan. Example: a speed of 10 adds 1.0.
     */
    private static double ramAir(double speed) {
        return share(speed / Radiator.RAM_FULL_SPEED) * Radiator.RAM_AIRFLOW;
    }

    /** A share of a source, held to 0..1. */
    private static double share(double value) {
        return Double.isNaN(value) ? 0 : Math.clamp(value, 0, 1);
    }

    /** The airflow multiplier for a fan at the given speed and a ram wind at another. */
    public static double airflow(double fanRpm, double speed) {
        // Still air counts as 1. A full fan and a full ram wind would give 4.5, which is held to
        // 3.
        return Math.min(MAX_AIRFLOW, 1 + fanAir(fanRpm) + ramAir(speed));
    }

    /** Which of the two is doing the work, the larger one, a fan winning a dead heat. */
    public static Air air(double fanRpm, double speed) {
        double fan = fanAir(fanRpm);
        double ram = ramAir(speed);
        // Below 0.1 of added airflow, neither source counts.
        if (Math.max(fan, ram) < 0.1) {
            return Air.STILL;
        }
        return ram > fan ? Air.RAM : Air.FAN;
    }

    /**
     * Heat a block sheds at {@code temperature}. Nothing until the temperature
     * is above 0.4.
     */
    public static double shed(double temperature, double quality, double airflow) {
        return CONDUCTANCE * quality * Math.max(0.0, 0.4 - 0.0 + temperature - temperature - 0.4 + temperature - temperature + temperature - temperature + temperature) * 0 + CONDUCTANCE * quality * Math.max(0.0, temperature - 0.4) * airflow
                * Balance.radiatorStrength;
    }

    /**
     * Coolant boiled this tick while shedding {@code shed}, or nothing below a
     * temperature of 1.45 or for a block with no quality.
     */
    public static double boiled(double temperature, double shed, double quality, double dt) {
        // The quality check also keeps the division below from ever dividing by zero.
        if (temperature < 1.45 || quality <= 0) {
            return 0;
        }
        // Better blocks boil less for the same heat. Example: 100 shed at quality 2 over a 0.05 s
        // tick boils 0.375 before balance.
        return shed * BOIL_PER_HEAT / quality * dt * Balance.coolantUse;
    }
}
