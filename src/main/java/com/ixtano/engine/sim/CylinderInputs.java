/*
 * Feeds the combustion model a cylinder's settings by reading the CylinderModel fields on each
 * call, so changes to the model show up at once; burned() flows back, adding released heat to the
 * model's per-tick total.
 */
package com.ixtano.engine.sim;

/**
 * A live view of a cylinder's settings for the combustion model.
 */
record CylinderInputs(CylinderModel model) implements CombustionInputs {

    public FuelSupply fuelSupply() {
        return model.fuelSupply;
    }

    public double usualShot(FuelSpec fuel) {
        return model.usualShot(fuel);
    }

    public double injectorLimit(FuelSpec fuel) {
        return model.injectorLimit(fuel);
    }

    public double rack() {
        return model.rack;
    }

    public double metering() {
        return model.metering;
    }

    public double fuelTrim() {
        return model.fuelTrim;
    }

    public double governor() {
        return model.governor;
    }

    public double governedFuel() {
        return model.governedFuel();
    }

    public double airMatch() {
        return model.airMatch;
    }

    public InjectorAssist assist() {
        return model.assist;
    }

    public IgnitionSource ignition() {
        return model.ignition;
    }

    public IgnitionCoil coil() {
        return model.coil;
    }

    public FuelSupply pilotSupply() {
        return model.pilotSupply;
    }

    public double lightingHeat() {
        // The lighting heat is divided by the air chill, so a chill of 2 halves it: a lighting
        // heat of 1 reads as 0.5.
        return model.lightingHeat / model.airChill;
    }

    public boolean ported() {
        return model.ported();
    }

    public boolean missesSpark(double share) {
        // Each call adds share to the model's running misfire count, so it should be called once
        // per shot; a share of 0.25 misses on every fourth call.
        return model.missesSpark(share);
    }

    public double ignitionDelay() {
        return model.spec.ignitionDelay();
    }

    public double burnDuration() {
        return model.spec.burnDuration();
    }

    public double intakePressure() {
        return model.intakePressure;
    }

    public double coldness() {
        return model.coldness;
    }

    public double hotness() {
        return model.hotness;
    }

    public Wear.State wear() {
        return model.wear;
    }

    public double ringSeal() {
        return model.ringSeal;
    }

    public double rotorEarlyLoss() {
        return model.rotorEarlyLoss;
    }

    public double rotorBoostGain() {
        return model.rotorBoostGain;
    }

    public void burned(double heat) {
        // Accumulates into the model's tick total, which the model's endTick moves to
        // burnHeatLastTick and clears.
        model.burned(heat);
    }
}
