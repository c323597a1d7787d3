/*
 * Turns the engine controller's simulation state into readable output. It classifies the engine
 * into one state and bundles a per-tick summary for the primary block. It also writes per-part
 * status onto the block entities of cylinders, rotor housings, camshafts, turbos, superchargers,
 * batteries, sumps and alternators. syncDiagnostics is the tick entry: it computes state() once
 * and hands it to summary(), which calls diagnose, sourceLines, inductionBoost and pilotLit,
 * before the part writers run. All data is read from the one wrapped controller; the only state
 * kept here is a reused buffer of firing angles. detachParts releases the cylinders, rotor
 * housings, turbos and superchargers again.
 */
package com.ixtano.engine;

import com.ixtano.content.EngineGlow;
import com.ixtano.content.alternator.AlternatorBlockEntity;
import com.ixtano.content.battery.BatteryBlockEntity;
import com.ixtano.content.camshaft.CamshaftBlockEntity;
import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.content.cylinder.CylinderBlockEntity;
import com.ixtano.content.effects.FlameKind;
import com.ixtano.content.rotor.RotorHousingBlockEntity;
import com.ixtano.content.sump.SumpBlockEntity;
import com.ixtano.content.supercharger.SuperchargerBlockEntity;
import com.ixtano.content.turbo.TurbochargerBlockEntity;
import com.ixtano.engine.sim.Breather;
import com.ixtano.engine.sim.Camshaft;
import com.ixtano.engine.sim.CycleResult;
import com.ixtano.engine.sim.CycleStats;
import com.ixtano.engine.sim.CylinderModel;
import com.ixtano.engine.sim.DualMass;
import com.ixtano.engine.sim.Dynamometer;
import com.ixtano.engine.sim.FuelSpec;
import com.ixtano.engine.sim.Roughness;
import com.ixtano.engine.sim.StatusLine;
import com.ixtano.engine.sim.Supercharger;
import com.ixtano.engine.sim.TorqueSource;
import com.ixtano.engine.sim.Torsion;
import com.ixtano.engine.sim.Turbocharger;
import com.ixtano.engine.topology.EngineLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Makes engine control readable: engine-wide status and the per-piece status shown by goggles.
 */
final class EngineReadouts {

    /**
     * The controller whose simulation, layout, part lists and smoothed values every instance
     * method reads.
     */
    private final EngineController e;

    /** Buffer reused by {@link #summary} for the firing timeline, sized for two firings per cylinder. */
    float @Nullable [] firingScratch;

    EngineReadouts(EngineController engine) {
        this.e = engine;
    }

    /** Classifies the engine for the readouts. */
    EngineState state() {
        // A stopped engine reads as stalled before anything else.
        if (e.sim.isStopped())        return EngineState.STALLED;
        // Order matters: a stopped engine reads STALLED even while cranking, and an overstressed
        // primary reads OVERLOADED even if cylinders fired.
        if (e.cranking)               return EngineState.CRANKING;
        if (e.primary.isOverStressed()) return EngineState.OVERLOADED;
        for (CylinderModel m : e.models) {
            // Null model slots are skipped, so only a working cylinder whose last cycle fired
            // makes the engine RUNNING.
            if (m != null && m.lastCycle().result.fired()) return EngineState.RUNNING;
        }
        // Sources past the cylinders are the extra torque sources.
        List<TorqueSource> sources = e.sim.sources();
        // The sources list starts with one entry per cylinder, so indices from cylinders().size()
        // onward are the extra sources; if none of them fired either, the engine is COASTING.
        for (int i = e.sim.cylinders().size(); i < sources.size(); i++) {
            if (sources.get(i).fired()) return EngineState.RUNNING;
        }
        return EngineState.COASTING;
    }

    /** Bundles this tick's readouts. */
    EngineSummary summary(EngineState state, double torqueScale) {
        // firing counts only cylinders that fired while the state is turning; working counts every
        // non-null model slot.
        int firing = 0;
        int working = 0;
        // The buffer is reused across ticks, so only the first listedCount entries are meaningful.
        float[] listed = firingScratch(); // up to two firings per cylinder
        EngineExhaust.SoundBase base = e.exhaust.soundBase();
        // Runs parallel to listed: entry k is the exhaust outlet of firing angle k, so both arrays
        // must be filled and sorted together.
        int[] listedOutlets = e.exhaust.outletScratch();
        int listedCount = 0;
        for (int i = 0; i < e.models.size(); i++) {
            CylinderModel m = e.models.get(i);
            if (m == null) continue;
            working++;
            if (state.turning() && m.lastCycle().result.fired()) firing++;
            Camshaft cam = m.camshaft();
            // Only cylinders with a phase-locked camshaft contribute a firing angle; the others
            // are counted but not listed.
            if (cam != null && cam.isPhaseLocked()) {
                listedOutlets[listedCount] = base.outletOf()[i];
                listed[listedCount++] = (float) m.firingRotorAngle();
            }
        }
        // Rotary housings: the first chamber of each live rotor lists two impulses per
        // revolution, phased by the shaft's direction.
        for (int i = 0; i < e.models.size(); i++) {
            EngineLayout.Cylinder st = e.layout.cylinders().get(i);
            if (e.models.get(i) == null || !st.rotary() || st.chamber() != 0) continue;
            // The double modulo keeps negative products in range. With direction -1 and tdcAngle
            // 300: -300 + 180 = -120, -120 % 360 = -120, +360 = 240, and 240 % 360 = 240. With
            // direction 1 and tdcAngle 90 the angle is 270.
            float base0 = (float) (((e.sim.direction() * st.tdcAngle() + 180.0) % 360.0 + 360.0) % 360.0);
            listedOutlets[listedCount] = base.outletOf()[i];
            listed[listedCount++] = base0;
            listedOutlets[listedCount] = base.outletOf()[i];
            // The second impulse lands in 360 to 720, so the timeline covers two revolutions.
            listed[listedCount++] = base0 + 360.0f;
        }
        // Sorts the angles and reorders the outlets the same way, keeping each pair intact.
        EngineSound.sortFirings(listed, listedOutlets, listedCount);
        // The summary gets a trimmed copy, so it does not share the scratch buffer that the next
        // tick overwrites.
        float[] firing_angles = Arrays.copyOf(listed, listedCount);
        // The sound uses the trimmed outlet list, then is narrowed by the brakes' chokes, computed
        // from the full outlet map and the pipe count.
        EngineSound sound = new EngineSound(
                Arrays.copyOf(listedOutlets, listedCount), base.pipes(),
                base.compression(), base.precision(), e.exhaust.enclosure,
                base.muffles(), base.rotary(), e.brakes.compression()).choked(
                e.brakes.chokes(base.outletOf(), base.pipes().length));
        // A stopped engine has no roughness; otherwise the loss is read from the torque and ripple
        // curves at the mean rpm.
        float rough = (float) (e.sim.isStopped() ? 0.0
                : Dynamometer.roughnessLoss(e.ratings.torqueCurve, e.ratings.rippleCurve,
                e.sim.meanRpm()));
        // Receives the turning-only firing count, so a coasting engine is diagnosed with zero
        // firing cylinders.
        Diagnosis.Report diagnosis = diagnose(state, firing, rough);
        return new EngineSummary(
                state,
                (float) (e.shaft.shownRpm() * EngineController.speedScale()),
                e.primary.publishedCapacity(),
                (float) (e.smoothedLoad * torqueScale),
                (float) (e.sim.fuelRate() * 60.0),
                (float) e.sim.ripple(),
                firing, working,
                (float) e.sim.inertia(), (float) e.sim.lubrication().effective(), e.activeStarter != null,
                firing_angles,
                e.layout.lines(),
                (float) e.sim.lubrication().dilution(), rough,
                (float) e.sim.lubrication().condition(),
                (float) e.sim.thermal().temperature(),
                (float) e.sim.thermal().coolantRate(),
                pilotLit(), e.inputs.filtered,
                (float) Torsion.scaled(e.flexLoss), e.longestLine,
                diagnosis.health(), diagnosis.cause(),
                e.exhaust.muffling(),
                inductionBoost(),
                sourceLines(),
                // A stopped engine reports no oil flow.
                e.sim.isStopped() ? 0.0f : (float) e.oilRate,
                e.wearTotal.total(), e.wearFailures,
                sound,
                (float) e.ambient.intakeLoss,
                e.ambient.intakeCelsius);
    }

    /** Goggle lines from the flywheel, the dual-mass and the extra torque sources, capped at eight. */
    List<StatusLine> sourceLines() {
        // Both the flywheel and dual-mass lines are computed before the fast path, because either
        // one can be null.
        List<TorqueSource> all = e.sim.sources();
        int first = e.sim.cylinders().size();
        StatusLine fly = flywheelLine();
        StatusLine dual = dualMassLine();
        // The common engine carries no extra sources — answer without allocating.
        if (all.size() == first) {
            if (fly == null) return dual == null ? List.of() : List.of(dual);
            return dual == null ? List.of(fly) : List.of(fly, dual);
        }
        List<StatusLine> out = new ArrayList<>();
        if (fly != null) out.add(fly);
        if (dual != null) out.add(dual);
        // The cap of eight also counts the flywheel and dual-mass lines; once it is reached, the
        // remaining sources are not queried at all. Null lists and null lines are skipped.
        for (int i = first; i < all.size() && out.size() < 8; i++) {
            try {
                // Each source is wrapped on its own, so one throwing source does not hide the
                // lines of later sources.
                List<StatusLine> got = all.get(i).status();
                if (got == null) continue;
                for (StatusLine line : got) if (line != null && out.size() < 8) out.add(line);
            } catch (RuntimeException ex) {
                // Report a failing source instead of letting it break the readout.
                EngineProviders.reportSourceFailure(e.layout.primary(), ex);
            }
        }
        // Returns an unmodifiable copy; nulls were filtered out above, so List.copyOf accepts it.
        return List.copyOf(out);
    }

    /** The flywheel's share: ripple with and without it, and the roughness it saves. */
    @Nullable StatusLine flywheelLine() {
        // The inertia without the flywheel is the total minus the layout's flywheel inertia.
        double flywheel = e.layout.flywheelInertia();
        double total = e.sim.inertia();
        double without = total - flywheel;
        double ripple = e.sim.ripple();
        // No flywheel or a stopped engine carry nothing worth showing.
        if (!(flywheel > 0.0 && without > 0.0 && ripple > 0.0) || e.sim.isStopped()) return null;
        // The ripple the engine would show with its own inertia alone.
        double bare = ripple * total / without;
        // Both ripples are multiplied by 100 and rounded. For example, with total 10, flywheel 4
        // and ripple 0.12, without is 6, bare is 0.12 × 10 / 6 = 0.2, and the line shows 12 and
        // 20.
        long rippleTenths = Math.round(ripple * 100);
        long bareTenths = Math.round(bare * 100);
        // Roughness loss the flywheel saves, in hundredths.
        long kept = Math.round((Roughness.loss(bare) - Roughness.loss(ripple)) * 100);
        // A saving that rounds below one hundredth gets the plain NOTE line with two values;
        // otherwise the GOOD line adds the saving as a third value.
        return kept < 1
                ? StatusLine.of("create_engines.goggles.flywheel",
                        StatusLine.Tone.NOTE, String.valueOf(rippleTenths), String.valueOf(bareTenths))
                : StatusLine.of("create_engines.goggles.flywheel.keeps",
                        StatusLine.Tone.GOOD, String.valueOf(rippleTenths), String.valueOf(bareTenths),
                        String.valueOf(kept));
    }

    /** The dual-mass dividend: ripple seen outside, and how much the spring is taking. */
    @Nullable StatusLine dualMassLine() {
        double isolated = e.sim.isolatedInertia();
        // The negated comparison also rejects NaN, so only a positive isolated inertia produces a
        // line.
        if (!(isolated > 0.0)) return null;
        double rpm = e.sim.meanRpm();
        // The isolation share depends on the mean rpm relative to the isolation resonance rpm.
        double share = DualMass.isolation(rpm, e.sim.isolationResonanceRpm());
        // The ripple is rescaled by inertia over this effective inertia at the current rpm, then
        // shown in hundredths.
        double withoutIt = DualMass.effectiveInertia(
                e.sim.inertia(), isolated, rpm, e.sim.isolationResonanceRpm());
        // Isolation share as a percentage, rounded to tens.
        long isolatedTenths = Math.round(share * 10) * 10L;
        // Ripple as seen through the effective inertia, in hundredths.
        long rippleTenths = Math.round(e.sim.ripple() * e.sim.inertia() / withoutIt * 100);
        // The GOOD tone starts at 50. A share of 0.46 rounds to 5, giving 50 and GOOD; a share of
        // 0.44 gives 40 and NOTE.
        return StatusLine.of("create_engines.goggles.dual_mass",
                isolatedTenths >= 50 ? StatusLine.Tone.GOOD : StatusLine.Tone.NOTE,
                String.valueOf(isolatedTenths), String.valueOf(rippleTenths));
    }

    /** The single engine-wide boost readout: the highest boost of any turbo or supercharger. */
    float inductionBoost() {
        // Starting at zero means an engine without turbos or blowers shows 0, and negative boosts
        // never show.
        double max = 0;
        for (Turbocharger t : e.turbos) max = Math.max(max, t.boost());
        for (Supercharger s : e.blowers) max = Math.max(max, s.boost());
        return (float) max;
    }

    /** Reads the cylinders' faults and the engine's state to the single verdict and colour. */
    Diagnosis.Report diagnose(EngineState state, int firing, float rough) {
        // Number of cylinders per fault kind; healthy cylinders get no key.
        Map<Diagnosis.Cause, Integer> faultCounts = new EnumMap<>(Diagnosis.Cause.class);
        for (int i = 0; i < e.models.size(); i++) {
            CylinderModel m = e.models.get(i);
            // A null model is an unbuilt slot: it counts as BUILD if it has faults and as healthy
            // otherwise. A built cylinder is judged from its faults and its last cycle.
            int faults = e.faultsOf(e.layout.cylinders().get(i));
            Diagnosis.Cause cyl = m == null
                    ? (faults == 0 ? Diagnosis.Cause.NONE : Diagnosis.Cause.BUILD)
                    : Diagnosis.ofCylinder(faults, m.lastCycle().result);
            if (cyl != Diagnosis.Cause.NONE) faultCounts.merge(cyl, 1, Integer::sum);
        }
        // Without cylinders, the firing torque sources count as the working ones.
        int cylinders = e.models.size();
        // With no cylinder slots, the firing count passed in is zero, so each fired source is
        // counted. The working count is then set to that total, and every firing source counts as
        // working.
        if (cylinders == 0) {
            for (TorqueSource src : e.sim.sources()) if (src.fired()) firing++;
            cylinders = firing;
        }
        return Diagnosis.assess(state.turning(), cylinders, firing,
                faultCounts, rough, e.sim.lubrication().effective(),
                e.sim.thermal().cold());
    }

    /**
     * True only when some cylinder's last cycle both fired and used a positive pilot shot.
     */
    boolean pilotLit() {
        for (CylinderModel m : e.models) {
            if (m != null && m.lastCycle().pilotShot > 0 && m.lastCycle().result.fired()) {
                return true;
            }
        }
        return false;
    }

    /** Writes the per-tick byproducts onto the partnered blocks for their renderers. */
    void syncDiagnostics(Level level, double torqueScale) {
        // The state is computed once, so the summary, glow, milestones and pollution all see the
        // same classification.
        EngineState state = state();
        // Only a turning engine marks its primary block changed.
        if (state.turning()) {
            level.blockEntityChanged(e.primary.getBlockPos());
        }
        // The enclosure is refreshed before summary(), because the engine sound in the summary
        // reads e.exhaust.enclosure.
        e.exhaust.refreshEnclosure(level);
        e.primary.updateSummary(summary(state, torqueScale));
        // Glow is lit only for RUNNING and OVERLOADED; CRANKING, COASTING and STALLED switch it
        // off.
        glow(level, state == EngineState.RUNNING || state == EngineState.OVERLOADED);
        e.reporter.reportMilestones(level, state);
        syncTurbos(level);
        syncSuperchargers(level);
        e.exhaust.catchSoot(level);
        e.exhaust.emitPollution(level, state);
        // Keep every crankshaft segment pointed at the primary.
        for (EngineLayout.Segment seg : e.layout.segments()) {
            // Positions that do not hold the expected block entity are skipped here and in every
            // loop below.
            if (LoadedBlocks.blockEntity(level, seg.pos()) instanceof CrankshaftBlockEntity crank) {
                crank.setPrimary(e.layout.primary(), seg.sense());
            }
        }
        // Rotor housings get one status per chamber; piston cylinders their full status.
        for (int i = 0; i < e.models.size(); i++) {
            EngineLayout.Cylinder cy = e.layout.cylinders().get(i);
            if (cy.rotary()) {
                if (LoadedBlocks.blockEntity(level, cy.pos()) instanceof RotorHousingBlockEntity h) {
                    // Each chamber of a housing is written separately, keyed by its chamber index,
                    // using status().
                    h.updateChamber(cy.chamber(), status(cy, e.models.get(i)));
                }
            } else if (LoadedBlocks.blockEntity(level, cy.pos()) instanceof CylinderBlockEntity cb) {
                CylinderModel m = e.models.get(i);
                // A stopped engine has no cycle to show: its last one is over.
                CycleStats cycle = m == null || e.sim.isStopped() ? null : m.lastCycle();
                // NaN means no reading; only a phase-locked camshaft gives a timing error,
                // measured in the shaft's current direction.
                float timingError = Float.NaN;
                if (m != null && m.camshaft() != null && m.camshaft().isPhaseLocked()) {
                    timingError = (float) m.timingError(e.sim.direction());
                }
                FuelSpec cylFuel = m == null ? null : m.fuelSupply.fuel();
                // The compression temperature is shown only when the last cycle injected fuel;
                // otherwise it is NaN.
                float compTemp = (cycle == null || cycle.fuelInjected <= 0)
                        ? Float.NaN : (float) cycle.compressionTemp;
                List<BlockPos> exhaust = e.exhaust.openings(cy.exhaust());
                // Matches status() for rotor chambers, but also carries the camshaft timing, lobe,
                // lobe shift and the input fuel cut that chambers lack.
                cb.updateStatus(new CylinderStatus(
                        e.layout.primary(), e.faultsOf(cy),
                        cycle == null ? CycleResult.NONE : cycle.result,
                        cycle != null && cycle.rich(),
                        (float) cy.tdcAngle(), timingError, compTemp,
                        cylFuel == null ? Float.NaN : (float) cylFuel.autoignitionTemp(),
                        cy.lobe(), exhaust, cycle != null && cycle.lean(),
                        (cycle == null || cycle.equivalence <= 0.0)
                                ? Float.NaN : (float) cycle.equivalence,
                        cy.sparkPlug(), m == null ? 0f : (float) m.fouling(),
                        m == null ? 0f : (float) m.lobeShift(),
                        e.exhaust.openings(cy.intake()),
                        cycle == null ? 0f : (float) cycle.preignition,
                        e.inputs.fuelCut(cy),
                        e.exhaust.muffled(cy.exhaust()),
                        InjectorHint.of(m),
                        FlameKind.of(cylFuel)));
            }
        }
        // Reattach batteries, sumps and alternators to this engine on every pass.
        for (BlockPos bpos : e.layout.batteries()) {
            if (LoadedBlocks.blockEntity(level, bpos) instanceof BatteryBlockEntity bat) {
                bat.attachToEngine(e.layout.primary());
            }
        }
        for (BlockPos spos : e.layout.sumps()) {
            if (LoadedBlocks.blockEntity(level, spos) instanceof SumpBlockEntity sump) {
                sump.attachToEngine(e.layout.primary());
            }
        }
        for (BlockPos apos : e.layout.alternators()) {
            if (LoadedBlocks.blockEntity(level, apos) instanceof AlternatorBlockEntity alt) {
                // Each alternator receives the full battery and alternator lists along with the
                // primary position.
                alt.attachToEngine(e.layout.primary(), e.layout.batteries(), e.layout.alternators());
                // An alternator on the engine's own network runs at the engine's speed scale.
                alt.setGearing(e.inputs.onEngineNetwork(alt) ? EngineController.speedScale() : 1.0);
            }
        }
        // Camshafts are indexed in parallel with layout.camLines() and e.racks, so these lists
        // must stay the same length and order.
        for (int ci = 0; ci < e.camshafts.size(); ci++) {
            Camshaft cam = e.camshafts.get(ci);
            for (BlockPos pos : e.layout.camLines().get(ci).segments()) {
                if (LoadedBlocks.blockEntity(level, pos) instanceof CamshaftBlockEntity cb) {
                    int members = 0;
                    float err = Float.NaN;
                    // members counts the cylinders whose lobe sits on this segment. err takes the
                    // first phase-locked member's timing error and stays NaN if there is none.
                    for (int i = 0; i < e.models.size(); i++) {
                        EngineLayout.Cylinder cy = e.layout.cylinders().get(i);
                        if (pos.equals(cy.lobe())) {
                            members++;
                            CylinderModel m = e.models.get(i);
                            if (m != null && cam.isPhaseLocked() && Float.isNaN(err)) {
                                err = (float) m.timingError(e.sim.direction());
                            }
                        }
                    }
                    cb.updateStatus(e.layout.primary(), (float) cam.ratio,
                            cam.isPhaseLocked(), (float) e.racks[ci], members, err);
                }
            }
        }
    }

    /**
     * Releases the cylinders, rotor housings, turbos and superchargers from this engine.
     */
    void detachParts(Level level) {
        // Each cylinder position is released according to the block found there: a housing clears
        // its chambers, a piston cylinder detaches.
        for (EngineLayout.Cylinder cy : e.layout.cylinders()) {
            BlockEntity be = LoadedBlocks.blockEntity(level, cy.pos());
            if (be instanceof RotorHousingBlockEntity h) {
                h.clearChambers();
            } else if (be instanceof CylinderBlockEntity cb) {
                cb.detachFromEngine();
            }
        }
        for (EngineLayout.Turbo t : e.layout.turbos()) {
            if (LoadedBlocks.blockEntity(level, t.pos()) instanceof TurbochargerBlockEntity tb) {
                tb.detachFromEngine();
            }
        }
        for (EngineLayout.Inline s : e.layout.superchargers()) {
            if (LoadedBlocks.blockEntity(level, s.pos()) instanceof SuperchargerBlockEntity sb) {
                sb.detachFromEngine();
            }
        }
        // After the parts are released, the controller's manifolds are cooled as the last step.
        e.manifolds.cool(level);
    }

    /** Lights the running cylinders' engine glow, powering off the rest. */
    void glow(Level level, boolean on) {
        // Every slot is visited, so null models are switched off even when on is true.
        for (int i = 0; i < e.models.size(); i++) {
            EngineLayout.Cylinder cy = e.layout.cylinders().get(i);
            boolean lit = on && e.models.get(i) != null;
            // Rotary housings and headless cylinders glow at their own block.
            BlockPos glowPos = cy.rotary() || cy.head() == null ? cy.pos() : cy.head();
            EngineGlow.set(level, glowPos, lit);
        }
    }

    /**
     * Builds one rotary chamber's goggle status.
     */
    CylinderStatus status(EngineLayout.Cylinder cy, @Nullable CylinderModel m) {
        // A stopped engine shows no cycle, the same rule the piston branch of syncDiagnostics
        // uses.
        CycleStats cycle = m == null || e.sim.isStopped() ? null : m.lastCycle();
        FuelSpec fuel = m == null ? null : m.fuelSupply.fuel();
        List<BlockPos> exhaust = e.exhaust.openings(cy.exhaust());
        return new CylinderStatus(
                e.layout.primary(), e.faultsOf(cy),
                cycle == null ? CycleResult.NONE : cycle.result,
                cycle != null && cycle.rich(),
                (float) cy.tdcAngle(),
                // No camshaft timing.
                Float.NaN,
                cycle == null || cycle.fuelInjected <= 0
                        ? Float.NaN : (float) cycle.compressionTemp,
                fuel == null ? Float.NaN : (float) fuel.autoignitionTemp(),
                // A chamber has no camshaft lobe.
                null,
                exhaust,
                cycle != null && cycle.lean(),
                cycle == null || cycle.equivalence <= 0.0
                        ? Float.NaN : (float) cycle.equivalence,
                cy.sparkPlug(),
                m == null ? 0f : (float) m.fouling(),
                // No lobe shift without a lobe.
                0f,
                e.exhaust.openings(cy.intake()),
                cycle == null ? 0f : (float) cycle.preignition,
                false,
                e.exhaust.muffled(cy.exhaust()),
                InjectorHint.of(m),
                FlameKind.of(fuel));
    }

    /**
     * Blowers are indexed in parallel with layout.superchargers(); entry i of one matches entry i
     * of the other.
     */
    void syncSuperchargers(Level level) {
        for (int i = 0; i < e.blowers.size(); i++) {
            Supercharger s = e.blowers.get(i);
            BlockPos pos = e.layout.superchargers().get(i).pos();
            if (LoadedBlocks.blockEntity(level, pos) instanceof SuperchargerBlockEntity sb) {
                sb.updateBlower(e.layout.primary(), s.compressor().size(), (float) s.boost(), (float) s.bypass());
            }
        }
    }

    /**
     * Simulated turbos are indexed in parallel with layout.turbos(), and each block gets a fresh
     * TurboStatus.
     */
    void syncTurbos(Level level) {
        for (int i = 0; i < e.turbos.size(); i++) {
            EngineLayout.Turbo t = e.layout.turbos().get(i);
            Turbocharger turbo = e.turbos.get(i);
            if (LoadedBlocks.blockEntity(level, t.pos()) instanceof TurbochargerBlockEntity tb) {
                tb.updateStatus(e.layout.primary(), new TurboStatus(
                        (float) turbo.spool(), (float) turbo.boost(), (float) turbo.wastegate(),
                        (float) turbo.backPressure(), (float) charge(turbo),
                        !turbo.compressor().isEmpty(),
                        !turbo.turbine().isEmpty(),
                        (float) turbo.vanes(),
                        turbo.antiLagging(),
                        (float) e.sim.thermal().temperature(),
                        turbo.offThrottle,
                        e.exhaust.openings(t.exhaust())));
            }
        }
    }

    /**
     * Highest intake pressure above ambient among the cylinders this turbo's compressor feeds.
     */
    static double charge(Turbocharger turbo) {
        // Pressure is measured against an ambient of 1.0 and starts at zero, so cylinders below
        // ambient report 0. Intake pressures of 1.4 and 1.2 give a charge of 0.4.
        double charge = 0;
        for (Breather cylinder : turbo.compressor()) {
            charge = Math.max(charge, cylinder.intakePressure() - 1.0);
        }
        return charge;
    }

    float[] firingScratch() {
        // Allocated on the first call with two slots per model (at least one), then reused on
        // later calls.
        if (firingScratch == null) firingScratch = new float[Math.max(1, 2 * e.models.size())];
        return firingScratch;
    }
}
