package com.ixtano.engine.sim;

import org.jetbrains.annotations.Nullable;

/**
 * A single cylinder. Each tick the rotor sweeps a slice of its cycle, the gas is compressed and
 * exchanged through the ports accordingly, and crossing the injection and spark timing (measured on
 * the camshaft cycle) injects fuel or ignites the charge. Work is the pressure above ambient times
 * the volume swept this tick.
 */
public final class CylinderModel implements Breather {

    /**
     * Ratio of specific heats for compression. Temperature scales with volume to the power GAMMA −
     * 1.
     */
    static final double GAMMA = 1.3;
    public static final double HEATING_EXPONENT = GAMMA - 1.0;
    static final double FUEL_EPSILON = 1e-6;

    /** Multiple of the usual shot an injector can deliver at most. */
    public static final double INJECTOR_CAPACITY = 2.0;

    /** Minimum fresh air to bother trying to ignite. */
    static final double MIN_FRESH_AIR = 0.05;

    public static final double PILOT_SHARE = 0.08;
    public static final double PILOT_BURN_SLOWDOWN = 1.15;
    static final double RICH_LIMIT = 1.8;

    public final CylinderSpec spec;

    private final CylinderSpec.Geometry geometry;
    private final CamProfile.Curve intakeCurve;
    private final CamProfile.Curve exhaustCurve;

    /** Cycle degrees per eccentric degree on a rotary chamber. */
    public static final double ROTARY_SCALE = 2.0 / 3.0;
    /**
     * Each chamber is offset by 360 × 2/3 = 240 cycle degrees, so chamber 2 starts at 480.
     */
    public static final double ROTARY_CHAMBER_SPACING = 360.0;
    /**
     * Eccentric degrees per rotor turn: 1080 × ROTARY_SCALE = 720 cycle degrees.
     */
    public static final double ROTARY_CYCLE = 1080.0;

    /** Crank angle at which this cylinder's piston is at TDC. Staggers the cylinders. */
    private final double tdcCrankAngle;
    private final CamProfile profile;
    @Nullable
    private final Camshaft camshaft;
    /** Where this lobe faces at build: the reference [lobeAngle] is shifted from. */
    private final double dialAngle;
    /**
     * Always dialAngle plus the shift for the current direction. Only shareLobe and setDirection
     * move it.
     */
    private double lobeAngle;
    /** Lobe shift used when turning forward, and when turning in reverse. */
    private double forwardShift;
    private double reverseShift;
    /** Direction the cylinder last turned. */
    private int turning = 1;
    private final CycleDrive drive;

    public double rack = 1;
    public double metering = 1;
    public IgnitionSource ignition = IgnitionSource.NONE;
    public InjectorAssist assist = InjectorAssist.NONE;
    public IgnitionCoil coil = IgnitionCoil.NONE;
    /** Bearing wear; [Wear.NONE] when unworn. */
    public Wear.State wear = Wear.NONE;
    public double intakeFactor = 1;
    /** Trim on the fuel poured. */
    public double fuelTrim = 1;
    /** When above 0, the fuel is matched to the fresh air at this ratio. */
    public double airMatch = 0;
    public double governor = 1;
    /** Compression brake opening. */
    public double brake;
    public double choke;
    public double exhaustFactor = 1;
    /** Tract losses at low speed, one each way -- zero on a straight pipe. */
    public double intakeLowSpeedLoss = 0;
    public double exhaustLowSpeedLoss = 0;
    public double intakePressure = 1;
    public double intakeTemperature = 1;
    public double airChill = 1;
    public double coldness = 0;
    public double exhaustPressure = 1;
    public double ringSeal = 1;
    public double lightingHeat = 1;
    public double rotorEarlyLoss = 0;
    public double rotorBoostGain = 0;
    public double exhaustEnergy = 1;
    public double crankDrag = 0;
    public double throwFriction = 0;
    public FuelSupply fuelSupply = FuelSupply.NONE;
    public FuelSupply pilotSupply = FuelSupply.NONE;

    /** The gas inside. */
    final Charge charge = new Charge();
    private final Ports ports = new Ports();
    final CycleStats current = new CycleStats();
    private final CycleStats last = new CycleStats();

    private final Soiling soiling = new Soiling();
    private final Combustion combustion;

    /** Cycle travel swept since the last completed cycle, in degrees. */
    private double travelSinceCycle;
    /**
     * Misfire accumulator for missesSpark. Carries the fractional remainder between shots.
     */
    private double missed;
    double hotness;
    /**
     * Heat gathered during the tick in progress. endTick moves it to burnHeatLastTick.
     */
    private double burnHeat;
    private double burnHeatLastTick;
    private double stepFuel;

    public CylinderModel(CylinderSpec spec, CamProfile profile, double tdcCrankAngle,
                         @Nullable Camshaft camshaft, double lobeAngle) {
        this(spec, profile, tdcCrankAngle, camshaft, lobeAngle, CycleDrive.PISTON);
    }

    /** A chamber of a rotary engine: ported and without a camshaft. */
    public static CylinderModel rotary(CylinderSpec spec, CamProfile profile, double eccentricTdc, int chamber) {
        // No camshaft and lobe angle 0. The drive supplies all of the timing.
        return new CylinderModel(spec, profile, eccentricTdc, null, 0,
                new CycleDrive.RotaryDrive(chamber * ROTARY_CHAMBER_SPACING * ROTARY_SCALE));
    }

    private CylinderModel(CylinderSpec spec, CamProfile profile, double tdcCrankAngle,
                          @Nullable Camshaft camshaft, double lobeAngle, CycleDrive drive) {
        this.spec = spec;
        this.geometry = spec.geometry();
        this.profile = profile;
        this.intakeCurve = profile.intakeCurve();
        this.exhaustCurve = profile.exhaustCurve();
        this.tdcCrankAngle = tdcCrankAngle;
        this.camshaft = camshaft;
        this.dialAngle = lobeAngle;
        this.lobeAngle = lobeAngle;
        this.drive = drive;
        // Combustion must exist before resetGas, which resets it.
        this.combustion = new Combustion(new CylinderInputs(this), charge, current, soiling);
        resetGas();
    }

    /** This cylinder's cycle angle when the crank turns to [crankAngle]. */
    public double pistonAngle(double crankAngle, int direction) {
        // A piston drive ignores the rotary reading, so the crank angle is passed for both.
        return pistonAngle(crankAngle, crankAngle, direction);
    }

    /** This cylinder's cycle angle, [rotaryMovingAngle] being the eccentric's reading on a rotary. */
    public double pistonAngle(double crankAngle, double rotaryMovingAngle, int direction) {
        return drive.cycleAngle(crankAngle, rotaryMovingAngle, direction, tdcCrankAngle);
    }

    /** Whether this chamber breathes through ports -- see [CycleDrive]. */
    public boolean ported() {
        return drive.ported();
    }

    /** Cycle degrees per rotor degree. */
    public double angleScale() {
        return drive.scale();
    }

    private boolean timed() {
        return drive.timed(camshaft);
    }

    /** This cylinder's own cycle length in rotor degrees -- what power is averaged over. */
    public double cycleDegrees() {
        return drive.cycleDegrees();
    }

    /** Whether this cylinder's timing is locked in phase. */
    public boolean isTimed() {
        return drive.phaseLocked(camshaft);
    }

    public double camCycleAngle() {
        return camshaft == null ? 0 : camCycleAngle(camshaft.angle(), lobeAngle);
    }

    /** Cycle angle of a lobe at [lobeAngle] when the camshaft is at [camAngle]. */
    public static double camCycleAngle(double camAngle, double lobeAngle) {
        // Two cycle degrees per cam degree. A cam standing at its lobe's angle reads 360 before
        // wrapping.
        return SimMath.wrap(2 * (camAngle - lobeAngle) + 360);
    }

    /** Offset between the lobe's firing angle and this cylinder's TDC, in -180..180 degrees. */
    public double timingError(int turning) {
        // Java's % keeps the dividend's sign, so the result first lands in (−360, 360). The two
        // checks then fold it into (−180, 180]. For example, lobe 170 and TDC 0 give 340, which
        // becomes −20.
        double error = (2 * lobeAngle - turning * tdcCrankAngle) % 360;
        if (error > 180) {
            error -= 360;
        }
        if (error <= -180) {
            error += 360;
        }
        return error;
    }

    /** Rotor angle at which this lobe fires. */
    public double firingRotorAngle() {
        return SimMath.wrap(2 * lobeAngle);
    }

    @Nullable
    public Camshaft camshaft() {
        return camshaft;
    }

    public double lobeAngle() {
        return lobeAngle;
    }

    public double lobeShift() {
        return lobeAngle - dialAngle;
    }

    public void shareLobe(double leaderTdc) {
        // The cam turns at half the crank's rate, so a crank gap of X degrees needs X/2 of lobe
        // shift. For example, TDC 90 against a leader at 0 gives a forward shift of 45 and a
        // reverse shift of 270/2 = 135.
        forwardShift = SimMath.wrap(tdcCrankAngle - leaderTdc, 360) / 2;
        reverseShift = SimMath.wrap(leaderTdc - tdcCrankAngle, 360) / 2;
        lobeAngle = dialAngle + (turning > 0 ? forwardShift : reverseShift);
    }

    @Override
    public void setDirection(int direction) {
        // Repeated calls in the same direction leave lobeAngle untouched.
        if (direction == turning) {
            return;
        }
        turning = direction;
        lobeAngle = dialAngle + (turning > 0 ? forwardShift : reverseShift);
    }

    public double tdcCrankAngle() {
        return tdcCrankAngle;
    }

    /** Spreads a fractional misfire rate evenly: over time exactly [share] of shots misfire. */
    boolean missesSpark(double share) {
        // For example, a share of 0.3 misses on the 4th, 7th and 10th calls. A share of 1 or more
        // misses on every call.
        missed += share;
        if (missed < 1) {
            return false;
        }
        missed -= 1;
        return true;
    }

    /** A copy of this cylinder on another camshaft, keeping its timing and settings. */
    public CylinderModel copyOnto(@Nullable Camshaft camshaft) {
        // The constructor sets the lobe to the dial angle, so the shifted lobe and direction are
        // copied after it. Gas and cycle state start fresh; copyStateFrom carries them.
        var copy = new CylinderModel(spec, profile, tdcCrankAngle, camshaft, dialAngle, drive);
        copy.lobeAngle = lobeAngle;
        copy.forwardShift = forwardShift;
        copy.reverseShift = reverseShift;
        copy.turning = turning;
        copy.rack = rack;
        copy.metering = metering;
        copy.ignition = ignition;
        copy.assist = assist;
        copy.coil = coil;
        copy.wear = wear;
        copy.ringSeal = ringSeal;
        copy.lightingHeat = lightingHeat;
        copy.rotorEarlyLoss = rotorEarlyLoss;
        copy.rotorBoostGain = rotorBoostGain;
        copy.exhaustEnergy = exhaustEnergy;
        copy.crankDrag = crankDrag;
        copy.throwFriction = throwFriction;
        copy.intakeFactor = intakeFactor;
        copy.fuelTrim = fuelTrim;
        copy.fuelSupply = fuelSupply;
        copy.pilotSupply = pilotSupply;
        copy.airMatch = airMatch;
        copy.exhaustFactor = exhaustFactor;
        copy.intakeLowSpeedLoss = intakeLowSpeedLoss;
        copy.exhaustLowSpeedLoss = exhaustLowSpeedLoss;
        copy.intakePressure = intakePressure;
        copy.intakeTemperature = intakeTemperature;
        copy.airChill = airChill;
        copy.coldness = coldness;
        copy.hotness = hotness;
        copy.exhaustPressure = exhaustPressure;
        return copy;
    }

    @Override
    public void endTick() {
        ports.endTick();
        // Readers see the whole of the finished tick, not a partial sum.
        burnHeatLastTick = burnHeat;
        burnHeat = 0;
    }

    @Override
    public double intakePressure() {
        return intakePressure;
    }

    @Override
    public void setIntakePressure(double pressure) {
        this.intakePressure = pressure;
    }

    @Override
    public double intakeTemperature() {
        return intakeTemperature;
    }

    @Override
    public void setIntakeTemperature(double tdegk) {
        this.intakeTemperature = tdegk;
    }

    @Override
    public double exhaustPressure() {
        return exhaustPressure;
    }

    @Override
    public void setExhaustPressure(double pressure) {
        this.exhaustPressure = pressure;
    }

    void burned(double heat) {
        burnHeat += heat;
    }

    /** The heat combustion released in this cylinder last tick. */
    public double burnHeatLastTick() {
        return burnHeatLastTick;
    }

    /** The heat the exhaust port carried out last tick, scaled by the burning fuel. */
    @Override
    public double exhaustHeatLastTick() {
        var fuel = combustion.burningFuel();
        // With no burning fuel the fuel factor is 1.
        return ports.exhaustHeatLastTick() * exhaustEnergy * (fuel == null ? 1 : fuel.exhaustFactor());
    }

    @Override
    public double inertia() {
        // An unworn cylinder skips the wear multipliers entirely.
        return wear == Wear.NONE ? spec.inertia() : spec.inertia() * wear.mass();
    }

    @Override
    public double frictionStatic() {
        return (wear == Wear.NONE ? spec.frictionStatic() : spec.frictionStatic() * wear.drag()) + throwFriction;
    }

    @Override
    public double frictionViscous() {
        return wear == Wear.NONE ? spec.frictionViscous() : spec.frictionViscous() * wear.viscous() * wear.drag();
    }

    @Override
    public double frictionAt(double omega, double film) {
        double friction = crankDragAt(omega) + throwFriction * Lubrication.staticFactor(film);
        if (wear == Wear.NONE) {
            return spec.frictionAt(omega, film) + friction;
        }
        // Extra viscous drag from worn bearings.
        double rod = (wear.viscous() - 1) * spec.frictionViscous() * omega * Lubrication.viscousFactor(film);
        return (spec.frictionAt(omega, film) + rod) * wear.drag() + friction;
    }

    /** Speed at which the crank drag has faded out completely. */
    private static final double CRANK_DRAG_FADE_OMEGA = EngineSimulation.rpmToOmega(96);

    public double crankDragAt(double omega) {
        // Fades linearly: full drag at rest, half at 48 rpm, none from 96 rpm up.
        return crankDrag == 0 ? 0 : crankDrag * Math.max(0, 1 - omega / CRANK_DRAG_FADE_OMEGA);
    }

    @Override
    public double advance(double crankAngle, double rotaryAngle, int direction, double delta, double dtSeconds) {
        double before = current.fuelInjected;
        double work = drive.advance(this, crankAngle, rotaryAngle, direction, delta, dtSeconds);
        // If the cycle closes within this step, current is reset and the difference would go
        // negative. The floor clamps it to 0.
        stepFuel = Math.max(0, current.fuelInjected - before);
        return work;
    }

    @Override
    public double fuelUsedLastStep() {
        return stepFuel;
    }

    @Override
    public void setColdness(double coldness) {
        this.coldness = coldness;
    }

    /** Unburned fraction of the last cycle, or -1 if it injected no fuel. */
    @Override
    public double unburnedFraction() {
        // −1 keeps "no fuel" apart from a clean burn's 0.
        return last.fuelInjected <= 0 ? -1 : last.unburnedFraction();
    }

    /** True if the last cycle actually fired ([CycleResult#FIRED]). */
    @Override
    public boolean fired() {
        return last.result.fired();
    }

    /** Work per 720 degrees from the last finished cycle, scaled up when that cycle burned less
     *  than a full shot. */
    @Override
    public double availableWork() {
        double scale = 1;
        var fuel = Combustion.usable(fuelSupply.fuel());
        if (last.result.fired() && last.fuelBurned > 0 && fuel != null) {
            double airLimit = last.freshAirAtInjection / fuel.airPerMb();
            double fullShot = airMatch > 0
                    ? Math.min(airLimit * airMatch, InjectorAssist.limit(injectorLimit(fuel), last.assistedShots))
                    : usualShot(fuel) * metering * fuelTrim;
            // Never scales down. For example, 5 burned with a full shot of 10 and an air limit of
            // 8 gives 8/5 = 1.6.
            scale = Math.max(1, Math.min(fullShot, airLimit) / last.fuelBurned);
        }
        // Normalised to 720 degrees, so a 1080-degree rotary cycle counts 2/3 of its work.
        return last.work * scale * 720 / cycleDegrees();
    }

    /** Resets the gas to a charge with no fresh air at TDC. */
    public void resetGas() {
        resetGas(0);
    }

    public void resetGas(double crankAngle) {
        // The charge is sized to the volume at this angle. With fresh at 0, it is all residual
        // gas.
        charge.moles = spec.volumeAt(crankAngle);
        charge.temperature = 1.0;
        charge.fresh = 0.0;
        ports.reset();
        combustion.reset();
    }

    /** Copies the gas and cycle state from [other]. */
    public void copyStateFrom(CylinderModel other) {
        charge.copyFrom(other.charge);
        ports.copyFrom(other.ports);
        combustion.copyFrom(other.combustion);
        soiling.copyFrom(other.soiling);
        // Copied so the copy closes its cycle at the same point as the source.
        travelSinceCycle = other.travelSinceCycle;
        current.copyFrom(other.current);
        last.copyFrom(other.last);
    }

    /** Stats from the most recently completed cycle. */
    public CycleStats lastCycle() {
        return last;
    }

    /** Takes the soot this cylinder has deposited. */
    public double takeSoot() {
        return soiling.takeSoot();
    }

    /** Fouling built up in this cylinder. */
    public double fouling() {
        return soiling.fouling();
    }

    /** Stats for the cycle in progress (live, for dashboards). */
    public CycleStats currentCycle() {
        return current;
    }

    /**
     * Advances one tick. [pistonFrom] is the starting cycle angle and [delta] how far it sweeps
     * this tick; [camFrom] and [camDelta] are the same on the timing cycle.
     *
     * @return the work done this tick.
     */
    double step(double pistonFrom, double delta, double camFrom, double camDelta, double dt) {
        var charge = this.charge;
        double v0 = geometry.volume(pistonFrom);
        double v1 = geometry.volume(pistonFrom + delta);
        // Read before the temperature changes, so this is the pressure at the start of the tick.
        double p0 = charge.pressure(v0);

        // Temperature follows the volume change before the end pressure is read.
        charge.temperature *= geometry.heat(pistonFrom) / geometry.heat(pistonFrom + delta);

        // Trapezoidal work against ambient pressure across the tick.
        double p1 = charge.pressure(v1);
        // For example, p0 1.4 and p1 1.2 average to 1.3, leaving 0.3 above ambient times the swept
        // volume.
        double work = (0.5 * (p0 + p1) - 1.0) * (v1 - v0);

        if (timed()) {
            // Port lift is sampled at the midpoint of this tick's timing sweep.
            double mid = SimMath.wrap(camFrom + camDelta / 2);
            // Skipped outright on a straight pipe -- both losses are then 0.
            double slow = intakeLowSpeedLoss == 0 && exhaustLowSpeedLoss == 0 ? 0
                    : PipeBore.lowSpeedShare(delta / angleScale() / dt / 6);
            double push = intakeLowSpeedLoss == 0 ? intakePressure
                    : intakePressure * (1 - intakeLowSpeedLoss * slow);
            ports.exchangeIntake(charge, v1, spec.intakeFlow() * intakeCurve.at(mid) * intakeFactor * governedAir(),
                    dt, push, intakeTemperature, combustion.evaporativeCooling());
            // The compression brake holds the exhaust valve open a little further.
            double exhaustLift = exhaustCurve.at(mid);
            if (brake != 0) {
                exhaustLift += CompressionBrake.lift(mid, brake);
            }
            double behind = exhaustPressure;
            if (choke != 0) {
                behind += ExhaustBrake.backPressure(choke);
            }
            if (exhaustLowSpeedLoss != 0) {
                // A slow exhaust tract adds back pressure, while a slow intake lowers the push.
                behind += exhaustLowSpeedLoss * slow;
            }
            ports.exchangeExhaust(charge, v1, spec.exhaustFlow() * exhaustLift * exhaustFactor, dt, behind,
                    current, last);
        }

        // Injection is checked before spark, so a spark at the same angle goes off into the freshly
        // poured charge within the same tick.
        if (timed() && SimMath.crosses(camFrom, camDelta, profile.injection())) {
            combustion.inject();
        }
        if (timed() && SimMath.crosses(camFrom, camDelta, profile.spark())) {
            combustion.spark();
        }
        if (combustion.hasFuel()) {
            combustion.combust(dt);
        }
        if (combustion.hasFuel() && !combustion.burning()) {
            // Track the hottest the fuelled charge gets before it burns.
            current.compressionTemp = Math.max(current.compressionTemp, charge.temperature);
        }
        current.peakPressure = Math.max(current.peakPressure, charge.pressure(v1));
        current.work += work;

        travelSinceCycle += delta;
        // A timed cylinder closes its cycle on the timing cycle's zero crossing; otherwise it closes
        // after 720 degrees of travel.
        boolean camWrapped = timed() && SimMath.crosses(camFrom, camDelta, 0);
        // Rotary chambers count as timed, so they too close on the timing zero crossing.
        if (camWrapped || travelSinceCycle >= 720) {
            finishCycle();
        }
        return work;
    }

    /** Air opening from the governor when an ignition source is installed. */
    private double governedAir() {
        return ignition.installed() ? Governor.opening(governor) : 1;
    }

    /** Fuel trim from the governor: through the throttle with an ignition source, directly without. */
    double governedFuel() {
        return ignition.installed() ? Throttle.fuelTrim(Governor.opening(governor)) : governor;
    }

    /** The fuel this cylinder draws in a normal shot, millibuckets. */
    public double usualShot(FuelSpec fuel) {
        return spec.maxFuelPerShot() * fuel.injectorFlow();
    }

    /** The most a cycle's injector can deliver. */
    public double injectorLimit(FuelSpec fuel) {
        // For example, a maximum shot of 5 at flow 1 gives a usual shot of 5, and a limit of 10 at
        // spec flow 1.
        return usualShot(fuel) * INJECTOR_CAPACITY * spec.injectorFlow();
    }

    private void finishCycle() {
        if (current.fuelInjected <= 0) {
            // No fuel: blamed on air when the MAF cut the shot and fresh air was short.
            current.result = current.mafCut > 0 && current.freshAirAtInjection < MIN_FRESH_AIR
                    ? CycleResult.NO_AIR : CycleResult.NO_FUEL;
        } else if (current.fuelBurned > 0) {
            current.result = CycleResult.FIRED;
        } else if (current.freshAirAtInjection < MIN_FRESH_AIR) {
            current.result = CycleResult.NO_AIR;
        } else if (current.deadSparks > 0 && current.sparks == 0) {
            current.result = CycleResult.NO_SPARK;
        } else if (current.flameOut < 0) {
            current.result = CycleResult.TOO_LEAN;
        } else if (current.flameOut == 2) {
            current.result = CycleResult.FOULED;
        } else if (current.flameOut > 0) {
            current.result = CycleResult.TOO_RICH;
        } else {
            current.result = CycleResult.NO_IGNITION;
        }
        // Soiling reads the finished stats, so this must run before current is copied and reset.
        soiling.endCycle(current, ignition.installed(), combustion.burningFuel());
        last.copyFrom(current);
        current.reset();
        combustion.endCycle();
        travelSinceCycle = 0;
    }

}
