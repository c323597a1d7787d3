package com.ixtano.engine;

import com.ixtano.content.airflow.HeatExchangerBlockEntity;
import com.ixtano.content.airflow.MafSensorBlockEntity;
import com.ixtano.content.airflow.PortKind;
import com.ixtano.content.airflow.SensorBlock;
import com.ixtano.content.airflow.ThrottleBlockEntity;
import com.ixtano.content.camshaft.CompressionBrakeBlock;
import com.ixtano.content.governor.GovernorBlockEntity;
import com.ixtano.content.head.CylinderHeadBlockEntity;
import com.ixtano.content.head.GalleryMember;
import com.ixtano.content.head.MeteringFollow;
import com.ixtano.content.rotor.RotorHousingBlockEntity;
import com.ixtano.content.sump.SumpBlockEntity;
import com.ixtano.content.supercharger.SuperchargerBlockEntity;
import com.ixtano.content.turbo.TurbochargerBlockEntity;
import com.ixtano.engine.sim.Breather;
import com.ixtano.engine.sim.CycleResult;
import com.ixtano.engine.sim.CycleStats;
import com.ixtano.engine.sim.CylinderModel;
import com.ixtano.engine.sim.EngineSimulation;
import com.ixtano.engine.sim.Governor;
import com.ixtano.engine.sim.Sensors;
import com.ixtano.engine.sim.Supercharger;
import com.ixtano.engine.sim.Throttle;
import com.ixtano.engine.sim.Turbocharger;
import com.ixtano.engine.topology.CylinderFault;
import com.ixtano.engine.topology.EngineLayout;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Reads the world's inputs for {@link EngineController}: throttles, fuel racks, turbochargers,
 * superchargers, governors, sensors and sumps.
 */
final class EngineInputs {
    private final EngineController engine;

    /** Crank speed below which the supercharger drive ratio is not updated. */
    static final double MIN_RATIO_RPM = 8;

    /** Upper cap on the derived supercharger drive ratio. */
    static final double MAX_DRIVE_RATIO = 16;

    // Fraction of the target speed within which the governor counts as holding.
    static final double GOVERNED_BAND = 0.03;

    // The equivalence ratio the one-shot fuel tune aims for.
    static final double TUNE_MIXTURE = 0.9;

    /** Whether a sump exchanged oil during the last service. */
    boolean exchanging;

    /** Whether any serviced sump has a filter fitted. */
    boolean filtered;

    EngineInputs(EngineController engine) {
        this.engine = engine;
    }

    final Governor governor = new Governor();

    /** True once a fitted governor has been seen, so its saved position is applied only once. */
    boolean governorSeeded;

    /** Consecutive ticks the governor has held the engine within {@link #GOVERNED_BAND} of its target. */
    int governedTicks;

    /** Whether a breathing intake's MAF sensors report an average lean cut of at least 0.2. */
    boolean mafTrimming;

    /** Whether a breathing intake's MAF sensors report an average enrichment of at least 0.2. */
    boolean mafEnriching;

    /** Whether any sensed intake had a cylinder breathing through it this tick. */
    boolean mafReading;

    /** Whether a fitted governor is closing the rack on a running engine. */
    boolean governing;

    /** Whether the governor is holding a target below its no-redstone setting. */
    boolean commanded;

    /**
     * Set whenever a throttle opening, rack, brake signal or governor target changed; cleared by
     * {@link #takeThrottleMoved()}.
     */
    private boolean throttleMoved;

    /** The last governed target speed, or {@link Double#MAX_VALUE} before one was read. */
    private double governedTarget = Double.MAX_VALUE;

    /** The highest heat level among the exhaust heat exchangers this tick. */
    int exchangerLevel;

    void moved(boolean changed) {
        throttleMoved |= changed;
    }

    /**
     * Returns the flag and clears it, so each change is reported only once.
     */
    boolean takeThrottleMoved() {
        boolean moved = throttleMoved;
        throttleMoved = false;
        return moved;
    }

    /**
     * Each port's opening is the most-closed of the throttles on it. With no throttle present the
     * port is fully open.
     */
    void readThrottles(Level level) {
        for (int p = 0; p < engine.portOpening.length; p++) {
            double narrowest = Double.POSITIVE_INFINITY;
            for (BlockPos t : engine.layout.ports().get(p).throttles()) {
                if (LoadedBlocks.blockEntity(level, t) instanceof ThrottleBlockEntity tb)
                    narrowest = Math.min(narrowest, tb.opening());
            }
            // Throttles that aren't loaded are ignored. With none loaded the port is fully open.
            double open = narrowest == Double.POSITIVE_INFINITY ? 1.0 : narrowest;
            // Exact comparison, so any change at all in the opening marks the throttle as moved.
            throttleMoved |= open != engine.portOpening[p];
            engine.portOpening[p] = open;
        }
        for (int i = 0; i < engine.models.size(); i++) {
            CylinderModel c = engine.models.get(i);
            EngineLayout.Cylinder placed = engine.layout.cylinders().get(i);
            int port = placed.intake();
            // Cylinders with no intake port keep their previous intake factor and trim.
            if (c == null || port < 0) continue;
            // A submerged cylinder gets no intake flow.
            c.intakeFactor = CylinderFault.SUBMERGED.in(placed.faults())
                    ? 0
                    : engine.flow(port) * engine.portOpening[port];
            c.fuelTrim = Throttle.fuelTrim(engine.portOpening[port]);
        }
    }

    /** Carry each turbo's settings in from its block entity. */
    void readTurbos(Level level) {
        for (int i = 0; i < engine.turbos.size(); i++) {
            Turbocharger t = engine.turbos.get(i);
            EngineLayout.Turbo layout = engine.layout.turbos().get(i);
            // A turbo whose block entity isn't loaded keeps its previous settings.
            if (LoadedBlocks.blockEntity(level, layout.pos()) instanceof TurbochargerBlockEntity be) {
                t.limit = be.boostLimit();
                t.output = be.boostShare();
                t.dump = be.dumping();
                t.antiLag = be.antiLagLevel();
                // Only a running engine can be off-throttle.
                t.offThrottle = !engine.sim.isStopped() && offThrottle(t);
            }
        }
    }

    /**
     * A turbo is off-throttle only when every source on its turbine is a cylinder whose rack, fuel
     * trim or governor is below 0.3.
     */
    static boolean offThrottle(Turbocharger t) {
        if (t.turbine().isEmpty()) return false;
        for (Breather c : t.turbine()) {
            // Any source that isn't a cylinder counts as fed, so a single such source keeps the
            // turbo on-throttle.
            boolean fed = !(c instanceof CylinderModel m)
                    || !(m.rack < 0.3 || m.fuelTrim < 0.3 || m.governor < 0.3);
            if (fed) return false;
        }
        return true;
    }

    /**
     * Carry each supercharger's settings in, apply the engine's gearing when it shares the engine's
     * network, and derive its drive ratio against the crank.
     */
    void readSuperchargers(Level level) {
        double crankRpm = engine.sim.rpm();
        for (int i = 0; i < engine.blowers.size(); i++) {
            // An unloaded supercharger keeps its last limit, dump, speed and ratio, and its
            // gearing is left unset.
            if (!(LoadedBlocks.blockEntity(level, engine.layout.superchargers().get(i).pos())
                    instanceof SuperchargerBlockEntity be)) continue;
            Supercharger s = engine.blowers.get(i);
            s.limit = be.boostLimit();
            s.dump = be.dumping();

            // The engine's speed scale applies only when the blower is on the engine's network.
            double gearing = onEngineNetwork(be) ? EngineController.speedScale() : 1;
            be.setGearing(gearing);
            // Dividing by the gearing puts the blower speed in crank units. Shaft 320 at gearing 2
            // gives 160, and with the crank at 40 the ratio is 4.
            s.rpm = be.shaftRpm() / gearing;
            // Near-zero crank speed would make the ratio meaningless.
            if (crankRpm >= MIN_RATIO_RPM) {
                s.driveRatio = Math.min(MAX_DRIVE_RATIO, s.rpm / crankRpm);
            }
        }
    }

    /** Sensor blocks are ignored as redstone sources for cam lines. */
    static final Predicate<BlockState> SENSOR_OUTPUT =
            state -> state.getBlock() instanceof SensorBlock;

    /** Whether this cylinder's fuel is cut by a compression brake or a fully closed rack. */
    boolean fuelCut(EngineLayout.Cylinder placed) {
        if (engine.brakes.cuts(placed)) return true;
        int line = placed.camLine();
        // A negative or out-of-range line never cuts fuel.
        return line >= 0 && line < engine.racks.length && engine.racks[line] <= 0;
    }

    /**
     * Fold each cam line's redstone into its rack; the strongest segment drives it. Signals read at
     * compression brake segments go to the brake instead.
     */
    void readRackSignals(Level level) {
        for (int l = 0; l < engine.racks.length; l++) {
            int commanded = 0;
            int braking = 0;
            boolean coded = false;
            List<BlockPos> segments = engine.layout.camLines().get(l).segments();
            for (int s = 0; s < segments.size(); s++) {
                BlockPos segment = segments.get(s);
                // Ignoring sensor blocks keeps a sensor's own output from driving the rack it
                // reports on.
                int signal = Signals.bestNeighbourIgnoring(level, segment, SENSOR_OUTPUT);
                if (level.getBlockState(segment).getBlock() instanceof CompressionBrakeBlock) {
                    coded = true;
                    braking = Math.max(braking, signal);
                } else {
                    commanded = Math.max(commanded, signal);
                }
            }
            // A change in brake signal also counts as throttle movement.
            throttleMoved |= braking != engine.brakes.lineSignal[l];
            engine.brakes.lineSignal[l] = braking;
            engine.brakes.lineBraked[l] = coded;
            // Full signal shuts the rack and no signal leaves it open. Signal 6 gives 1 - 6/15 =
            // 0.6, and signal 15 gives 0, which fuelCut treats as a cut.
            double rack = 1 - commanded / 15.0;
            throttleMoved |= rack != engine.racks[l];
            engine.racks[l] = rack;
        }
        // Cylinders keep their own copy of their line's rack.
        for (int i = 0; i < engine.models.size(); i++) {
            CylinderModel c = engine.models.get(i);
            int line = engine.layout.cylinders().get(i).camLine();
            // A cylinder with no cam line keeps whatever rack it had before.
            if (c != null && line >= 0) c.rack = engine.racks[line];
        }
    }

    /** Read the racks, then each cylinder's metering and MAF target mixture. */
    void readFuelRacks(Level level) {
        readRackSignals(level);

        for (int i = 0; i < engine.models.size(); i++) {
            CylinderModel c = engine.models.get(i);
            BlockPos head = engine.layout.cylinders().get(i).head();
            if (c != null && head != null
                    && LoadedBlocks.blockEntity(level, head) instanceof GalleryMember gm) {
                c.metering = gm.meteringFraction();
            }
            if (c != null) c.airMatch = airMatch(level, i);
        }
    }

    /**
     * One-shot fuel tune: average each head's last-cycle equivalence ratio and scale its metering
     * dial toward {@link #TUNE_MIXTURE}. Cylinders without fuel or combustion, managed by a MAF, or
     * with a partly closed rack are skipped.
     */
    public EngineController.Tuning tuneFuel(Level level) {
        // A stopped engine tunes nothing and reports zero speed.
        if (engine.sim.isStopped()) return new EngineController.Tuning(0, 0, 0);
        // Gather samples by head first, then write each dial once.
        Map<BlockPos, double[]> banks = new LinkedHashMap<>(); // head -> {eqSum, count}
        int skipped = 0;
        for (int i = 0; i < engine.models.size(); i++) {
            CylinderModel c = engine.models.get(i);
            BlockPos head = engine.layout.cylinders().get(i).head();
            if (c == null || head == null) continue;
            CycleStats cy = c.lastCycle();
            if (cy.fuelInjected <= 0 || cy.equivalence <= 0
                    || c.airMatch > 0 || c.rack < 0.99) {
                skipped++;
            } else {
                double[] acc = banks.computeIfAbsent(head, h -> new double[2]);
                acc[0] += cy.equivalence;
                acc[1]++;
            }
        }
        // The tune writes the dials directly, without propagating to followers.
        int[] tunedCount = {0};
        // Followers aren't updated, so each dial keeps the value tuned for its own bank.
        MeteringFollow.withoutFollow(() -> {
            for (Map.Entry<BlockPos, double[]> bank : banks.entrySet()) {
                ScrollValueBehaviour knob = switch (LoadedBlocks.blockEntity(level, bank.getKey())) {
                    case CylinderHeadBlockEntity head -> head.metering;
                    case RotorHousingBlockEntity rotor -> rotor.metering;
                    case null, default -> null;
                };
                if (knob == null) continue;
                double meanEq = bank.getValue()[0] / bank.getValue()[1];
                // Scales the dial by target over measured mixture, counting a zero dial as 1. For
                // example, dial 10 with a mean equivalence of 1.2 gives 10 × 0.9 / 1.2 = 7.5,
                // which rounds to 8. The mean is always above zero because only samples with
                // positive equivalence were added.
                int steps = (int) Math.round(Math.max(1, knob.getValue()) * TUNE_MIXTURE / meanEq);
                // The dial is kept within 1 to 20.
                knob.setValue(Math.clamp(steps, 1, 20));
                tunedCount[0]++;
            }
        });
        int tuned = tunedCount[0];
        // Banks whose head block entity is neither a cylinder head nor a rotor housing, or isn't
        // loaded, count as skipped. The reported speed is in shaft units.
        return new EngineController.Tuning(tuned, skipped + banks.size() - tuned,
                (int) Math.round(engine.sim.rpm() * EngineController.speedScale()));
    }

    /**
     * Set every metering dial except the source's to one value. Dials on heads with a MAF-managed
     * or partly closed cylinder are left alone.
     */
    public int setAllMetering(Level level, BlockPos source, int value) {
        // Same 1 to 20 range the tune uses.
        int clamped = Math.clamp(value, 1, 20);
        Set<BlockPos> managed = new HashSet<>();
        Set<BlockPos> heads = new LinkedHashSet<>();
        for (int i = 0; i < engine.models.size(); i++) {
            BlockPos head = engine.layout.cylinders().get(i).head();
            if (head == null) continue;
            heads.add(head);
            CylinderModel c = engine.models.get(i);
            // One managed cylinder excludes its whole head, since the dial is shared.
            if (c != null && (c.airMatch > 0 || c.rack < 0.99)) managed.add(head);
        }
        int set = 0;
        for (BlockPos head : heads) {
            if (head.equals(source) || managed.contains(head)) continue;
            ScrollValueBehaviour knob = MeteringFollow.dial(level, head);
            // Only dials that actually change are counted.
            if (knob != null && knob.getValue() != clamped) {
                knob.setValue(clamped);
                set++;
            }
        }
        return set;
    }

    /**
     * The target mixture for a cylinder: the lowest set on any MAF sensor on its intake port, or 0
     * when there is none.
     */
    double airMatch(Level level, int cylinderIndex) {
        int port = engine.layout.cylinders().get(cylinderIndex).intake();
        double target = 0;
        if (port >= 0) {
            for (BlockPos s : engine.layout.ports().get(port).sensors()) {
                if (LoadedBlocks.blockEntity(level, s) instanceof MafSensorBlockEntity maf) {
                    // The first sensor found sets the target and later ones can only lower it. A
                    // sensor reporting 0 is read as having no setting.
                    target = target == 0 ? maf.targetMixture() : Math.min(target, maf.targetMixture());
                }
            }
        }
        return target;
    }

    void readGovernors(Level level) {
        double speed = Double.MAX_VALUE;
        double setting = Double.MAX_VALUE;
        double held = -1;
        for (BlockPos pos : engine.layout.governors()) {
            if (!(LoadedBlocks.blockEntity(level, pos) instanceof GovernorBlockEntity be)) continue;
            // With several governors the lowest target and setting win, while the highest saved
            // position seeds the rack. A held value of -1 means none was saved.
            speed = Math.min(speed, be.governedSpeed());
            setting = Math.min(setting, be.speedWithoutRedstone());
            // The rack starts where it was saved.
            held = Math.max(held, be.savedPosition());
        }
        boolean configured = speed < Double.MAX_VALUE;
        if (configured) {
            // The first target read after construction doesn't count as a change, because the
            // initial value stands for "none yet".
            throttleMoved |= governedTarget != Double.MAX_VALUE
                    && speed != governedTarget;
            governedTarget = speed;
        }
        // Compare in shaft speed, the units the governor is set in. Without a governor the rack is open.
        double position = 1;
        double rpm = engine.sim.rpm() * EngineController.speedScale();
        if (configured) {
            // Seeding happens once per fitting. The reset below clears the flag so a governor
            // fitted later is seeded again.
            if (!governorSeeded) {
                governorSeeded = true;
                if (held >= 0) governor.seed(held, rpm, speed);
            }
            position = governor.update(rpm, speed, EngineSimulation.TICK);
        } else if (!engine.layout.governors().isEmpty()) {
            // Governors exist but none is loaded: hold the rack where it is.
            position = governor.position();
        } else {
            // No governors at all: the rack is open and the governor forgets its state.
            governor.reset();
            governorSeeded = false;
        }
        for (CylinderModel seat : engine.sim.cylinders()) seat.governor = position;

        // Holding: within the band of the target while the rack is neither nearly shut nor nearly open.
        boolean holding = configured && !engine.sim.isStopped()
                && Math.abs(rpm - speed) <= GOVERNED_BAND * speed
                && position > 0.05
                && position < 0.95;
        // With a target of 1000, holding means staying within 970 to 1030. Any tick outside that
        // band restarts the count at zero.
        governedTicks = holding ? governedTicks + 1 : 0;
        governing = configured && !engine.sim.isStopped() && position < 0.95;
        // Governing to a target below the no-redstone setting.
        commanded = governing && speed < setting - 0.5;

        // Report speed, rack position and target back to each governor.
        float r = (float) rpm;
        for (BlockPos pos : engine.layout.governors()) {
            if (LoadedBlocks.blockEntity(level, pos) instanceof GovernorBlockEntity be) {
                // Each governor gets its own target back, not the lowest one the rack follows.
                be.reading(r, (float) position, (float) be.governedSpeed());
            }
        }
    }

    /**
     * Broadcast this tick's readings to the sensors on each port: averaged charge, cut and
     * enrichment to MAF sensors on intakes, and a share of the vented heat to heat exchangers on
     * exhausts.
     */
    void readSensors(Level level) {
        mafTrimming = false;
        mafEnriching = false;
        mafReading = false;
        exchangerLevel = 0;
        // The preheat is the highest exchanger heat across all exhaust ports. It is set every
        // tick, falling to 0 when there are no exchangers.
        int exchangerHeat = 0;
        boolean running = !engine.sim.isStopped();
        for (int p = 0; p < engine.layout.ports().size(); p++) {
            EngineLayout.PortNetwork network = engine.layout.ports().get(p);
            if (network.sensors().isEmpty()) continue;
            boolean intake = network.kind() == PortKind.INTAKE;
            double feedCharge = 0;
            double feedTrim = 0;
            double feedEnrich = 0;
            double heatThrough = 0;
            int breathing = 0;
            // While stopped the loop never runs, so every port reports zeros and no heat.
            for (int i = 0; running && i < engine.models.size(); i++) {
                CylinderModel c = engine.models.get(i);
                if (c == null) continue;
                CycleStats cy = c.lastCycle();
                EngineLayout.Cylinder placed = engine.layout.cylinders().get(i);
                if (intake && placed.intake() == p && cy.result != CycleResult.NONE) {
                    breathing++;
                    feedCharge += Sensors.airCharge(c.spec, cy.freshAirAtInjection);
                    feedTrim += cy.mafCut;
                    feedEnrich += cy.mafAdded;
                }
                // Heat is counted on the port the cylinder exhausts through.
                if (!intake && placed.exhaust() == p) heatThrough += c.exhaustHeatLastTick();
            }
            // A port nobody breathed through reports zeros.
            float charge = breathing == 0 ? 0 : (float) (feedCharge / breathing);
            float feedbackTrim = breathing == 0 ? 0 : (float) (feedTrim / breathing);
            float dataAdd = breathing == 0 ? 0 : (float) (feedEnrich / breathing);

            // Spread the port's heat over the heat exchangers on it.
            int exchangersOnPort = 0;
            for (BlockPos s : network.sensors()) {
                if (!intake && LoadedBlocks.blockEntity(level, s) instanceof HeatExchangerBlockEntity) exchangersOnPort++;
            }
            // Divides the port's heat by the tick's 0.05 s and shares it evenly, so 0.1 heat over two
            // exchangers gives 1.0 each. A port with no loaded exchanger hands out nothing.
            float brakeHeat = exchangersOnPort == 0
                    ? 0 : (float) (heatThrough / EngineSimulation.TICK / exchangersOnPort);

            if (intake) {
                mafReading |= breathing > 0;
                // Each flag is set if any intake port meets it this tick.
                mafTrimming |= breathing > 0 && feedbackTrim >= 0.2f;
                mafEnriching |= breathing > 0 && dataAdd >= 0.2f;
            }

            // MAF sensors on an intake, heat exchangers on an exhaust.
            for (BlockPos s : network.sensors()) {
                BlockEntity owner = LoadedBlocks.blockEntity(level, s);
                if (owner instanceof MafSensorBlockEntity maf && intake) {
                    maf.reading(charge, feedbackTrim, dataAdd);
                } else if (owner instanceof HeatExchangerBlockEntity exchanger && !intake) {
                    exchangerHeat = Math.max(exchangerHeat, exchanger.externalHeat());
                    exchanger.reading(brakeHeat);
                    exchangerLevel = Math.max(exchangerLevel, exchanger.heatLevel());
                }
            }
        }
        // The highest external heat from any exhaust heat exchanger becomes the preheat.
        engine.sim.thermal().setPreheat(exchangerHeat);
    }

    /**
     * Exchange oil through the loaded sumps while the engine turns, age the oil, and refresh the
     * lubrication by the amount swapped.
     */
    void serviceOil(Level level) {
        exchanging = false;
        // With no revolutions the oil isn't aged, exchanging stays false and filtered keeps its
        // last value.
        if (engine.sim.revolutionsLastTick() <= 0) return;

        double serviceCost = 0;
        boolean fitted = false;
        for (BlockPos s : engine.layout.sumps()) {
            // An unloaded sump is skipped without touching its chunk.
            if (!level.isLoaded(s)) continue;
            if (!(LoadedBlocks.blockEntity(level, s) instanceof SumpBlockEntity sump)) continue;
            fitted |= sump.filtered();
            serviceCost += sump.exchange(EngineSimulation.TICK);
        }

        // Filtered reflects only the sumps serviced this tick.
        filtered = fitted;
        engine.sim.ageOil(fitted);
        // Lubrication is refreshed only when oil actually moved.
        if (serviceCost > 0) {
            engine.sim.lubrication().refresh(serviceCost);
            exchanging = true;
        }
    }

    /** Whether {@code blower} is on the same kinetic network as the engine's primary block. */
    boolean onEngineNetwork(KineticBlockEntity blower) {
        // Both ends need a network. Blocks with no network are never treated as on the engine's
        // network.
        return blower.hasNetwork()
                && engine.primary.hasNetwork()
                && blower.network.equals(engine.primary.network);
    }
}
