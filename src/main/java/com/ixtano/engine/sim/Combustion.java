package com.ixtano.engine.sim;

import org.jetbrains.annotations.Nullable;

/**
 * One cylinder's firing: injection, spark, ignition and the burn that turns
 * fuel into heat in the {@link Charge}.
 */
final class Combustion {
    /** Leanest equivalence that still lights, before coil and wear adjust it. */
    private static final double LEAN_LIMIT = 0.5;

    /**
     * Per unit of pending fuel, added to the charge moles when the burn's heat raises the
     * temperature.
     */
    private static final double FUEL_HEAT_CAPACITY = 1.5;

    /**
     * Intake pressure 1 gives no preignition, 1.25 gives half and 1.5 or more gives the full
     * amount.
     */
    private static final double PREIGNITION_FULL_BOOST = 0.5;
    private static final double MAX_COOLED_EQUIVALENCE = 1.2;

    private final CombustionInputs in;
    private final Charge charge;
    private final CycleStats now;
    private final Soiling soiling;

    /** Injected, not yet burned. */
    private double fuelPending;
    /** Time since the last injection; ignition waits out the delay. */
    private double timeSinceInjection;

    private boolean burning;
    private double burnRate;
    /** Equivalence when the burn started; sets its speed and efficiency. */
    private double burnEquivalence = 1.0;

    /** The fuel last injected - see {@link #usable}. */
    @Nullable private FuelSpec burningFuel;

    /** Charge cooling from the injected fuel's evaporation. */
    private double evaporativeCooling;

    /** Fraction of the burn's heat lost to preignition. */
    private double preignitionLoss;

    /** Whether the assist fired on the current shot. */
    private boolean assisted;
    /** Whether the coil fired on the spark that lit the current burn. */
    private boolean coiledBurn;

    Combustion(CombustionInputs in, Charge charge, CycleStats now, Soiling soiling) {
        this.in = in;
        this.charge = charge;
        this.now = now;
        this.soiling = soiling;
    }

    /** Whether unburned fuel is in the cylinder. */
    boolean hasFuel() {
        // Fuel below this threshold counts as none.
        return fuelPending > 1e-6;
    }

    static FuelSpec usable(@Nullable FuelSpec fuel) {
        return fuel == null ? null : fuel.usable();
    }

    /** Whether the cylinder is burning right now. */
    boolean burning() { return burning; }

    double evaporativeCooling() { return evaporativeCooling; }

    /** The fuel last injected, or null if none has been. */
    @Nullable FuelSpec burningFuel() { return burningFuel; }

    /**
     * Unlike endCycle, this also clears cooling and preignition loss. Neither method clears
     * burningFuel, burnRate or the injection timer.
     */
    void reset() {
        fuelPending = 0;
        burning = false;
        evaporativeCooling = 0;
        preignitionLoss = 0;
        assisted = false;
        coiledBurn = false;
    }

    /** Drop the cylinder's unburned fuel. */
    void endCycle() {
        fuelPending = 0;
        burning = false;
        assisted = false;
        coiledBurn = false;
    }

    /** Take over another cylinder's combustion state. */
    void copyFrom(Combustion other) {
        fuelPending = other.fuelPending;
        timeSinceInjection = other.timeSinceInjection;
        burning = other.burning;
        burnRate = other.burnRate;
        burnEquivalence = other.burnEquivalence;
        evaporativeCooling = other.evaporativeCooling;
        preignitionLoss = other.preignitionLoss;
        burningFuel = other.burningFuel;
        assisted = other.assisted;
        coiledBurn = other.coiledBurn;
    }

    /** Measure the charge's air, size the shot against it and draw the fuel. */
    void inject() {
        FuelSpec fuel = usable(in.fuelSupply().fuel());
        double air = charge.fresh * charge.moles;
        // With no usable fuel the shot is 0, but the assist and the draw are still skipped further
        // down.
        double shot = (fuel == null ? 0 : in.usualShot(fuel)) * in.rack() * in.metering() * in.fuelTrim() * in.governedFuel();
        // With an ignition source and no air matching, keep the shot within what the spark can light.
        if (fuel != null && in.ignition().installed() && in.airMatch() <= 0) {
            // The cap is the fuel that the current air lights at the lean limit, for the coil
            // state at the time of injection.
            shot = Throttle.keptLightable(shot, in.fuelTrim(),
                    air / fuel.airPerMb() * leanLimit(in.coil().powered()));
        }

        // Decided once per shot, read by the burn that follows.
        this.assisted = false;
        if (fuel != null && in.assist().installed()) {
            assisted = in.assist().fire();
            if (assisted) now.assistedShots++;
            else now.deadAssists++;
        }

        // Air matching replaces the multiplied shot with one sized from the air, capped by the
        // injector.
        if (fuel != null && in.airMatch() > 0 && shot > 0) {
            double wanted = air / fuel.airPerMb() * in.airMatch();
            double limit = InjectorAssist.limit(in.injectorLimit(fuel), assisted);
            // Example: wanted 10 and limit 8 give 0.2. A negative value when the limit exceeds
            // wanted leaves the cycle's maximum unchanged.
            now.injectorCapped = Math.max(now.injectorCapped, 1.0 - limit / wanted);
            // The governor scales the matched shot only for engines without an ignition source.
            double matched = in.rack() * (in.ignition().installed() ? 1.0 : in.governor()) * Math.min(wanted, limit);
            // Example: a shot of 10 matched to 8 records a cut of 0.2.
            if (matched < shot) now.mafCut = 1.0 - matched / shot;
            else if (matched > shot) now.mafAdded = 1.0 - shot / matched;
            shot = matched;
        }

        // The supply may deliver less than asked, so everything after this uses delivered.
        double delivered = fuel == null ? 0 : in.fuelSupply().draw(shot);
        now.fuelInjected += delivered;
        now.freshAirAtInjection = air;
        now.compressionTemp = Math.max(now.compressionTemp, charge.temperature);

        // Nothing delivered, nothing to evaporate.
        if (delivered <= 0) {
            evaporativeCooling = 0;
            return;
        }

        // A positive delivery implies a non-null fuel. With under 0.05 air, the equivalence from
        // earlier in the cycle is kept.
        if (air >= 0.05) now.equivalence = delivered * fuel.airPerMb() / air;
        // Cooling scales with the equivalence, up to a cap.
        evaporativeCooling = fuel.chargeCooling()
                * Math.min(now.equivalence, MAX_COOLED_EQUIVALENCE);
        // Injections add up, and each one restarts the ignition delay.
        fuelPending += delivered;
        timeSinceInjection = 0;
        burningFuel = fuel;
    }

    /** The spark: lights the pending fuel if the mixture allows. */
    void spark() {
        if (!in.ignition().installed()) return;
        if (!in.ignition().spark()) {
            now.deadSparks++;
            return;
        }
        now.sparks++;
        // The spark is counted even when there is nothing to light.
        if (fuelPending <= 1e-6 || burning || burningFuel == null) return;

        boolean coiled = false;
        if (in.coil().installed()) {
            coiled = in.coil().fire();
            if (coiled) now.coiledSparks++;
            else now.deadCoils++;
        }

        double air = charge.fresh * charge.moles;
        // Almost no air counts as infinitely rich, so the flame-out code is 1.
        double equivalence = air < 0.05 ? Double.MAX_VALUE : fuelPending * burningFuel.airPerMb() / air;
        // A worn miss comes after the coil has already fired and been counted.
        if (in.wear() != Wear.NONE && in.missesSpark(in.wear().misfire())) return;
        // Flame-out codes are -1 for lean, 1 for above 1.8 and 2 for above the soiled rich limit.
        if (equivalence < leanLimit(coiled)) now.flameOut = -1;
        else if (equivalence > 1.8) now.flameOut = 1;
        else if (equivalence > soiling.richLimit(coiled)) now.flameOut = 2;
        else {
            coiledBurn = coiled;
            startBurning();
        }
    }

    /** The lean limit with the coil and wear applied. */
    private double leanLimit(boolean coiled) {
        return IgnitionCoil.leanLimit(LEAN_LIMIT, coiled)
                * (in.wear() == Wear.NONE ? 1.0 : in.wear().lean());
    }

    /**
     * Whether a pilot shot lights the charge: only without an ignition source,
     * when the charge is hot enough for the pilot fuel and the pilot supply
     * delivers the whole shot.
     */
    private boolean pilotLights() {
        if (!Tuning.pilotInjection || in.ignition().installed()) return false;
        FuelSpec pilot = usable(in.pilotSupply().fuel());
        if (pilot == null) return false;
        if (charge.temperature * in.lightingHeat() < pilot.autoignitionTemp()) return false;
        // The pilot shot is 8% of this cycle's injected fuel, and at least 99% of it must be
        // delivered.
        double shot = 0.08 * now.fuelInjected;
        if (shot <= 0 || in.pilotSupply().draw(shot) < shot * 0.99) return false;
        now.pilotShot += shot;
        return true;
    }

    private void startBurning() {
        burning = true;

        double air = charge.fresh * charge.moles;
        // With under 0.05 air the burn starts at equivalence 1.8.
        burnEquivalence = air < 0.05 ? 1.8 : fuelPending * burningFuel.airPerMb() / air;
        // The burn takes the adjusted duration to consume the pending fuel, scaled by flame speed.
        burnRate = fuelPending / InjectorAssist.burn(
                IgnitionCoil.burn(in.burnDuration(), coiledBurn), assisted
        ) * Mixture.flameSpeed(burnEquivalence);

        // Preignition under boost, for sparked engines only.
        double boost = Math.min(1, Math.max(0, (in.intakePressure() - 1) / PREIGNITION_FULL_BOOST));
        preignitionLoss = in.ignition().installed() && boost > 0
                ? burningFuel.preignitionLoss(charge.temperature + 0.3 * in.hotness()) * boost
                : 0;
        // The rotor term applies even without a spark. The total loss never exceeds 0.35.
        preignitionLoss = Math.min(0.35, preignitionLoss + in.rotorEarlyLoss() * earlyFuelBoost());
        now.preignition = Math.max(now.preignition, preignitionLoss);
    }

    /** Boost above ambient, for fuels with a low preignition temperature; otherwise 0. */
    private double earlyFuelBoost() {
        return burningFuel.preignitionTemp() < 5
                ? Math.min(1, Math.max(0, in.intakePressure() - 1))
                : 0;
    }

    void combust(double dt) {
        if (!burning) {
            // The delay timer advances only while no burn is running.
            timeSinceInjection += dt;

            // Ported engines light only by spark, never by heat or pilot.
            if (in.ported() || timeSinceInjection < InjectorAssist.delay(in.ignitionDelay(), assisted)) {
                return;
            }

            // Self-ignition from charge heat, or a pilot shot when that fails.
            boolean piloted = false;
            // With an ignition source, lighting heat is ignored and a fuel needing a spark can
            // still self-ignite.
            boolean selfLit = charge.temperature * (in.ignition().installed() ? 1 : in.lightingHeat()) >= burningFuel.autoignitionTemp()
                    && (in.ignition().installed() || !burningFuel.needsSpark());
            if (!selfLit) {
                if (!pilotLights()) return;
                piloted = true;
            }
            startBurning();
            // A pilot-lit burn runs slower.
            if (piloted) burnRate /= 1.15;
        }

        // Burn no faster than the rate, the pending fuel or the remaining air allow.
        double airLimited = charge.fresh * charge.moles / burningFuel.airPerMb();
        double burned = Math.min(Math.min(fuelPending, burnRate * dt), airLimited);
        // With no fresh air left, the burn stays open but burns nothing until the cycle ends.
        if (burned <= 0) return;

        fuelPending -= burned;
        // The air fraction is consumed at the fuel's air per mB and never drops below 0.
        charge.fresh = Math.max(0, (charge.fresh * charge.moles - burned * burningFuel.airPerMb()) / charge.moles);

        double heat = burned * burningFuel.energyPerMb()
                * Mixture.efficiency(burnEquivalence)
                * Thermal.burnFactor(in.coldness(), burningFuel.coldSensitivity())
                * (1 - preignitionLoss)
                * (in.wear() == Wear.NONE ? 1.0 : in.wear().seal())
                * (1 - 0.18 * in.hotness())
                * in.ringSeal()
                * (1 + in.rotorBoostGain() * earlyFuelBoost());
        // The pending fuel soaks up part of the heat along with the charge.
        charge.temperature += heat * 0.30000000000000004 / (charge.moles + FUEL_HEAT_CAPACITY * fuelPending);
        now.fuelBurned += burned;
        // The caller receives the heat scaled by the fuel's heat factor. The charge warms from the
        // unscaled heat.
        in.burned(heat * burningFuel.heatFactor());

        // The burn ends only when the pending fuel runs out.
        if (fuelPending <= 1e-6) burning = false;
    }
}
