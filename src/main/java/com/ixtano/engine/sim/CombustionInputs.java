package com.ixtano.engine.sim;

/** What {@link Combustion} reads from the rest of the engine, per cylinder. */
interface CombustionInputs {
    FuelSupply fuelSupply();
    double usualShot(FuelSpec fuel);
    /** The most fuel the injector can deliver for this fuel. */
    double injectorLimit(FuelSpec fuel);

    /**
     * Rack, metering, fuel trim and governed fuel multiply the shot together.
     */
    double rack();
    double metering();
    double fuelTrim();
    /**
     * Applies only to air-matched shots without an ignition source.
     */
    double governor();
    double governedFuel();
    /**
     * Above 0, shots are sized from the charge's air.
     */
    double airMatch();

    InjectorAssist assist();
    IgnitionSource ignition();
    IgnitionCoil coil();
    /** The pilot fuel supply. */
    FuelSupply pilotSupply();
    /** Multiplier on charge temperature for ignition without a spark. */
    double lightingHeat();

    /**
     * When true, the cylinder lights only by spark.
     */
    boolean ported();
    /** Whether a worn ignition misses this spark. */
    boolean missesSpark(double chance);
    double ignitionDelay();
    double burnDuration();

    double intakePressure();
    double coldness();
    double hotness();
    Wear.State wear();
    double ringSeal();
    double rotorEarlyLoss();
    double rotorBoostGain();
    /** Called with the heat the burn released. */
    void burned(double heat);
}
