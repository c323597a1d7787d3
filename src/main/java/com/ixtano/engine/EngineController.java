/*
 * Builds and steps the simulation of one assembled engine from its layout, then drives it once per
 * game tick. The constructor turns each layout cylinder into a cylinder model, unless a fault
 * disables it. It then adds up crank inertia and friction, wires turbos, superchargers,
 * intercoolers, nitrous and attached torque sources onto their port networks, and restores any
 * motion carried over from the engine it replaces. Each tick reads world inputs, resolves starters
 * and an outside drive floor, advances the simulation, lubrication and wear, and publishes shaft
 * output and readouts through the helper objects that share this controller.
 */
package com.ixtano.engine;

import com.ixtano.config.CEConfig;
import com.ixtano.content.airflow.PortKind;
import com.ixtano.content.alternator.AlternatorBlockEntity;
import com.ixtano.content.camshaft.CamshaftBlockEntity;
import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.content.starter.StarterBlockEntity;
import com.ixtano.content.supercharger.SuperchargerBlock;
import com.ixtano.content.turbo.TurbochargerBlock;
import com.ixtano.content.vaporiser.NitrousVaporiserBlockEntity;
import com.ixtano.engine.sim.BatteryChemistry;
import com.ixtano.engine.sim.Breather;
import com.ixtano.engine.sim.CamProfiles;
import com.ixtano.engine.sim.Camshaft;
import com.ixtano.engine.sim.CoolantSupply;
import com.ixtano.engine.sim.CylinderModel;
import com.ixtano.engine.sim.CylinderSpec;
import com.ixtano.engine.sim.EngineSimulation;
import com.ixtano.engine.sim.FuelSupply;
import com.ixtano.engine.sim.IgnitionCoil;
import com.ixtano.engine.sim.IgnitionSource;
import com.ixtano.engine.sim.InjectorAssist;
import com.ixtano.engine.sim.Intercooler;
import com.ixtano.engine.sim.Nitrous;
import com.ixtano.engine.sim.OilSupply;
import com.ixtano.engine.sim.OutputGearing;
import com.ixtano.engine.sim.PlateFigures;
import com.ixtano.engine.sim.Radiator;
import com.ixtano.engine.sim.Supercharger;
import com.ixtano.engine.sim.TorqueSource;
import com.ixtano.engine.sim.Torsion;
import com.ixtano.engine.sim.Turbocharger;
import com.ixtano.engine.sim.WearGain;
import com.ixtano.engine.sim.WearTotal;
import com.ixtano.engine.topology.CylinderFault;
import com.ixtano.engine.topology.EngineLayout;
import com.ixtano.engine.topology.EngineTopology;
import com.ixtano.engine.topology.PrecisionParts;
import com.ixtano.registry.CEDataMaps;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.infrastructure.config.AllConfigs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Stepped simulation of one engine.
 */
public final class EngineController {
    /**
     * Motion carried from one engine into its rebuilt successor: timing,
     * speed, lubrication and warm-up.
     */
    public record Motion(double angle, double omega, int direction, double film, double dilution,
            double condition, double temperature, @Nullable EngineController source) {}

    /**
     * Field initialisers run before the constructor body, so these helpers receive this controller
     * while primary, layout and sim are still unset.
     */
    final EngineAmbient ambient = new EngineAmbient(this);
    final EngineInputs inputs = new EngineInputs(this);
    final EngineRating ratings = new EngineRating(this);
    final EngineExhaust exhaust = new EngineExhaust(this);
    final EngineReadouts readouts = new EngineReadouts(this);
    final ManifoldReadings manifolds = new ManifoldReadings(this);
    final EngineMilestoneReporter reporter = new EngineMilestoneReporter(this);
    /**
     * Built in the constructor body rather than here, so it is created after layout is assigned.
     */
    final EngineBrakes brakes;
    final CrankshaftBlockEntity primary;
    final EngineLayout layout;
    final EngineSimulation sim;
    /**
     * One entry per layout cylinder, in the same order, with null standing for a disabled
     * cylinder; the turbo wiring and carryCylinders rely on this index match with
     * layout.cylinders().
     */
    final List<@Nullable CylinderModel> models;
    /**
     * One camshaft per layout cam line, indexed the same way; cylinders pick theirs by camLine().
     */
    final List<Camshaft> camshafts;
    /**
     * One value per camshaft, starting at 1.0.
     */
    final double[] racks;
    /**
     * One value per layout port, starting at 1.0.
     */
    final double[] portOpening;
    final List<Turbocharger> turbos = new ArrayList<>();
    final List<Supercharger> blowers = new ArrayList<>();
    private final OilSupply oilSupply;
    /**
     * Count of oil-consuming parts passed to each lubrication update: every segment, plus one per
     * working cylinder, plus the fractional drag of each disabled one.
     */
    private final double oilParts;
    private final WearKeeper wear;
    /**
     * Wear mode as it stood when this controller was built; tick() rebuilds the engine once the
     * setting no longer matches.
     */
    private final boolean builtWithWear = com.ixtano.engine.sim.Tuning.wearMode;
    /**
     * Extra fault bits per cylinder position from wear; empty when wear mode was off at build
     * time, in which case faultsOf returns the layout's own faults.
     */
    private final Map<BlockPos, Integer> wearFaults;
    final WearTotal.Held wearTotal = new WearTotal.Held();
    private final WearGain wearGain = new WearGain();
    final long wearFailures;
    /**
     * Summed by the oil supply's draw callback during one lubrication update, and reset to zero
     * just before it.
     */
    private double oilDrawn;
    /**
     * Smoothed oil draw, the per-tick draw divided by TICK and scaled by 60, followed with a 0.05
     * blend each tick.
     */
    double oilRate;
    final double flexLoss;
    final int longestLine;
    int ticks;
    /**
     * Speed kept for motion() while the layout is incomplete, because the simulation's own speed
     * is held at zero then.
     */
    private double heldOmega;
    /**
     * True for a controller built with no carried motion on an incomplete layout; such a
     * controller passes no motion on.
     */
    private final boolean standIn;
    final ShaftPublisher shaft;
    /**
     * Load followed with a 0.1 blend each tick; wearTick compares it with rated torque.
     */
    double smoothedLoad;
    boolean cranking;
    /** Ticks of cold-start assist left; the assist fades out over the last ones. */
    int coldAssistTicks;
    /** The starter chosen to crank this tick, if any. */
    @Nullable
    BlockPos activeStarter;
    private final EngineStarters starters;
    private final BatteryIgnition ignitionSupply;
    /**
     * True when at least one cylinder has a spark plug and is not disabled; electric starting
     * requires it.
     */
    private final boolean sparkEngine;
    final GalleryFuelSupply fuels;

    public List<TorqueSource> sources() { return sim.sources(); }

    /**
     * Order matters here: models must exist before the turbo, blower and breather wiring scans
     * them, and sim.restore must come before resetGas so each cylinder's gas state matches the
     * restored crank angle.
     */
    public EngineController(CrankshaftBlockEntity primary, EngineLayout layout, @Nullable Motion motion) {
        this.primary = primary;
        this.layout = layout;
        this.brakes = new EngineBrakes(this);
        // Only a fresh build on an incomplete layout counts; a rebuild that carries motion never
        // does.
        this.standIn = motion == null && layout.incomplete();
        this.starters = new EngineStarters(layout);

        Level level = primary.getLevel();
        camshafts = new ArrayList<>();
        for (int i = 0; i < layout.camLines().size(); i++) {
            camshafts.add(new Camshaft());
        }
        racks = new double[camshafts.size()];
        // Every rack starts at full.
        Arrays.fill(racks, 1.0);
        portOpening = new double[layout.ports().size()];
        // Every port starts fully open.
        Arrays.fill(portOpening, 1.0);
        GalleryFuelSupply fuelGallery = new GalleryFuelSupply(level, layout.heads());
        fuels = fuelGallery;
        // Oil comes from the sumps first and then from the heads' gallery; every millilitre drawn
        // is added to oilDrawn through the callback.
        oilSupply = new PanFirstOilSupply(new SumpOilSupply(level, layout.sumps()),
                new GalleryOilSupply(level, layout.heads()), mb -> oilDrawn += mb);
        // Wear faults and failure counts are read from the world only in wear mode, so with wear
        // off no cylinder gains faults from wear.
        wearFaults = com.ixtano.engine.sim.Tuning.wearMode ? WearKeeper.wearFaults(level, layout) : Map.of();
        wearFailures = WearKeeper.failureCounts(wearFaults,
                com.ixtano.engine.sim.Tuning.wearMode ? WearKeeper.failedTurbos(level, layout) : 0);
        BatteryIgnition plugs = new BatteryIgnition(level, layout.batteries());
        this.ignitionSupply = plugs;
        // faultsOf combines the layout faults with wear faults, so a plug on a cylinder that wear
        // has disabled does not make this a spark engine.
        this.sparkEngine = layout.cylinders().stream()
            .anyMatch(c -> c.sparkPlug() && !CylinderFault.disables(faultsOf(c)));
        // With no sump there is no coolant supply at all.
        CoolantSupply coolant = layout.sumps().isEmpty() ? CoolantSupply.NONE : new SumpCoolantSupply(level, layout.sumps());
        FuelSupply pilots = new SumpPilotSupply(level, layout.sumps());

        models = new ArrayList<>();
        List<CylinderModel> working = new ArrayList<>();
        double idleInertia = 0;
        double idleStatic = 0;
        double idleViscous = 0;
        // Each segment counts as one oil part before cylinders are added.
        double parts = layout.segments().size();
        for (EngineLayout.Cylinder cylinder : layout.cylinders()) {
            if (CylinderFault.disables(faultsOf(cylinder))) {
                // A disabled cylinder fires nothing but still adds its drag
                // and inertia to the crank.
                models.add(null);
                // The drag fraction scales the inertia and friction of a crude cylinder spec, so a
                // seized cylinder still loads the crank; its static friction is further scaled by
                // the fault's grip.
                double drag = CylinderFault.dragOnCrank(faultsOf(cylinder));
                idleInertia += drag * CylinderSpec.CRUDE.inertia();
                idleStatic += drag * CylinderSpec.CRUDE.frictionStatic() * CylinderFault.gripOnCrank(faultsOf(cylinder));
                idleViscous += drag * CylinderSpec.CRUDE.frictionViscous();
                // Drag is added fractionally, so a disabled cylinder with drag 0.5 counts as half
                // a part for oil.
                parts += drag;
                continue;
            }
            // A working cylinder counts as one whole oil part.
            parts++;
            // A cylinder on no cam line (camLine below zero) gets no camshaft.
            Camshaft camshaft = cylinder.camLine() >= 0 ? camshafts.get(cylinder.camLine()) : null;
            // Rotary chambers take rotary stats and cam profile keyed by chamber; piston cylinders
            // take part stats picked by precision and effects, with their camshaft and lobe angle.
            CylinderModel model = cylinder.rotary()
                ? CylinderModel.rotary(CEDataMaps.rotaryStats().apply(PrecisionParts.rotarySpec(cylinder.precision())),
                    CamProfiles.rotary(), cylinder.tdcAngle(), cylinder.chamber())
                : new CylinderModel(CEDataMaps.partStats(PrecisionParts.has(cylinder.precision(), 1))
                    .apply(PrecisionParts.spec(cylinder.precision(), cylinder.effects())),
                    CamProfiles.basic(), cylinder.tdcAngle(), camshaft, cylinder.lobeAngle());
            // A cylinder with the no-injector fault gets no fuel but still takes pilot fuel from
            // the sumps below.
            model.fuelSupply = CylinderFault.NO_INJECTOR.in(cylinder.faults()) ? FuelSupply.NONE : fuelGallery;
            model.ignition = cylinder.sparkPlug() ? plugs : IgnitionSource.NONE;
            // Injector assist needs both the assist part and a working injector.
            model.assist = cylinder.injectorAssist() && !CylinderFault.NO_INJECTOR.in(cylinder.faults())
                ? plugs.assist() : InjectorAssist.NONE;
            // A coil only takes effect with a spark plug on the same cylinder.
            model.coil = cylinder.ignitionCoil() && cylinder.sparkPlug() ? plugs.coil() : IgnitionCoil.NONE;
            model.pilotSupply = pilots;
            model.ringSeal = PrecisionParts.ringSeal(cylinder.precision());
            // Rotaries use a fixed lighting heat of 1.0 and add no crank drag; piston cylinders
            // take both from their precision parts.
            model.lightingHeat = cylinder.rotary() ? 1.0 : PrecisionParts.lightingHeat(cylinder.precision());
            model.crankDrag = cylinder.rotary() ? 0 : PrecisionParts.crankDrag(cylinder.precision());
            // Friction of the crank throw this cylinder rides on.
            model.throwFriction = CrankLines.friction(layout, cylinder.throwPos());
            if (cylinder.rotary()) {
                PrecisionParts.fitRotor(model, cylinder.precision());
            }
            // A submerged cylinder breathes through neither port.
            boolean submerged = CylinderFault.SUBMERGED.in(cylinder.faults());
            // The flow factor is the port's breathing value, or 0 when the cylinder has no port on
            // that side.
            model.intakeFactor = submerged ? 0 : flow(cylinder.intake());
            model.exhaustFactor = submerged ? 0 : flow(cylinder.exhaust());
            // Pipe losses at low engine speed depend on the port's bore.
            model.intakeLowSpeedLoss = submerged ? 0 : lowSpeedLoss(cylinder.intake());
            model.exhaustLowSpeedLoss = submerged ? 0 : lowSpeedLoss(cylinder.exhaust());
            // Cylinders sharing a cam lobe follow the leader's TDC.
            if (!Double.isNaN(cylinder.lobeLeaderTdc())) {
                model.shareLobe(cylinder.lobeLeaderTdc());
            }
            models.add(model);
            working.add(model);
        }
        // Example: 6 segments, 3 working cylinders and one disabled cylinder with drag 0.5 give 6
        // + 3 + 0.5 = 9.5.
        oilParts = parts;
        wear = new WearKeeper(layout, models);
        // In wear mode the keeper reads worn state from the world; otherwise it only applies
        // fitted parts.
        if (com.ixtano.engine.sim.Tuning.wearMode) {
            wear.refresh(level);
        } else {
            wear.applyFitted(level);
        }

        // Torsional flex loss from the throws on each crank line.
        int[] lineThrows = CrankLines.throwsPerLine(layout);
        flexLoss = Torsion.loss(lineThrows, CrankLines.weights(layout));
        // An engine with no crank lines gets a longest line of 0.
        longestLine = Arrays.stream(lineThrows).max().orElse(0);
        // Inertia adds disabled cylinders' drag inertia, the flywheel, then each throw weighted by
        // its type and a fixed amount per journal.
        double inertia = idleInertia + layout.flywheelInertia();
        for (EngineLayout.Segment segment : layout.segments()) {
            inertia += segment.isThrow()
                ? CEConfig.THROW_INERTIA.get() * segment.type().inertia
                : CEConfig.JOURNAL_INERTIA.get();
        }
        // Every segment adds one bearing friction on top of the disabled cylinders' static
        // friction; their viscous drag goes to the simulation separately.
        double friction = idleStatic + layout.segments().size() * CEConfig.BEARING_FRICTION.get();
        // Only working models enter the simulation, so disabled cylinders never fire.
        sim = new EngineSimulation(working, inertia, friction, idleViscous);
        shaft = new ShaftPublisher(primary, sim);
        // Mass isolated by a dual-mass flywheel, with its resonance.
        sim.setIsolatedMass(layout.isolatedInertia(),
            CEConfig.DUAL_MASS_RESONANCE.get() * layout.isolatedResonanceFactor());

        // Torque sources attached to the engine, and the port networks the
        // breathing ones sit on.
        List<EngineProviders.Provided> provided = EngineProviders.sourcesFor(level, layout);
        int[] providedIntake = new int[provided.size()];
        int[] providedExhaust = new int[provided.size()];
        for (int i = 0; i < provided.size(); i++) {
            boolean breathes = provided.get(i).source() instanceof Breather;
            // Network index of each breathing source's ports, or -1 for sources that do not
            // breathe, which keeps them out of every port match below.
            providedIntake[i] = breathes ? layout.networkAt(provided.get(i).intakeAt(), PortKind.INTAKE) : -1;
            providedExhaust[i] = breathes ? layout.networkAt(provided.get(i).exhaustAt(), PortKind.EXHAUST) : -1;
        }

        // Each turbo gathers its turbine breathers from its exhaust network and its compressor
        // breathers from its intake network, skipping a side whose index is below zero.
        for (EngineLayout.Turbo turbo : layout.turbos()) {
            List<Breather> turbine = new ArrayList<>();
            List<Breather> compressor = new ArrayList<>();
            // Cylinders on the turbo's exhaust drive the turbine; those on its
            // intake feed the compressor.
            for (int i = 0; i < models.size(); i++) {
                CylinderModel model = models.get(i);
                EngineLayout.Cylinder cylinder = layout.cylinders().get(i);
                if (model == null) {
                    // A disabled cylinder moves no air.
                    continue;
                }
                if (turbo.exhaust() >= 0 && cylinder.exhaust() == turbo.exhaust()) {
                    turbine.add(model);
                }
                if (turbo.intake() >= 0 && cylinder.intake() == turbo.intake()) {
                    compressor.add(model);
                }
            }
            // Attached breathers on the same networks count too.
            for (int i = 0; i < provided.size(); i++) {
                if (turbo.exhaust() >= 0 && providedExhaust[i] == turbo.exhaust()) {
                    turbine.add((Breather) provided.get(i).source());
                }
                if (turbo.intake() >= 0 && providedIntake[i] == turbo.intake()) {
                    compressor.add((Breather) provided.get(i).source());
                }
            }
            // Parallel turbines split their shared exhaust; parallel
            // compressors split their intake.
            long sharing = turbo.exhaustParallel()
                ? layout.turbos().stream().filter(other -> other.exhaust() == turbo.exhaust() && other.exhaustParallel()).count() : 1L;
            Turbocharger unit = new Turbocharger(turbine, compressor, 1.0 / Math.max(1L, sharing));
            // Variable geometry comes from the block at the turbo's position.
            unit.variableGeometry = level.getBlockState(turbo.pos()).getBlock() instanceof TurbochargerBlock block && block.variableGeometry();
            unit.antiLagFuel = fuelGallery;
            unit.parallelTurbine = turbo.exhaustParallel();
            unit.parallelCompressor = turbo.intakeParallel();
            // Example: two parallel turbos and one parallel supercharger on the same intake give
            // each a flow of 1/3.
            if (turbo.intakeParallel()) {
                unit.flow = 1.0 / Math.max(1L, banked(turbo.intake()));
            }
            turbos.add(unit);
            sim.addTurbo(unit);
        }
        for (EngineLayout.Inline placed : layout.superchargers()) {
            // Each supercharger, intercooler and nitrous unit acts on every breather found on its
            // intake network.
            Supercharger blower = new Supercharger(breathingOn(placed.intake(), provided, providedIntake));
            blower.parallel = placed.parallel();
            blower.variableDrive = level.getBlockState(placed.pos()).getBlock() instanceof SuperchargerBlock block && block.variableDrive();
            blowers.add(blower);
            sim.addSupercharger(blower);
        }
        for (EngineLayout.Inline placed : layout.intercoolers()) {
            sim.addIntercooler(new Intercooler(breathingOn(placed.intake(), provided, providedIntake)));
        }
        for (EngineLayout.Inline placed : layout.vaporisers()) {
            // A vaporiser with no block entity present adds no nitrous.
            if (level.getBlockEntity(placed.pos()) instanceof NitrousVaporiserBlockEntity vaporiser) {
                sim.addNitrous(new Nitrous(breathingOn(placed.intake(), provided, providedIntake), vaporiser.feed()));
            }
        }
        // Breathing sources sitting on a port network are added as attached sources, on top of
        // their place in turbo and blower lists; all other sources are added directly.
        for (int i = 0; i < provided.size(); i++) {
            TorqueSource source = provided.get(i).source();
            if (source instanceof Breather breather && (providedIntake[i] >= 0 || providedExhaust[i] >= 0)) {
                sim.addAttachedSource(breather);
            } else {
                sim.addSource(source);
            }
        }
        // With no carried motion the engine starts with no oil film or dilution, full oil
        // condition and temperature 0.
        sim.lubrication().setFilm(motion == null ? 0 : motion.film());
        sim.lubrication().setDilution(motion == null ? 0 : motion.dilution());
        sim.lubrication().setCondition(motion == null ? 1 : motion.condition());
        sim.thermal().setTemperature(motion == null ? 0 : motion.temperature());
        sim.setCoolant(coolant);
        sim.setRadiators(layout.radiators().isEmpty() ? Radiator.NONE : new RadiatorBank(level, layout.radiators()));
        sim.setThermalLive(true);
        // Air density and temperature are set once now; tick refreshes them on AIR_INTERVAL.
        sim.setAmbientDensity(ambient.airDensity());
        sim.setAirTemperature(ambient.readBiomeAir());
        if (motion != null) {
            sim.restore(motion.angle(), motion.omega(), motion.direction());
            heldOmega = motion.omega();
            if (motion.source() != null) {
                // Rotor angle is taken from the previous simulation only when a source controller
                // is given.
                sim.restoreRotary(motion.source().sim.rotaryAngle());
            }
        }
        for (CylinderModel model : working) {
            // Gas state is reset from each cylinder's piston angle at the restored crank position.
            model.resetGas(model.pistonAngle(sim.angle(), sim.rotaryAngle(), sim.direction()));
        }

        if (motion != null && motion.source() != null) {
            // Turbo and cylinder state carry over where the part keeps its place.
            carryCylinders(motion.source());
            reporter.carryFrom(motion.source().reporter);
            sim.carryMeanSpeed(motion.source().sim);
            // The measured rating carries over as well.
            ratings.torqueCurve = motion.source().ratings.torqueCurve;
            ratings.rippleCurve = motion.source().ratings.rippleCurve;
            ratings.rated = motion.source().ratings.rated;
        }
        // The simulation carries through when motion arrives without a source, or when the source
        // was itself incomplete or carrying.
        if (motion != null && (motion.source() == null || motion.source().layout.incomplete()
                || motion.source().sim.isCarrying())) {
            sim.carryThrough();
        }
    }

    /**
     * Parallel turbos and superchargers sharing an intake port.
     */
    private long banked(int port) {
        return layout.turbos().stream().filter(other -> other.intake() == port && other.intakeParallel()).count()
            + layout.superchargers().stream().filter(other -> other.intake() == port && other.parallel()).count();
    }

    /**
     * Gathers breathers on an intake network: attached sources whose intake matches a non-negative
     * port, then working cylinders with that intake index.
     */
    private List<Breather> breathingOn(int port, List<EngineProviders.Provided> provided, int[] providedIntake) {
        List<Breather> found = new ArrayList<>();
        for (int i = 0; i < provided.size(); i++) {
            if (providedIntake[i] == port && port >= 0) {
                found.add((Breather) provided.get(i).source());
            }
        }
        for (int i = 0; i < models.size(); i++) {
            if (models.get(i) != null && layout.cylinders().get(i).intake() == port) {
                found.add(models.get(i));
            }
        }
        return found;
    }

    /**
     * Copies state by matching position, taking the first match: turbos by block position,
     * cylinders by position and chamber, since rotary chambers can share one position.
     */
    private void carryCylinders(EngineController old) {
        // Turbos keep their state where one stands at the same position.
        for (int i = 0; i < turbos.size(); i++) {
            for (int j = 0; j < old.turbos.size(); j++) {
                if (old.layout.turbos().get(j).pos().equals(layout.turbos().get(i).pos())) {
                    turbos.get(i).copyStateFrom(old.turbos.get(j));
                    break;
                }
            }
        }
        for (int i = 0; i < models.size(); i++) {
            CylinderModel model = models.get(i);
            if (model == null) {
                continue;
            }
            BlockPos pos = layout.cylinders().get(i).pos();
            int chamber = layout.cylinders().get(i).chamber();
            for (int j = 0; j < old.models.size(); j++) {
                CylinderModel previous = old.models.get(j);
                if (previous != null && old.layout.cylinders().get(j).pos().equals(pos)
                    && old.layout.cylinders().get(j).chamber() == chamber) {
                    model.copyStateFrom(previous);
                    break;
                }
            }
        }
    }

    /**
     * A port index below zero means no port and gives 0.
     */
    double flow(int port) {
        return port < 0 ? 0.0 : layout.ports().get(port).breathing();
    }

    /**
     * Same rule as flow: no port means no loss.
     */
    private double lowSpeedLoss(int port) {
        return port < 0 ? 0.0 : layout.ports().get(port).bore().lowSpeedLoss();
    }

    public EngineLayout layout() { return layout; }

    @Nullable
    public Motion motion() {
        if (standIn) {
            return null;
        }
        // While incomplete the simulation's speed is held at zero, so the speed remembered before
        // that is passed on instead.
        return new Motion(sim.angle(), layout.incomplete() ? heldOmega : sim.omega(),
            sim.direction(), sim.lubrication().film(), sim.lubrication().dilution(),
            sim.lubrication().condition(), sim.thermal().temperature(), this);
    }

    /**
     * Cached copy of Direction.values(), which returns a fresh array on each call.
     */
    static final net.minecraft.core.Direction[] SIDES = net.minecraft.core.Direction.values();

    /**
     * Runs one tick; the broken or incomplete path and a wear failure each return early and skip
     * the rest of the tick.
     */
    public void tick() {
        Level level = primary.getLevel();
        if (level == null) {
            return;
        }
        ticks++;
        // The controller is discarded by the rebuild and does nothing more this tick.
        if (builtWithWear != com.ixtano.engine.sim.Tuning.wearMode) {
            // Wear mode changed since this controller was built: rebuild the engine.
            EngineTopology.rebuild(level, primary.getBlockPos());
            return;
        }
        // Ambient air density is refreshed periodically where it can change.
        if (ticks % AIR_INTERVAL == 0 && com.ixtano.compat.sable.SableCompat.installed()) {
            sim.setAmbientDensity(ambient.airDensity());
            ambient.watchWorldWater(level);
        } else if (ticks % AIR_INTERVAL == 0
                && (ambient.intakeLoss > 0.0 || com.ixtano.compat.pollution.PollutionCompat.pollutedIntake())) {
            sim.setAmbientDensity(ambient.airDensity());
        }
        // Air temperature follows the biome.
        if (ticks % AIR_INTERVAL == 0) {
            ambient.followBiomeAir(level);
        }

        // Stress per torque unit divided by kinetic speed per RPM, used to turn network stress
        // into engine torque and back.
        double torqueUnit = CEConfig.STRESS_PER_TORQUE.get() / speedScale();
        // First incomplete tick stores the moving speed, later ones find omega already zero and
        // keep it; a broken engine stores zero.
        if (layout.incomplete() || layout.broken()) {
            // An incomplete or broken engine stops; an incomplete one
            // remembers its speed for the rebuild.
            if (layout.incomplete() && sim.omega() != 0.0) {
                heldOmega = sim.omega();
            } else if (layout.broken()) {
                // A broken engine carries no speed into its rebuild.
                heldOmega = 0.0;
            }
            // Stops the crank at its current angle and direction.
            sim.restore(sim.angle(), 0.0, sim.direction());
            activeStarter = null;
            cranking = false;
            // Every loaded starter is told to stop cranking and is marked not ready.
            for (BlockPos pos : layout.starters()) {
                if (LoadedBlocks.blockEntity(level, pos) instanceof StarterBlockEntity starter) {
                    starter.updateCranking(layout.primary(), 0.0, false);
                    starter.setElectricReady(false);
                }
            }
            shaft.publish(ticks);
            brakes.release(level);
            ratings.publishCapacity(torqueUnit);
            // Summary, glow and part detachment follow the SYNC_INTERVAL cadence.
            if (ticks % SYNC_INTERVAL == 0) {
                primary.updateSummary(readouts.summary(layout.incomplete() ? EngineState.INCOMPLETE : EngineState.BROKEN, torqueUnit));
                readouts.glow(level, false);
                readouts.detachParts(level);
            }
            return;
        }

        float crankSpeed = primary.getTheoreticalSpeed();
        measureCamshafts(level, crankSpeed);
        inputs.readThrottles(level);
        inputs.readTurbos(level);
        inputs.readSuperchargers(level);
        inputs.readGovernors(level);
        // Full rack reads on a cadence; rack signals in between.
        if (ticks % RACK_INTERVAL == 1) {
            inputs.readFuelRacks(level);
        } else {
            inputs.readRackSignals(level);
        }
        brakes.read(level);
        // Throttle movement on the first tick is ignored.
        shaft.throttle(inputs.takeThrottleMoved() && ticks > 1);

        // Rating refreshes on ticks 1, 21, 41 and so on; continueRating runs every tick.
        if (ticks % RATING_INTERVAL == 1) {
            ratings.updateRating();
        }
        ratings.continueRating();

        // Floor is a minimum crank speed; it is set only when the shaft turns from a source other
        // than this engine, or the brakes report being driven.
        double floor = 0;
        int floorDirection = sim.direction();
        brakes.checkDrive(crankSpeed);
        if (primary.hasSource() && crankSpeed != 0 && (drivenFromOutside() || brakes.driven())) {
            // Example: with speedScale() at 2, a crank speed of -64 is 32 RPM, turned into omega,
            // with floor direction -1.
            floor = EngineSimulation.rpmToOmega(Math.abs(crankSpeed) / speedScale());
            floorDirection = (int) Math.signum(crankSpeed);
        }
        // Reset each tick so only this tick's choice is left.
        activeStarter = null;
        ignitionSupply.setEngineCold(sim.thermal().felt());
        // Electric starting needs a spark engine with a battery bank that
        // isn't flat.
        boolean drawsBattery = com.ixtano.engine.sim.Tuning.crankingDraw && sparkEngine
            && ignitionSupply.hasBatteries();
        boolean electricStart = drawsBattery && !BatteryChemistry.isFlat(ignitionSupply.deliverableShare());
        starters.resolve(level);
        starters.setElectricReady(electricStart);
        starters.judgeFeeds(primary);
        // The chosen starter can replace the floor and its direction.
        activeStarter = starters.choose(floor, floorDirection);
        floor = starters.floor;
        floorDirection = starters.floorDirection;
        // Cold assist holds while the starters warm the engine, then fades out.
        boolean warming = starters.warming();
        // Example: warming holds the count at 160; after that it drops by one per tick, the assist
        // stays 1 until 60 ticks remain, then falls to 0.5 at 30 and 0 at 0.
        coldAssistTicks = warming ? COLD_ASSIST_HOLD : Math.max(0, coldAssistTicks - 1);
        sim.thermal().setCrankAssist(Math.min(1.0, coldAssistTicks / (double) COLD_ASSIST_FADE));
        double load = 0;
        // Load is network stress minus the brakes' and starters' own stress, per unit speed and
        // torque unit; it stays zero when the crank is stopped or overstressed, and never goes
        // negative.
        if (crankSpeed != 0 && !primary.isOverStressed()) {
            load = Math.max(0, primary.networkStress() - brakes.stress() - starters.ownStress(primary))
                / Math.abs(crankSpeed) / torqueUnit;
        }
        // Example: smoothed load 10 and new load 20 give 11.
        smoothedLoad += (load - smoothedLoad) * 0.1;
        double maxOmega = EngineSimulation.rpmToOmega(engineLimit());
        sim.tickCranked(load, maxOmega, floor, floorDirection);
        // Cleared so the callback sums only this tick's draw before it feeds oilRate.
        oilDrawn = 0;
        sim.lubrication().update(sim.revolutionsLastTick(), EngineSimulation.TICK, oilParts, oilSupply);
        oilRate += ((oilDrawn / EngineSimulation.TICK * 60.0) - oilRate) * 0.05;
        inputs.serviceOil(level);
        // A failed part ends the tick before sensors, starters and publishing run.
        if (wearTick(level)) {
            return;
        }
        // Cranking needs a floor while the engine is not sustaining itself, and either a chosen
        // starter or no brake drive.
        cranking = floor > 0 && !sim.isSustaining() && (activeStarter != null || !brakes.driven());
        if (drawsBattery && cranking && activeStarter != null) {
            ignitionSupply.drawCranking();
        }
        inputs.readSensors(level);
        manifolds.read(level);

        // Cranking load shared out over the starters' combined strength.
        double crankingStress = sim.crankingTorque() * CEConfig.STRESS_PER_TORQUE.get();
        double share = crankingStress / Math.max(1.0, starters.strength());
        starters.report(layout.primary(), share, drawsBattery, cranking, ignitionSupply);

        // Alternators are told whether batteries are still turning an engine that is not yet
        // running on its own or driven from outside.
        boolean batteryCranked = drawsBattery && !sim.isSustaining() && !drivenFromOutside()
            && starters.awaitingBatteries();
        for (BlockPos pos : layout.alternators()) {
            if (LoadedBlocks.blockEntity(level, pos)
                    instanceof AlternatorBlockEntity alternator) {
                alternator.setBatteryCranked(batteryCranked);
            }
        }

        // The publisher reports whether it sent an update this tick.
        boolean sent = shaft.publish(ticks);
        ratings.publishCapacity(torqueUnit, floor > 0 || brakes.somethingElseDrives(), starters.ownStress(primary));
        brakes.apply(level, torqueUnit);
        // Diagnostics sync on their cadence; otherwise the summary follows
        // eager shaft updates.
        if (ticks % SYNC_INTERVAL == 0) {
            readouts.syncDiagnostics(level, torqueUnit);
        } else if (sent && shaft.eager()) {
            primary.updateSummary(readouts.summary(readouts.state(), torqueUnit));
        }
    }

    static final int SYNC_INTERVAL = 10;

    private static final int AIR_INTERVAL = 20;

    private static final int COLD_ASSIST_HOLD = 160;

    private static final int COLD_ASSIST_FADE = 60;

    private static final int RACK_INTERVAL = 10;

    private static final int RATING_INTERVAL = 20;

    /**
     * Advances wear, returning true when a part failed.
     */
    private boolean wearTick(net.minecraft.world.level.Level level) {
        if (!com.ixtano.engine.sim.Tuning.wearMode) {
            return false;
        }
        // Wear steps every 20 ticks.
        boolean step = ticks % 20 == 0;
        double rated = ratings.ratedTorque();
        double pull = rated > 0 ? Math.min(1.0, Math.max(0.0, smoothedLoad / rated)) : 0.5;
        // Read before the step so the gain across it can be measured.
        WearKeeper.Reading before = step ? WearKeeper.read(level, layout) : null;
        // The || short-circuits, so turbos are not worn on a step where cylinder wear already
        // failed.
        boolean failed = step && wear.tick(level, EngineSimulation.omegaToRpm(Math.abs(sim.omega())),
            sim.thermal().temperature(), sim.lubrication().film(), pull)
            || step && wear.tickTurbos(level, turbos, sim.thermal().temperature(),
            sim.lubrication().film(), sim.isStopped());
        if (before != null) {
            WearKeeper.Reading after = WearKeeper.read(level, layout);
            // A failed step passes -1 as the after-total.
            wearGain.step(before.total(), failed ? -1 : after.total(), after.batteries(), after.parts());
            if (!failed) {
                wearTotal.read((float) after.total());
            }
        } else if (!failed && wearTotal.wanted(false)) {
            wearTotal.read(WearKeeper.total(level, layout));
        }
        return failed;
    }

    /**
     * Recent wear gain.
     */
    public float wearAdded() {
        return wearGain.added();
    }

    int faultsOf(EngineLayout.Cylinder cylinder) {
        // Wear faults are OR-ed onto the layout's fault bits for the same position.
        return wearFaults.isEmpty() ? cylinder.faults()
            : cylinder.faults() | wearFaults.getOrDefault(cylinder.pos(), 0);
    }

    /** Whether the engine keeps itself turning. */
    boolean isSustaining() { return sim.isSustaining(); }

    /** The engine's own RPM. */
    double ownRpm() { return sim.ownRpm(); }

    /**
     * Current cold-start crank assist, from 0 to 1.
     */
    public double crankAssist() { return sim.thermal().crankAssist(); }


    /** Updates each cam line's speed ratio to the crank. */
    private void measureCamshafts(Level level, float crankSpeed) {
        for (int i = 0; i < camshafts.size(); i++) {
            EngineLayout.CamLine line = layout.camLines().get(i);
            Camshaft camshaft = camshafts.get(i);
            if (LoadedBlocks.blockEntity(level, line.segments().getFirst())
                    instanceof CamshaftBlockEntity camshaftEntity) {
                if (crankSpeed != 0) {
                    camshaft.ratio = Math.abs(camshaftEntity.getTheoreticalSpeed() / crankSpeed);
                }
            } else {
                camshaft.ratio = 0;
            }
        }
    }

    /**
     * Outcome of a fuel tune.
     *
     * @param tuned   valves that were tuned
     * @param skipped valves that were skipped
     * @param rpm     engine speed of the tune
     */
    public record Tuning(int tuned, int skipped, int rpm) {}

    /**
     * Tunes every metering valve on the engine.
     */
    public Tuning tuneFuel(Level level) {
        // Delegates to inputs.
        return inputs.tuneFuel(level);
    }

    /** Sets every metering valve to the given value. */
    public int setAllMetering(Level level, BlockPos source, int value) {
        // Delegates to inputs, which returns the count.
        return inputs.setAllMetering(level, source, value);
    }

    /**
     * No kinetic network means nothing can drive from outside.
     */
    private boolean drivenFromOutside() {
        if (!primary.hasNetwork()) {
            return false;
        }
        // Any generating source other than a crankshaft drives the engine
        // from outside.
        for (KineticBlockEntity source : primary.getOrCreateNetwork().sources.keySet()) {
            // Any other crankshaft is ignored even when generating, so shafts of the same kind
            // never count as an outside drive.
            if (!(source instanceof CrankshaftBlockEntity) && source.getGeneratedSpeed() != 0) {
                return true;
            }
        }
        return false;
    }

    /** Kinetic speed per engine RPM, from the configured scale and Create's speed cap. */
    public static double speedScale() {
        // Derived from the configured RPM scale and Create's maximum rotation speed.
        return OutputGearing.scale(CEConfig.RPM_SCALE.get(),
            AllConfigs.server().kinetics.maxRotationSpeed.get());
    }

    static float engineLimit() {
        // Highest engine RPM, from the speed scale and Create's speed cap; tick uses it as the
        // simulation's speed limit.
        return (float) OutputGearing.engineLimit(speedScale(),
            AllConfigs.server().kinetics.maxRotationSpeed.get());
    }

    /**
     * A measured torque curve: torque against RPM, with current and rated torque.
     */
    public record Curve(float[] rpm, float[] torque, float current, float rated, boolean complete) {}

    /** The engine's measured torque curve. */
    public Curve curve() {
        return ratings.curve();
    }

    /** Plate figures for the engine as new, if known. */
    @Nullable
    public PlateFigures asNewFigures() {
        return ratings.asNew.figures();
    }

    public void setAmbientDensityForTests(double density) {
        // Overrides the density tick would otherwise set.
        sim.setAmbientDensity(density);
    }

    /**
     * Zeroes the engine's published capacity and speed.
     */
    public void shutDown() {
        // Only publishes zero capacity and speed; the simulation state is left as it is.
        primary.publishCapacity(0);
        primary.publishSpeed(0);
    }

}
