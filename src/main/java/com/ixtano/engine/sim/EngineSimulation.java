package com.ixtano.engine.sim;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Shared torque bus plus the rigid mass, friction, speed sign and lubrication state of one engine.
 */
public final class EngineSimulation {

    /** Each simulation tick's duration in seconds. */
    public static final double TICK = 1.0 / 20.0;

    /** Smallest and largest crank-angle advance per step (degrees). */
    static final double MIN_STEP_DEGREES = 4.0;
    static final double MAX_STEP_DEGREES = 16.0;
    /** Nominal step count per simulation tick before the degree clamps apply. */
    static final double STEPS_PER_TICK = 64;
    /** At or below this shaft speed the engine counts as stopped. */
    private static final double STALL_OMEGA = rpmToOmega(2.0);

    /** Oil dilution per cycle, per unit of unburned fraction above the threshold. */
    private static final double DILUTION_PER_CYCLE = 0.06;
    /** Dilution boiled off per clean cycle. */
    private static final double BOIL_OFF_PER_CYCLE = 0.04;
    /** Crank angle a carry-through holds its speed for. */
    private static final double CARRY_DEGREES = 1440.0;

    private final List<CylinderModel> cylinders;
    private final List<TorqueSource> sources;
    private final List<Camshaft> camshafts;
    /** The engine's own rotating mass, excluding torque sources. */
    private final double baseInertia;
    /** The engine's own bearing drag, excluding torque sources. */
    private final double baseFriction;
    private final double baseViscousFriction;
    /** The engine's oil state. */
    private final Lubrication lubrication = new Lubrication(1.0);
    /** Engine temperatures. */
    private final Thermal thermal = new Thermal(0.7);
    /** Cooling conditions; NONE unless set — {@link #setCoolant}. */
    private CoolantSupply coolant = CoolantSupply.NONE;
    /** Whether thermal integration runs — {@link #setThermalLive}. */
    private boolean thermalLive;
    /** The intake path and the ambient air around it. */
    private final Induction induction = new Induction();
    /** Whether power cycles dilute the oil. */
    private boolean washesOil = true;
    /** The swing tracker when enabled ({@link #trackSwing()}), else null. */
    private SwingTracker swing;
    /** Extra inertia behind an isolator. */
    private double isolatedInertia;
    /** The isolator's resonance speed (rpm); 0 without one — {@link DualMass}. */
    private double isolationResonanceRpm;
    /** Current step-size bounds (degrees) — see {@link #useStepSizes}. */
    private double minStepDegrees = MIN_STEP_DEGREES;
    private double maxStepDegrees = MAX_STEP_DEGREES;
    private double stepsPerTick = STEPS_PER_TICK;
    private double inertia;
    /** Friction torque measured at the start of the tick: fixed part and per-omega part. */
    private double stepFriction;
    private double stepViscousFriction;

    private double angle;
    /** The position on a 1080° phase, advanced alongside the crank. */
    private double rotaryAngle;
    private double omega;
    private int direction = 1;

    // ---- Cycle accumulation ----
    private double cycleProgress;
    private double cycleGasWork;
    private double cycleFrictionWork;
    private double tickFrictionWork;
    private double cycleOmegaMin = Double.MAX_VALUE;
    private double cycleOmegaMax;
    private double cycleFuel;
    /** Elapsed time inside the current cycle, for averaging speed. */
    private double cycleTime;

    /** Energy added to hold the cranking speed over the latest tick, and the angle it covered. */
    private double crankingWork;
    private double crankingAngle;

    /** Speed held by a carry-through, and the angle left on it. */
    private double carryOmega;
    private double carryDegrees;

    // ---- Last completed cycle ----
    private double indicatedTorque;
    private double netTorque;
    private double ripple;
    private double fuelRate;
    private boolean hasCompletedCycle;
    /** Mean crank speed of the last completed cycle, and that cycle's duration. */
    private double cycleMeanOmega;
    private double cycleMeanSeconds;
    /** Averaged speeds. */
    private final MeanSpeed meanSpeed = new MeanSpeed();
    private final SlidingSpeed slidingSpeed = new SlidingSpeed();
    private boolean ratingWithNitrous;

    public EngineSimulation(List<CylinderModel> cylinders, double baseInertiaKgM2, double baseFrictionTorque) {
        // No viscous bearing drag.
        this(cylinders, baseInertiaKgM2, baseFrictionTorque, 0.0);
    }

    public EngineSimulation(List<CylinderModel> cylinders, double baseInertiaKgM2,
            double baseFrictionTorque, double viscousFriction) {
        this.cylinders = List.copyOf(cylinders);
        // Cylinders fill the first cylinders.size() slots and later sources are appended after
        // them. endTick relies on this order.
        this.sources = new ArrayList<>(this.cylinders);
        // Cylinders that share a camshaft contribute it once, and cylinders without one contribute
        // nothing.
        this.camshafts = cylinders.stream().map(CylinderModel::camshaft)
                .filter(Objects::nonNull).distinct().toList();
        this.baseInertia = baseInertiaKgM2;
        this.baseFriction = baseFrictionTorque;
        this.baseViscousFriction = viscousFriction;
        // Sources added later raise this through addSource. Nothing ever lowers it.
        this.inertia = baseInertiaKgM2
                + cylinders.stream().mapToDouble(CylinderModel::inertia).sum();
    }

    /** A shaft speed: 2π rad per revolution, over 60 s. */
    public static double rpmToOmega(double rpm) {
        return rpm * 2.0 * Math.PI / 60.0;
    }

    public static double omegaToRpm(double omega) {
        return omega * 60.0 / (2.0 * Math.PI);
    }

    /** Advances the engine without a cranking speed. */
    public void tickFree(double loadTorque, double omegaMax) {
        // A zero cranking speed never passes the stall check, so the direction argument goes
        // unused.
        tickCranked(loadTorque, omegaMax, 0.0, direction);
    }

    /**
     * A tick where the engine owns the shaft against {@code loadTorque}, capped at
     * {@code omegaMax}, and held at least at {@code crankingSpeed} when that is above stall.
     */
    public void tickCranked(double loadTorque, double omegaMax, double crankingSpeed, int direction) {
        runCranked(loadTorque, omegaMax, crankingSpeed, direction);
        endTick();
    }

    private void runCranked(double loadTorque, double omegaMax, double crankingSpeed,
            int cranking) {

        // Reset the cranking ledger, then advance in angle slices.
        crankingWork = 0.0;
        crankingAngle = 0.0;
        // A non-finite speed restarts from rest instead of poisoning the energy balance.
        if (!Double.isFinite(omega)) omega = 0.0;
        // A cranking speed above stall lifts the shaft to at least that speed; the requested
        // direction applies only from a stop.
        if (crankingSpeed > STALL_OMEGA) {
            // A turning shaft keeps its direction even when cranked the other way.
            if (omega <= STALL_OMEGA) setDirection(cranking);
            omega = Math.max(omega, crankingSpeed);
        }
        // Friction coefficients are taken once at the tick's starting speed. Only the viscous part
        // follows omega step by step.
        measureFriction();
        double turningInertia = turningInertia(inertia);
        double remaining = TICK;
        // The small tolerance absorbs floating-point residue left in remaining after the last
        // slice.
        while (remaining > 1.0e-9 && omega > STALL_OMEGA) {
            // Slice size comes from stepLimit, cut short at the end of the tick.
            double delta = Math.min(stepLimit(omega, minStepDegrees, maxStepDegrees, stepsPerTick),
                    Math.toDegrees(omega * remaining));
            double radians = Math.toRadians(delta);
            // The step's time uses the speed at its start.
            double dt = radians / omega;
            double gasWork = advance(delta, dt);
            double frictionWork = stepFrictionTorque() * radians;
            // Kinetic energy after the step is the energy before it plus source output, minus
            // friction and load work over the slice.
            double energy = 0.5 * turningInertia * omega * omega + gasWork - frictionWork
                    - loadTorque * radians;
            cycleFrictionWork += frictionWork;
            tickFrictionWork += frictionWork;

            // Carried speed and cranking speed each set a floor on this step's energy.
            if (carryDegrees > 0.0) {
                carryDegrees -= delta;
                energy = Math.max(energy, 0.5 * turningInertia * carryOmega * carryOmega);
            }
            double crankingEnergy = 0.5 * turningInertia * crankingSpeed * crankingSpeed;
            // Any shortfall below the cranking speed's energy is supplied and logged as cranking
            // work.
            if (crankingSpeed > STALL_OMEGA && energy < crankingEnergy) {
                crankingWork += crankingEnergy - energy;
                energy = crankingEnergy;
            }
            // This counts every step, not only topped-up ones, so revolutionsLastTick spans the
            // whole tick.
            crankingAngle += radians;

            remaining -= dt;
            // The negated test also stalls on a NaN energy.
            if (!(energy > 0.0)) {
                stall();
                return;
            }
            // Speed is recovered from E = ½Iω², then capped.
            omega = Math.min(Math.sqrt(2.0 * energy / turningInertia), omegaMax);
        }
        if (omega <= STALL_OMEGA) {
            stall();
        }
    }

    /** The rigid mass's resistance to speed change, scaled by the rev response tuning. */
    private static double turningInertia(double inertia) {
        // A larger revResponse makes the crank lighter and quicker to change speed.
        return inertia / Tuning.revResponse;
    }

    /**
     * The crank-angle advance for the current speed with the default bounds: a sixty-fourth of one
     * tick's rotation, clamped to 4–16°.
     */
    static double stepLimit(double omega) {
        return stepLimit(omega, MIN_STEP_DEGREES, MAX_STEP_DEGREES, STEPS_PER_TICK);
    }

    /**
     * @param stepsPerTick the nominal step count per simulation tick before the degree clamps
     */
    private static double stepLimit(double omega, double minSteps, double maxSteps,
            double stepsPerTick) {
        // One tick's rotation in degrees, split into stepsPerTick parts before clamping.
        double stepSized = Math.toDegrees(omega * TICK) / stepsPerTick;
        return Math.max(minSteps, Math.min(maxSteps, stepSized));
    }

    /** Sets the step-size bounds and per-tick step count — see {@link #stepLimit(double)}. */
    void useStepSizes(double minDegrees, double maxDegrees, double elementsPerTick) {
        // Rejects non-positive, inverted or NaN bounds.
        if (!(minDegrees > 0.0) || maxDegrees < minDegrees || !(elementsPerTick > 0.0)) {
            throw new IllegalArgumentException("steps " + minDegrees + ".." + maxDegrees
                    + " per tick " + elementsPerTick);
        }
        this.minStepDegrees = minDegrees;
        this.maxStepDegrees = maxDegrees;
        this.stepsPerTick = elementsPerTick;
    }

    /**
     * The mean torque spent holding the cranking speed over the latest tick, or zero.
     */
    public double crankingTorque() {
        // Work over angle in radians gives a torque, so no angle means no cranking torque.
        return crankingAngle > 0.0 ? crankingWork / crankingAngle : 0.0;
    }

    /** The engine's own RPM: zero while it is being cranked. */
    public double ownRpm() {
        // Any cranking top-up in the latest tick, however small, reports zero.
        return crankingTorque() > 0.0 ? 0.0 : rpm();
    }

    /**
     * A tick where an external shaft drives this engine: the speed is imposed rather than produced,
     * but the sources still advance through their cycles.
     */
    public void tickDriven(double impressedOmega, int impressedDirection) {
        // The cranking ledger belongs to cranked ticks only, so it starts empty here.
        crankingWork = 0.0;
        crankingAngle = 0.0;
        // Direction is applied before the speed check, so it sticks even when the tick then does
        // nothing.
        setDirection(impressedDirection);
        this.omega = impressedOmega;
        // A zero, negative or NaN imposed speed only settles the sources.
        if (!(omega > STALL_OMEGA)) {
            endTick();
            return;
        }
        measureFriction();
        double remaining = TICK;
        // Speed is imposed, so there is no energy balance, no load and no stall exit here.
        while (remaining > 1.0e-9) {
            double delta = Math.min(stepLimit(omega, minStepDegrees, maxStepDegrees, stepsPerTick),
                    Math.toDegrees(omega * remaining));
            double dt = Math.toRadians(delta) / omega;
            double gasWork = advance(delta, dt);
            double stepDrag = stepFrictionTorque() * Math.toRadians(delta);
            cycleFrictionWork += stepDrag;
            tickFrictionWork += stepDrag;
            // Swing is fed only in driven ticks, with the step's net work and angle.
            if (swing != null) swing.add(gasWork - stepDrag, Math.toRadians(delta));
            remaining -= dt;
        }
        endTick();
    }

    /**
     * Per-source settling, temperature, averaged speeds and intake feeding.
     */
    private void endTick() {
        double burnHeat = 0.0;
        double valveHeat = 0.0;
        for (int index = 0; index < sources.size(); index++) {
            TorqueSource source = sources.get(index);
            source.endTick();
            // Cylinders report burn heat, while other sources report exhaust heat.
            if (source instanceof CylinderModel cylinder) {
                burnHeat += cylinder.burnHeatLastTick();
            } else {
                valveHeat += source.exhaustHeatLastTick();
            }
        }
        // Both the per-engine switch and the global tuning flag must be on.
        if (thermalLive && Tuning.engineTemperature) {
            // Heat in: combustion heat, other sources' exhaust heat and the friction heat of the tick.
            // Dividing by the tick length turns this tick's energies into rates.
            double tickHeat = Thermal.heatIn(burnHeat / TICK, valveHeat / TICK,
                    tickFrictionWork * Thermal.dryHeat(lubrication.film()) / TICK,
                    sources.size());
            thermal.update(tickHeat, sources.size(), TICK, coolant);
        }
        // Cleared every tick, even when thermal integration is off, so friction heat never piles
        // up.
        tickFrictionWork = 0.0;
        // Averaged speeds; the cycle mean counts as zero while cranking.
        double frontRpm = crankingTorque() > 0.0
                ? 0.0 : omegaToRpm(cycleMeanOmega);
        meanSpeed.update(rpm(), frontRpm, cycleMeanSeconds, TICK);
        slidingSpeed.update(rpm(), !(crankingTorque() > 0.0));
        // Read after the thermal update, so sources see this tick's temperatures.
        double cold = thermal.felt();
        double hot = thermal.hotness();
        for (int index = 0; index < sources.size(); index++) {
            sources.get(index).setColdness(cold);
            if (sources.get(index) instanceof CylinderModel cylinder) cylinder.hotness = hot;
        }
        // Charge air for cylinders:
        induction.tick(rpm(), cylinders, thermal.chargeFactor());
        // Charge air for the other sources, when there are any:
        if (sources.size() > cylinders.size()) {
            induction.airForSources(cylinders, thermal.chargeFactor());
            for (int i = cylinders.size(); i < sources.size(); i++) {
                TorqueSource source = sources.get(i);
                // Attached breathers are skipped here.
                if (source instanceof Breather breather && induction.attached.contains(breather)) continue;
                source.setIntake(induction.sourcePressure, induction.sourceTemperature);
            }
        }
    }

    // ---- Induction: the intake path ----

    /** Sets the ambient air density, clamped by {@code Altitude}. */
    public void setAmbientDensity(double density) {
        this.induction.density = Altitude.clamp(density, Tuning.altitudeFloor);
    }

    public double ambientDensity() {
        return induction.density;
    }

    public void setAirTemperature(double temperature) {
        this.induction.airTemperature = BiomeAir.clamp(temperature);
    }

    public double airTemperature() {
        return induction.airTemperature;
    }

    /** Whether this engine's power cycles dilute its oil. */
    public void setWashesOil(boolean washes) {
        this.washesOil = washes;
    }

    public void addTurbo(Turbocharger turbo) {
        induction.turbos.add(turbo);
    }

    public List<Turbocharger> turbos() {
        return induction.turbos;
    }

    public void addSupercharger(Supercharger supercharger) {
        induction.superchargers.add(supercharger);
    }

    public List<Supercharger> superchargers() {
        return induction.superchargers;
    }

    public void addIntercooler(Intercooler intercooler) {
        induction.intercoolers.add(intercooler);
    }

    public List<Intercooler> intercoolers() {
        return induction.intercoolers;
    }

    public void addNitrous(Nitrous supply) {
        induction.nitrous.add(supply);
    }

    public List<Nitrous> nitrous() {
        return induction.nitrous;
    }

    /** Whether the rating is taken with nitrous on. */
    public void setRatingWithNitrous(boolean rating) {
        this.ratingWithNitrous = rating;
    }

    public boolean ratingWithNitrous() {
        return ratingWithNitrous;
    }

    /**
     * One advancing step: camshafts sync, every source advances, then the angles and cycle
     * accumulators move on.
     *
     * @return the gas work of the step
     */
    private double advance(double delta, double dt) {
        // Camshafts match the crank before sources read them and move on only after every source
        // has advanced.
        for (Camshaft shaft : camshafts) shaft.sync(angle);
        double gasTorque = 0.0;
        for (int index = 0; index < sources.size(); index++) {
            TorqueSource source = sources.get(index);
            // Every source sees the angles from the start of the step.
            gasTorque += source.advance(angle, rotaryAngle, direction, delta, dt);
            cycleFuel += source.fuelUsedLastStep();
        }
        for (Camshaft shaft : camshafts) shaft.advance(delta);
        angle = SimMath.wrap(angle + delta);
        // The rotary phase wraps at 1080° independently of the crank angle.
        rotaryAngle = SimMath.wrap(rotaryAngle + delta, 1080.0);
        cycleGasWork += gasTorque;
        cycleTime += dt;
        cycleOmegaMin = Math.min(cycleOmegaMin, omega);
        cycleOmegaMax = Math.max(cycleOmegaMax, omega);

        cycleProgress += delta;
        slidingSpeed.turn(delta, dt);

        // A cycle closes every 720° of crank angle.
        if (cycleProgress >= 720.0) {
            finishRotorCycle();
        }

        return gasTorque;
    }

    /** Publishes one completed cycle's figures and resets the accumulators. */
    private void finishRotorCycle() {
        double elapsed = Math.toRadians(cycleProgress);
        indicatedTorque = cycleGasWork / elapsed;
        netTorque = (cycleGasWork - cycleFrictionWork) / elapsed;
        // Mean speed is angle over time. Current speed is the fallback if no time passed.
        double mean = cycleTime > 0.0 ? elapsed / cycleTime : omega;
        // For example, a cycle swinging between 95 and 105 rad/s at a mean of 100 has a ripple of
        // 0.1.
        ripple = mean > 0.0 ? (cycleOmegaMax - cycleOmegaMin) / mean : 0.0;
        fuelRate = cycleTime > 0.0 ? cycleFuel / cycleTime : 0.0;
        hasCompletedCycle = true;
        cycleMeanOmega = cycleTime > 0.0 ? mean : 0.0;
        cycleMeanSeconds = cycleTime;

        washOil();

        cycleProgress = 0.0;
        cycleGasWork = 0.0;
        cycleFrictionWork = 0.0;
        cycleOmegaMin = Double.MAX_VALUE;
        cycleOmegaMax = 0.0;
        cycleFuel = 0.0;
        cycleTime = 0.0;
    }

    /**
     * Oil dilution after a cycle: the mean unburned fraction over every source that reports one
     * (negative means none) dilutes the oil above 0.15, and below that some dilution boils off.
     */
    private void washOil() {
        if (!washesOil) return;
        double ras = 0.0;
        int voters = 0;
        for (int index = 0; index < sources.size(); index++) {
            double residual = sources.get(index).unburnedFraction();
            // Sources reporting a negative fraction don't vote.
            if (residual < 0.0) continue;
            voters++;
            ras += residual;
        }
        // With no voters, the dilution is left untouched, even when dilution is disabled.
        if (voters == 0) return;
        ras /= voters;
        if (!Tuning.oilDilution) {
            // Dilution disabled clears any existing dilution on every cycle that has voters.
            lubrication.setDilution(0.0);
            return;
        }
        if (ras > 0.15) {
            // For example, a mean of 0.35 adds 0.2·0.06 = 0.012 times the balance rate.
            lubrication.dilute((ras - 0.15) * DILUTION_PER_CYCLE * Balance.oilDilutionRate);
        } else {
            lubrication.boilOff(BOIL_OFF_PER_CYCLE);
        }
    }

    private void stall() {
        omega = 0.0;
        netTorque = 0.0;
        indicatedTorque = 0.0;
        fuelRate = 0.0;
        ripple = 0.0;
        // Published figures read zero until a full cycle completes again, so availableTorque is
        // zero and isSustaining is false.
        hasCompletedCycle = false;
        cycleMeanOmega = 0.0;
        cycleMeanSeconds = 0.0;
        cycleProgress = 0.0;
        cycleGasWork = 0.0;
        cycleFrictionWork = 0.0;
        cycleFuel = 0.0;
        cycleTime = 0.0;
        // Any pending carry-through ends with the stall.
        carryDegrees = 0.0;
    }

    /**
     * The total drag torque on the crank at its current speed: bearing drag
     * {@code baseFriction + baseViscousFriction·ω}, scaled by the oil film, plus each source's
     * friction, all times the lubrication and thermal drag factor.
     */
    public double frictionTorque() {
        double film = lubrication.effective();
        // This uses each source's frictionAt, unlike measureFriction, which uses static and
        // viscous parts.
        double torque = baseFriction * Lubrication.staticFactor(film)
                + baseViscousFriction * omega * Lubrication.viscousFactor(film);
        for (int i = 0; i < sources.size(); i++) {
            torque += sources.get(i).frictionAt(omega, film);
        }
        return torque * drag();
    }

    private void measureFriction() {
        double film = lubrication.effective();
        double drag = drag();
        double staticFactor = Lubrication.staticFactor(film) * drag;
        double viscousFactor = Lubrication.viscousFactor(film) * drag;
        double staticTorque = baseFriction * staticFactor;
        double viscousTorque = baseViscousFriction * viscousFactor;
        for (int index = 0; index < sources.size(); index++) {
            TorqueSource source = sources.get(index);
            staticTorque += source.frictionStatic() * staticFactor;
            viscousTorque += source.frictionViscous() * viscousFactor;
            if (source instanceof CylinderModel cylinder) {
                // Crank drag is fixed at the tick's starting speed and scaled only by drag, not by
                // the film factors.
                staticTorque += cylinder.crankDragAt(omega) * drag;
            }
        }
        stepFriction = staticTorque;
        stepViscousFriction = viscousTorque;
    }

    private double stepFrictionTorque() {
        // The viscous part follows the current speed within the tick.
        return stepFriction + stepViscousFriction * omega;
    }

    public Lubrication lubrication() {
        return lubrication;
    }

    public Thermal thermal() {
        return thermal;
    }

    public void setRadiators(Radiator.Supply supply) {
        thermal.setRadiators(supply);
    }

    public void setCoolant(CoolantSupply supply) {
        this.coolant = supply;
    }

    /** Whether thermal integration runs. */
    public void setThermalLive(boolean live) {
        this.thermalLive = live;
    }

    /** Combined lubrication and thermal drag multiplier. */
    private double drag() {
        return lubrication.drag() * thermal.drag();
    }

    /**
     * Ages the oil by the revolutions of the latest tick, at the stress for the current temperature.
     */
    public void ageOil(boolean sustainedJam) {
        double stress = lubrication.stress(thermal.temperature(), sustainedJam);
        lubrication.age(revolutionsLastTick(), stress);
    }

    /** Revolutions represented by the crank angle of the latest cranked tick. */
    public double revolutionsLastTick() {
        // crankingAngle is in radians.
        return crankingAngle / (2.0 * Math.PI);
    }

    /**
     * The sources' available work per 720° cycle as torque, less friction; zero before the first
     * completed cycle.
     */
    public double availableTorque() {
        if (!hasCompletedCycle) return 0.0;
        double available = 0.0;
        for (int index = 0; index < sources.size(); index++) {
            available += sources.get(index).availableWork();
        }
        // A 720° cycle is 4π rad. The result never goes below zero.
        return Math.max(0.0, available / Math.toRadians(720.0)
                - frictionTorque());
    }

    /**
     * Whether the last cycle made positive net torque and some source fired.
     */
    public boolean isSustaining() {
        if (!hasCompletedCycle || netTorque <= 0.0) return false;
        for (int index = 0; index < sources.size(); index++) {
            if (sources.get(index).fired()) return true;
        }
        return false;
    }

    // ---- Shaft state ----

    /** Only the sign matters; zero leaves the direction unchanged. */
    public void setDirection(int signedSpeed) {
        if (signedSpeed == 0) return;
        // Every source is kept on the same sign as the crank.
        direction = signedSpeed > 0 ? 1 : -1;
        for (int index = 0; index < sources.size(); index++) {
            sources.get(index).setDirection(direction);
        }
    }

    /**
     * Restores persisted angle, speed and direction; camshafts take half the crank angle.
     */
    public void restore(double angleDegrees, double speed, int signedDirection) {
        setDirection(signedDirection);
        this.angle = SimMath.wrap(angleDegrees);
        // The rotary phase restarts from the crank angle.
        this.rotaryAngle = SimMath.wrap(angleDegrees, 1080.0);
        this.omega = Double.isFinite(speed) ? Math.max(0.0, speed) : 0.0;
        // Camshafts turn once per 720° of crank.
        for (Camshaft shaft : camshafts) shaft.angle = this.angle / 2.0;
        // Averages are reseeded from the restored speed with no cycle time.
        meanSpeed.update(rpm(), 0, 0, TICK);
        slidingSpeed.update(rpm(), false);
        carryDegrees = 0.0;
    }

    // ---- Carry-through ----

    /**
     * Holds the current speed as a floor for the next {@link #CARRY_DEGREES} of rotation, if the
     * engine is turning.
     */
    public void carryThrough() {
        carryOmega = omega;
        // When stopped, carryOmega is still stored but has no effect, since no angle is left.
        carryDegrees = omega > STALL_OMEGA ? CARRY_DEGREES : 0.0;
    }

    /** Whether a carry-through is still running. */
    public boolean isCarrying() {
        return carryDegrees > 0.0;
    }

    public void addSource(TorqueSource source) {
        // A null source is rejected. Its inertia joins the total for good.
        sources.add(Objects.requireNonNull(source));
        inertia += source.inertia();
    }

    /** Adds a breather whose intake is not fed by this engine's induction. */
    public void addAttachedSource(Breather source) {
        // Attached breathers are ordinary sources too. They are only kept out of intake feeding.
        addSource(source);
        induction.attached.add(source);
    }

    boolean isAttached(Breather source) {
        return induction.attached.contains(source);
    }

    public List<TorqueSource> sources() {
        // A read-only view that reflects later additions.
        return Collections.unmodifiableList(sources);
    }

    public List<CylinderModel> cylinders() {
        // An immutable copy taken at construction.
        return cylinders;
    }

    /** Takes over another simulation's averaged speeds. */
    public void carryMeanSpeed(EngineSimulation from) {
        cycleMeanOmega = from.cycleMeanOmega;
        cycleMeanSeconds = from.cycleMeanSeconds;
        meanSpeed.copyFrom(from.meanSpeed);
        slidingSpeed.copyFrom(from.slidingSpeed);
    }

    public List<Camshaft> camshafts() {
        return camshafts;
    }

    public double angle() {
        return angle;
    }

    public double rotaryAngle() {
        return rotaryAngle;
    }

    /** Restores the 1080° rotary phase. */
    public void restoreRotary(double degrees) {
        rotaryAngle = SimMath.wrap(degrees, 1080.0);
    }

    public double omega() {
        return omega;
    }

    public double rpm() {
        return omegaToRpm(omega);
    }

    /** Mean RPM; zero when stopped. */
    public double meanRpm() {
        return isStopped() ? 0.0 : meanSpeed.rpm();
    }

    /** Sliding mean RPM; zero when stopped. */
    public double slidingRpm() {
        return isStopped() ? 0.0 : slidingSpeed.rpm();
    }

    public int direction() {
        return direction;
    }

    public double inertia() {
        return inertia;
    }

    public double baseInertia() {
        return baseInertia;
    }

    public double baseFriction() {
        return baseFriction;
    }

    public double baseViscousFriction() {
        return baseViscousFriction;
    }

    public double indicatedTorque() {
        return indicatedTorque;
    }

    public double netTorque() {
        return netTorque;
    }

    public double ripple() {
        return ripple;
    }

    // ---- Dual mass: the isolator between this engine and what it drives ----

    /**
     * Declares an isolator's mass and resonance speed; a non-finite or negative mass counts as zero.
     */
    public void setIsolatedMass(double kgM2, double resonanceRpm) {
        this.isolatedInertia = Double.isFinite(kgM2) ? Math.max(0.0, kgM2) : 0.0;
        // The resonance speed is stored as given.
        this.isolationResonanceRpm = resonanceRpm;
    }

    public double isolatedInertia() {
        return isolatedInertia;
    }

    public double isolationResonanceRpm() {
        return isolationResonanceRpm;
    }

    /** Starts tracking per-cycle swing for {@link #predictedRipple()}. */
    public void trackSwing() {
        if (swing == null) swing = new SwingTracker();
    }

    /**
     * The predicted ripple: tracked swing over the crank's kinetic term at the effective inertia.
     * Zero without a positive swing result, and zero while stopped.
     */
    public double predictedRipple() {
        // Zero without tracking, without a positive swing result, or while stopped.
        if (swing == null || swing.result() <= 0.0 || omega <= STALL_OMEGA) return 0.0;
        double seen = DualMass.effectiveInertia(inertia, isolatedInertia, omegaToRpm(omega),
                isolationResonanceRpm);
        // Swing is divided by Iω² at the inertia the isolator presents at this speed.
        return swing.result() / (turningInertia(seen) * omega * omega);
    }

    /** The last cycle's fuel rate, scaled down for display. */
    public double fuelRate() {
        return fuelRate / 1.27;
    }

    public boolean isStopped() {
        return omega <= STALL_OMEGA;
    }
}
