package com.ixtano.engine;

import com.ixtano.advancement.Achievements;
import com.ixtano.advancement.Milestone;
import com.ixtano.api.EngineEvents;
import com.ixtano.engine.sim.Breather;
import com.ixtano.engine.sim.CycleStats;
import com.ixtano.engine.sim.CylinderModel;
import com.ixtano.engine.sim.FuelSpec;
import com.ixtano.engine.sim.Intercooler;
import com.ixtano.engine.sim.Mixture;
import com.ixtano.engine.sim.Supercharger;
import com.ixtano.engine.sim.Turbocharger;
import com.ixtano.engine.topology.EngineLayout;
import com.ixtano.registry.CEFluids;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;

/**
 * Milestone bookkeeping for an {@link EngineController}: edge detection over the run
 * state, the per-area milestone sweeps, and the award loop with its per-milestone
 * cooldown ({@link #MILESTONE_COOLDOWN}).
 */
final class EngineMilestoneReporter {
    private final EngineController engine;

    EngineMilestoneReporter(EngineController engine) {
        this.engine = engine;
    }

    /** A milestone re-awards only after this many ticks (10s). */
    static final int MILESTONE_COOLDOWN = 200;
    /** Governed ticks needed for the governed flag: 200 ticks = 10s. */
    static final int GOVERNED_TICKS = 200;

    /** Last observed state — {@link #reportMilestones} fires stateChanged on change. */
    EngineState previousState = EngineState.STALLED;
    /** Tick each milestone was last awarded, for the cooldown. */
    final Map<Milestone, Integer> milestoneTicks = new EnumMap<>(Milestone.class);
    /** Set on the running edge when the start was preheated and warm. */
    boolean warmStart;
    /** Running state at the previous report, for edge detection. */
    boolean wasRunning;
    /** Set on the running edge when a slow-starting fuel started cold. */
    boolean hardStart;

    /** Carries the edge detectors over from a replaced reporter. */
    void carryFrom(EngineMilestoneReporter old) {
        // The cooldowns carry over on this engine's tick count, so the first-award hook does not
        // fire again for the same engine. Copying wasRunning keeps reportService from seeing a
        // false running edge after the swap.
        old.milestoneTicks.forEach((m, tick) -> this.milestoneTicks.put(m, tick - old.engine.ticks + engine.ticks));
        this.previousState = old.previousState;
        this.wasRunning = old.wasRunning;
        this.warmStart = old.warmStart;
        this.hardStart = old.hardStart;
    }

    /**
     * Per-cycle achievement sweep: runs the area sweeps, then assembles the {@link
     * EngineMilestones.Snapshot} from the cylinder models and live engine state and
     * awards what it reaches. Fires {@link EngineEvents#stateChanged} on a state change.
     */
    void reportMilestones(Level level, EngineState state) {
        boolean sparkFiring = false;
        boolean rich = false;
        boolean balanced = true;
        float fouling = 0f;
        boolean pushrod = false;
        boolean precision = true;
        int firing = 0;
        int cylinders = 0;
        // The scratch array needs one slot per model. Only the first firingAngleCount entries are
        // filled this cycle.
        float[] firingAngles = engine.readouts.firingScratch();
        int firingAngleCount = 0;
        // models and layout.cylinders() are index-parallel, so every index i must exist in both
        // lists.
        for (int i = 0; i < engine.models.size(); i++) {
            CylinderModel cyl = engine.models.get(i);
            // This is counted before the null check, so a cylinder without a model still raises
            // the count and blocks both even firing and precision.
            cylinders++;
            if (cyl == null) {
                precision = false;
                continue;
            }
            // Precision needs all four low bits set on every cylinder.
            precision &= (engine.layout.cylinders().get(i).precision() & 0xf) == 0xf;
            // Fouling is the worst over every modelled cylinder, whether or not it fired.
            fouling = Math.max(fouling, (float) cyl.fouling());
            if (!cyl.lastCycle().result.fired()) continue;
            firing++;
            if (cyl.camshaft() != null && cyl.camshaft().isPhaseLocked()) {
                firingAngles[firingAngleCount++] = (float) cyl.firingRotorAngle();
            }
            EngineLayout.Cylinder placed = engine.layout.cylinders().get(i);
            // A lobe directly next to the cylinder drives it by pushrod.
            pushrod |= placed.lobe() != null && placed.lobe().distManhattan(placed.pos()) == 1;
            sparkFiring |= cyl.ignition.installed();
            CycleStats cycle = cyl.lastCycle();
            rich |= cycle.rich();
            // balanced starts true, so it means something only when firing > 0, which the snapshot
            // checks.
            balanced &= !cycle.rich() && Mixture.balanced(cycle.equivalence);
        }
        float turbulentBoost = 0f;
        boolean dumping = false;
        for (Turbocharger turbo : engine.turbos) {
            turbulentBoost = (float) Math.max(turbulentBoost, turbo.boost());
            dumping |= turbo.dump;
        }
        float rpm = (float) engine.ownRpm();
        // The area sweeps run before previousState is updated. reportService keeps its own edge in
        // wasRunning.
        reportInduction(level, state);
        reportRotary(level, state);
        reportRefining(level, state);
        reportService(level, state);
        reportWater(level, state);
        award(level, EngineMilestones.reachedFlex(state == EngineState.RUNNING,
                firing,
                (float) com.ixtano.engine.sim.Torsion.scaled(engine.flexLoss)));
        reportMechanics(level, state);
        reportParts(level, state, firing);
        reportLooks(level, state);
        // The snapshot holds the old previousState, so reached() sees a transition only on the
        // call where it happens.
        EngineMilestones.Snapshot snap = new EngineMilestones.Snapshot(
                state, previousState, rpm, engine.activeStarter != null, firing,
                (float) (engine.primary.publishedCapacity() * rpm * EngineController.speedScale()),
                sparkFiring,
                (float) engine.sim.lubrication().effective(),
                rich, turbulentBoost, dumping,
                fouling, firing > 0 && balanced,
                (float) engine.sim.lubrication().dilution(),
                pushrod,
                // Even firing needs every cylinder phase-locked, four or more of them.
                firingAngleCount == cylinders && cylinders >= 4
                        && EngineMilestones.evenFiring(Arrays.copyOf(firingAngles, firingAngleCount)),
                engine.inputs.mafTrimming, engine.inputs.mafEnriching,
                engine.inputs.governedTicks >= GOVERNED_TICKS,
                precision && cylinders >= 4, engine.layout.lines() > 1);
        // stateChanged must fire before previousState moves on. Updating it first would hide every
        // change.
        if (state != previousState) {
            EngineEvents.stateChanged(level, engine.layout.primary(), previousState, state);
        }
        previousState = state;
        award(level, EngineMilestones.reached(snap));
    }

    /**
     * Award each reached milestone to every member, at most once per {@link
     * #MILESTONE_COOLDOWN} per milestone. The first award of a milestone also fires the
     * {@link EngineEvents#milestone} hook.
     */
    void award(Level level, java.util.Set<Milestone> reached) {
        for (Milestone m : reached) {
            Integer last = milestoneTicks.get(m);
            // The cooldown is per milestone and counted in engine ticks. A milestone awarded at
            // tick 1000 can next award at tick 1200. The int subtraction stays correct across tick
            // wrap-around while the gap fits in an int.
            if (last != null && engine.ticks - last < MILESTONE_COOLDOWN) continue;
            // The tick is stored before the members are awarded. The hook below fires only when
            // this map holds no earlier tick, so it fires once per reporter, not once per world.
            milestoneTicks.put(m, engine.ticks);
            if (last == null) {
                String name = m.name().toLowerCase(java.util.Locale.ROOT);
                EngineEvents.milestone(level, engine.layout.primary(), name);
            }
            Achievements.award(level, engine.layout.members(), m);
        }
    }

    /**
     * PARTS sweep: part states tallied over the cylinders that fired last cycle — cam
     * timing, ducting, throttle closure and precision bits — plus fuel identity,
     * lubrication, sumps, MAF inputs and a turning rotor housing.
     */
    void reportParts(Level level, EngineState state, int firedCount) {
        boolean camTimed = false;
        boolean ducted = false;
        boolean throttledHit = false;
        int precision = 0;
        for (int i = 0; i < engine.models.size(); i++) {
            CylinderModel cyl = engine.models.get(i);
            if (cyl == null || !cyl.lastCycle().result.fired()) continue;
            EngineLayout.Cylinder placed = engine.layout.cylinders().get(i);
            camTimed |= cyl.camshaft() != null && cyl.camshaft().isPhaseLocked();
            // Ducted needs both ports.
            ducted |= placed.intake() >= 0 && placed.exhaust() >= 0;
            // An intake below 95% open counts as throttled. For example, 0.9 qualifies and 1.0
            // does not.
            if (placed.intake() >= 0
                    && engine.portOpening[placed.intake()] < 0.95f) {
                throttledHit = true;
            }
            // Unlike reportMilestones, this ORs the bits over fired cylinders only, so one fired
            // cylinder's bit is enough.
            precision |= placed.precision();
        }
        Fluid feed = engine.fuels.fluid();
        boolean rotorHousing = false;
        // This looks at every placed cylinder, fired or not, and it counts only while the sim is
        // not stopped.
        for (EngineLayout.Cylinder placed : engine.layout.cylinders()) {
            rotorHousing |= placed.rotary();
        }
        award(level, EngineMilestones.reachedParts(new EngineMilestones.Parts(
                state == EngineState.RUNNING && firedCount > 0, camTimed, ducted, throttledHit,
                feed != null && feed.isSame(CEFluids.DIESEL.get()),
                feed != null && feed.isSame(CEFluids.GASOLINE.get()),
                (float) engine.sim.lubrication().effective(), !engine.layout.sumps().isEmpty(),
                engine.inputs.mafReading, engine.inputs.governing, engine.inputs.commanded,
                precision, rotorHousing && !engine.sim.isStopped())));
    }

    /**
     * LOOKS sweep: exhaust muffling and, while running, the casing blocks placed
     * around the cylinders.
     */
    void reportLooks(Level level, EngineState state) {
        boolean running = state == EngineState.RUNNING;
        // The world is probed only while running. Otherwise the casing count is 0.
        int casings = running ? countCasings(level) : 0;
        award(level, EngineMilestones.reachedLooks(running, engine.exhaust.muffling(), casings));
    }

    /**
     * Counts distinct casing blocks beside the cylinders, probing every side of each
     * cylinder. Saturates at 4.
     */
    int countCasings(Level level) {
        // The tally caps at 4, so probing stops as soon as four are found.
        CasingTally found = new CasingTally(4);
        for (EngineLayout.Cylinder c : engine.layout.cylinders()) {
            for (net.minecraft.core.Direction side : EngineController.SIDES) {
                BlockPos probe = c.pos().relative(side);
                // Unloaded probes carry no block to vouch for a casing.
                if (!level.isLoaded(probe)) continue;
                if (level.getBlockState(probe).getBlock() instanceof com.ixtano.content.EngineCasingBlock) {
                    // Casings are keyed by packed position, so a casing beside two cylinders gives
                    // the same key both times.
                    found.add(probe.asLong());
                }
                if (found.full()) return found.count();
            }
        }
        return found.count();
    }

    /**
     * MECHANICS sweep: turbo vane and anti-lag boost, assembled inertia, dyno roughness,
     * a recent dyno read of an unrated engine, and the cylinder architecture read off
     * the layout — fired cylinders sharing a throw at 90° mean VEE, at 180° FLAT.
     */
    void reportMechanics(Level level, EngineState state) {
        boolean varnished = false;
        boolean antiLagCracking = false;
        for (Turbocharger turbo : engine.turbos) {
            boolean coned = turbo.variableGeometry && turbo.boost() >= 0.2f
                    && turbo.vanes() >= 0.2f;
            varnished |= coned;
            antiLagCracking |= turbo.antiLagging() && turbo.boost() >= 0.2f;
        }
        // A stopped sim gives zero roughness instead of reading the curves at its mean rpm.
        float roughness = (float) (engine.sim.isStopped() ? 0f
                : com.ixtano.engine.sim.Dynamometer.roughnessLoss(
                        engine.ratings.torqueCurve, engine.ratings.rippleCurve, engine.sim.meanRpm()));
        int firedPistons = 0;
        boolean vee = false;
        boolean flat = false;
        boolean breathedFlat = false;
        for (int i = 0; i < engine.models.size(); i++) {
            CylinderModel cyl = engine.models.get(i);
            EngineLayout.Cylinder c = engine.layout.cylinders().get(i);
            if (cyl == null || c.rotary() || !cyl.lastCycle().result.fired()) continue;
            firedPistons++;
            // A NaN leader TDC means no lobe leader, so that cylinder never counts as breathed
            // flat.
            breathedFlat |= !Double.isNaN(c.lobeLeaderTdc()) && cyl.lobeShift() > 0.5;
            // Earlier fired cylinders on the same crank throw.
            for (int j = 0; j < i; j++) {
                EngineLayout.Cylinder other = engine.layout.cylinders().get(j);
                if (other.rotary() || !firedLast(j) || !other.throwPos().equals(c.throwPos())) continue;
                // a and b are each cylinder's offset from the shared throw. Only j < i is visited,
                // so each pair is compared once.
                BlockPos a = c.pos().subtract(c.throwPos());
                BlockPos b = other.pos().subtract(other.throwPos());
                // Opposite offsets such as (1,0,0) and (-1,0,0) make a flat pair. (1,0,0) with
                // (0,1,0) gives the zero dot product tested next.
                if (b.equals(a.multiply(-1))) flat = true;
                // Cylinder axes meeting at 90° — any pair with a zero dot product.
                if (a.getX() * b.getX() + a.getY() * b.getY() + a.getZ() * b.getZ() == 0) vee = true;
            }
        }
        // A dyno read within the last 20 ticks of a rated engine with no rating.
        boolean mirrored = engine.ticks - engine.ratings.dynoReadTick
                < 20
                && engine.ratings.rated && engine.ratings.rating == null;
        award(level, EngineMilestones.reachedMechanics(new EngineMilestones.Mechanics(
                state == EngineState.RUNNING, (float) engine.ownRpm(), engine.layout.flywheelInertia(),
                roughness, varnished, antiLagCracking, firedPistons, vee, flat, mirrored, breathedFlat)));
    }

    /**
     * REFINING sweep: running on ethanol, the exchanger level, and whether a boosted
     * ethanol cycle fired with a compression temperature at or above gasoline's
     * autoignition temperature.
     */
    void reportRefining(Level level, EngineState state) {
        Fluid feed = engine.fuels.fluid();
        boolean alcohol = feed != null && feed.isSame(CEFluids.ETHANOL.get());
        boolean saved = false;
        if (alcohol && state == EngineState.RUNNING) {
            for (CylinderModel cyl : engine.models) {
                if (cyl == null) continue;
                CycleStats last = cyl.lastCycle();
                // 1.2 is 0.2 above the 1.0 that reportInduction treats as ambient. The first
                // matching cylinder is enough.
                if (last.result.fired() && cyl.intakePressure > 1.2
                        && last.compressionTemp >= FuelSpec.GASOLINE.autoignitionTemp()) {
                    saved = true;
                    break;
                }
            }
        }
        award(level, EngineMilestones.reachedRefining(
                state == EngineState.RUNNING, alcohol, engine.inputs.exchangerLevel, saved));
    }

    /**
     * SERVICE sweep: start-type edge detection on entering RUNNING, warmup, and the
     * service state — oil exchange and filtering, oil condition, temperatures, coolant,
     * pilot light and running on used oil.
     */
    void reportService(Level level, EngineState state) {
        Fluid feed = engine.fuels.fluid();
        boolean running = state == EngineState.RUNNING;
        float temp = (float) engine.sim.thermal().temperature();
        // Start type is decided on the transition into RUNNING.
        if (running && !wasRunning) {
            // Both start flags latch on the running edge and hold until the state leaves RUNNING.
            // A temperature of 0.3 splits warm from cold in all three start checks.
            warmStart = engine.sim.thermal().preheat() > 0 && temp >= 0.3;
            // Ethanol and plant oil are slow to start cold.
            boolean lowGrip = feed != null && (feed.isSame(CEFluids.ETHANOL.get())
                    || feed.isSame(CEFluids.PLANT_OIL.get()));
            hardStart = lowGrip && temp < 0.3;
            // The cold-start award is tried only on the edge, not on every running tick.
            award(level, EngineMilestones.reachedColdStart(
                    engine.coldAssistTicks > 0 && temp < 0.3));
        } else if (!running) {
            warmStart = false;
            hardStart = false;
        }
        // This is updated on every call, so the next call compares against this call's state.
        wasRunning = running;
        award(level, EngineMilestones.reachedWarmup(running, warmStart, hardStart, temp));
        award(level, EngineMilestones.reachedService(new EngineMilestones.Service(
                state == EngineState.RUNNING, (float) engine.ownRpm(),
                engine.inputs.exchanging, engine.inputs.filtered,
                (float) engine.sim.lubrication().condition(), temp,
                (float) engine.sim.thermal().cool(), engine.sim.thermal().coolantRate() > 0,
                engine.readouts.pilotLit(), feed != null
                        && feed.isSame(CEFluids.USED_OIL.get()))));
    }

    /**
     * WATER sweep: cranking with a starter while any cylinder carries the underwater
     * fault.
     */
    void reportWater(Level level, EngineState state) {
        boolean locked = false;
        for (EngineLayout.Cylinder placed : engine.layout.cylinders()) {
            locked |= com.ixtano.engine.topology.CylinderFault.underwater(placed.faults());
        }
        award(level, EngineMilestones.reachedWater(
                state == EngineState.CRANKING && engine.activeStarter != null, locked));
    }

    /**
     * ROTARY sweep: counts fired rotary housings, one per housing position — several
     * fired rotors in the same housing count once.
     */
    void reportRotary(Level level, EngineState state) {
        int firedFaces = 0;
        for (int i = 0; i < engine.models.size(); i++) {
            EngineLayout.Cylinder faceI = engine.layout.cylinders().get(i);
            // A fired face counts only if no earlier fired rotary face shares its position. Three
            // fired rotors with two at one position give 2.
            if (!faceI.rotary() || !firedLast(i)) continue;
            boolean earlier = false;
            int j = 0;
            while (j < i && !earlier) {
                EngineLayout.Cylinder faceJ = engine.layout.cylinders().get(j);
                earlier = faceJ.rotary() && firedLast(j) && faceJ.pos().equals(faceI.pos());
                j++;
            }
            if (!earlier) firedFaces++;
        }
        award(level, EngineMilestones.reachedRotary(new EngineMilestones.Rotary(
                state == EngineState.RUNNING, (float) engine.ownRpm(), firedFaces)));
    }

    /** Did this cylinder fire on its last completed cycle (false without a model). */
    boolean firedLast(int i) {
        CylinderModel model = engine.models.get(i);
        return model != null && model.lastCycle().result.fired();
    }

    /**
     * INDUCTION sweep: tallies per breather how many boosting turbos, blowers and
     * parallel turbos feed it, takes the blower boost of blowers feeding a fired
     * breather (and of those overdriven), and the largest intercooled charge pressure
     * above ambient among fired breathers.
     */
    void reportInduction(Level level, EngineState state) {
        // charged stays null unless something reaches 0.2 boost. Identity keys tally each breather
        // object on its own, whatever its equals says.
        java.util.Map<Breather, int[]> charged = null; // [0]=turbo,[1]=blower,[2]=parallel-twin
        for (Turbocharger turbo : engine.turbos) {
            if (turbo.boost() >= 0.2f) {
                for (Breather cyl : turbo.compressor()) {
                    if (charged == null) charged = new java.util.IdentityHashMap<>();
                    int[] r = charged.computeIfAbsent(cyl, k -> new int[3]);
                    // Parallel turbos tally in slot 2 instead of slot 0.
                    r[turbo.parallelCompressor ? 2 : 0]++;
                }
            }
        }
        float blowerBoost = 0f;
        float overdriven = 0f;
        for (Supercharger blower : engine.blowers) {
            // A boosting blower is tallied even if no breather it feeds fired. Only the boost
            // values below wait for a fired breather.
            if (blower.boost() >= 0.2f) {
                for (Breather cyl : blower.compressor()) {
                    if (charged == null) charged = new java.util.IdentityHashMap<>();
                    charged.computeIfAbsent(cyl, k -> new int[3])[1]++;
                }
            }
            // A blower counts only once a breather it feeds fired.
            boolean livePull = false;
            for (Breather cyl : blower.compressor()) {
                if (livePull) break;
                livePull = fired(cyl);
            }
            if (livePull) {
                blowerBoost = (float) Math.max(blowerBoost, blower.boost());
                if (blower.variableDrive && blower.overdrive() >= 0.2f) {
                    overdriven = (float) Math.max(overdriven, blower.boost());
                }
            }
        }
        int twinStages = 0;
        int turboStages = 0;
        int blowerStages = 0;
        if (charged != null) {
            // Stages are the most found on any single breather, not a sum over breathers. Two
            // breathers with one turbo each give turboStages 1.
            for (int[] r : charged.values()) {
                turboStages = Math.max(turboStages, r[0]);
                blowerStages = Math.max(blowerStages, r[1]);
                twinStages = Math.max(twinStages, r[2]);
                // A turbo and a blower on the same breather count one stage of each.
                if (r[0] + r[2] >= 1 && r[1] >= 1) {
                    // Parallel turbos count here too, so one parallel turbo plus a blower on a
                    // breather still yields a turbo stage.
                    turboStages = Math.max(turboStages, 1);
                    blowerStages = Math.max(blowerStages, 1);
                }
            }
        }
        float cooled = 0f;
        for (Intercooler cooler : engine.sim.intercoolers()) {
            for (Breather cyl : cooler.charge()) {
                // This is the pressure above an ambient of 1.0, so 1.6 gives 0.6. Starting at 0
                // keeps breathers below ambient from making cooled negative.
                if (fired(cyl)) cooled = (float) Math.max(cooled, cyl.intakePressure() - 1.0);
            }
        }
        award(level, EngineMilestones.reachedInduction(new EngineMilestones.Induction(
                state == EngineState.RUNNING, blowerBoost, turboStages, blowerStages,
                twinStages, cooled, overdriven)));
    }

    /** Whether the breather fired; cylinder models answer from their last cycle. */
    static boolean fired(Breather breather) {
        return breather instanceof CylinderModel cyl
                ? cyl.lastCycle().result.fired() : breather.fired();
    }
}
