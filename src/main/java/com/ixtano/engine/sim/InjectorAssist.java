/*
 * An interface for an injector assist, with static helpers that scale a shot's injector limit,
 * burn duration and ignition delay by fixed factors when the shot is assisted. NONE and UNLIMITED
 * are two fixed implementations: one never fitted, the other always fitted and firing.
 */
package com.ixtano.engine.sim;

/**
 * Battery-powered injector assist: while powered, an assisted shot may take half again as much
 * fuel, burns faster and lights sooner.
 */
public interface InjectorAssist {

    /** Factor on the injector limit of an assisted shot. */
    double LIMIT = 1.5;

    /** Factor on the burn duration of an assisted shot. */
    double BURN = 0.85;

    /** Factor on the ignition delay of an assisted shot. */
    double DELAY = 0.8;

    /** Whether an assist is fitted. */
    boolean installed();

    /** Whether it has current now. */
    boolean powered();

    /** Fires the assist for one shot; whether it worked. */
    boolean fire();

    /** The injector limit, half again as much when assisted. */
    static double limit(double injectorLimit, boolean assisted) {
        // Example: at LIMIT 1.5, a limit of 10 becomes 15 when assisted.
        return assisted ? injectorLimit * LIMIT : injectorLimit;
    }

    /** The injector limit when any of the last cycle's shots were assisted. */
    static double limit(double injectorLimit, int assistedShots) {
        // Any positive count counts as assisted; zero or a negative count leaves the limit
        // unchanged.
        return limit(injectorLimit, assistedShots > 0);
    }

    /** The burn duration, shorter when assisted. */
    static double burn(double burnDuration, boolean assisted) {
        // Example: at BURN 0.85, a burn of 20 becomes 17.
        return assisted ? burnDuration * BURN : burnDuration;
    }

    /** The ignition delay, shorter when assisted. */
    static double delay(double ignitionDelay, boolean assisted) {
        // Example: at DELAY 0.8, a delay of 10 becomes 8.
        return assisted ? ignitionDelay * DELAY : ignitionDelay;
    }

    /** No assist. */
    InjectorAssist NONE = new InjectorAssist() {
        @Override
        public boolean installed() { return false; }

        @Override
        public boolean powered() { return false; }

        @Override
        public boolean fire() { return false; }
    };

    /** An assist that is always fitted, powered and firing. */
    InjectorAssist UNLIMITED = new InjectorAssist() {
        @Override
        public boolean installed() { return true; }

        @Override
        public boolean powered() { return true; }

        @Override
        public boolean fire() { return true; }
    };
}
