package com.ixtano.engine;

import com.ixtano.content.camshaft.CompressionBrakeBlockEntity;
import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.content.exhaust.ExhaustBrakeBlockEntity;
import com.ixtano.engine.sim.BrakeLoad;
import com.ixtano.engine.sim.CompressionBrake;
import com.ixtano.engine.sim.CylinderModel;
import com.ixtano.engine.sim.ExhaustBrake;
import com.ixtano.engine.topology.EngineLayout;
import com.simibubi.create.content.kinetics.KineticNetwork;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * The engine's brakes: compression brakes on the piston cam lines and exhaust brakes on the
 * rotary exhaust ports. While something else drives the network, a braking engine publishes a
 * stress impact on its shaft.
 */
final class EngineBrakes {
    /** Ticks that must pass before a rising brake impact is published again. */
    private static final int LOAD_INTERVAL = 5;
    private final EngineController engine;

    /** The compression-brake signal of each cam line, and which lines carry a brake. */
    final int[] lineSignal;
    final boolean[] lineBraked;
    /** The exhaust-brake signal of each port network. */
    private final int[] portSignal;
    private final boolean exhaustBrakes;

    EngineBrakes(EngineController engine) {
        this.engine = engine;
        // The arrays are sized once from the layout and indexed by cam line and port network.
        this.lineSignal = new int[engine.layout.camLines().size()];
        this.lineBraked = new boolean[lineSignal.length];
        this.portSignal = new int[engine.layout.ports().size()];
        boolean any = false;
        for (int i = 0; i < portSignal.length; i++) {
            // Computed once. Every exhaust-brake loop is skipped when no port carries a brake.
            any |= !engine.layout.ports().get(i).exhaustBrakes().isEmpty();
        }
        this.exhaustBrakes = any;
    }

    /** Whether an exhaust brake cuts this rotary cylinder. */
    boolean cuts(EngineLayout.Cylinder cylinder) {
        int slot = cylinder.exhaust();
        // A slot outside the port range reads as uncut.
        return cylinder.rotary() && slot >= 0 && slot < portSignal.length && portSignal[slot] > 0;
    }

    /**
     * Reads the exhaust brakes' redstone signals, then sets each cylinder model's brake: a
     * compression brake for piston cylinders, a fuel cut and choke for braked rotary ones.
     */
    void read(Level level) {
        // Unloaded rotors are skipped, so a port whose rotors are all unloaded reads signal 0.
        for (int slot = 0; exhaustBrakes && slot < portSignal.length; slot++) {
            List<BlockPos> rotors = engine.layout.ports().get(slot).exhaustBrakes();
            int strongest = 0;
            for (int r = 0; r < rotors.size(); r++) {
                if (level.isLoaded(rotors.get(r))) {
                    strongest = Math.max(strongest, Signals.bestNeighbourIgnoring(level, rotors.get(r), EngineInputs.SENSOR_OUTPUT));
                }
            }
            // Each port's change is passed to the inputs before the new signal is stored.
            engine.inputs.moved(strongest != portSignal[slot]);
            portSignal[slot] = strongest;
        }
        for (int i = 0; i < engine.models.size(); i++) {
            CylinderModel model = engine.models.get(i);
            if (model == null) {
                continue;
            }
            EngineLayout.Cylinder cylinder = engine.layout.cylinders().get(i);
            if (cylinder.rotary()) {
                // Without exhaust brakes, the rack and choke of rotary models are left as they
                // are.
                if (exhaustBrakes) {
                    int slot = cylinder.exhaust();
                    int signal = slot < 0 ? 0 : portSignal[slot];
                    // Any signal above zero cuts fuel completely, while the choke scales with the
                    // signal.
                    model.rack = signal > 0 ? 0 : 1;
                    model.choke = ExhaustBrake.strength(signal);
                }
                continue;
            }
            int line = cylinder.camLine();
            // Brake strength depends on whether the line's rack is at or below zero.
            model.brake = line < 0 ? 0 : CompressionBrake.strength(lineSignal[line], engine.racks[line] <= 0);
        }
    }

    /** Decides whether the engine is braking against another source driving its network. */
    void checkDrive(float displayed) {
        boolean braking = false;
        // The scan stops at the first braking model.
        for (int i = 0; !braking && i < engine.models.size(); i++) {
            CylinderModel model = engine.models.get(i);
            braking = model != null && (model.brake > 0 || model.choke > 0);
        }
        // Driven only when braking, turning and sourced, with another source driving the network.
        driven = braking && displayed != 0 && engine.primary.hasSource() && somethingElseDrives();
    }

    /**
     * Whether another source drives this network: another crankshaft counts only while its
     * engine is running, any other source while it adds speed.
     */
    boolean somethingElseDrives() {
        if (!engine.primary.hasNetwork()) {
            return false;
        }
        KineticNetwork network = engine.primary.getOrCreateNetwork();
        for (Map.Entry<KineticBlockEntity, Float> source : network.sources.entrySet()) {
            KineticBlockEntity them = source.getKey();
            // Itself and sources generating no speed are skipped. A crankshaft of this same engine
            // never counts.
            if (them != engine.primary && them.getGeneratedSpeed() != 0) {
                if (them instanceof CrankshaftBlockEntity cranked) {
                    EngineController other = cranked.controller();
                    if (other != null && other != engine && other.readouts.state() == EngineState.RUNNING) {
                        return true;
                    }
                    continue;
                }
                // A source of any other kind counts only while its map value is positive.
                if (source.getValue() > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Returned by {@link #chokes} when the engine has no exhaust brakes. */
    private static final float[] NO_CHOKES = new float[0];

    /** The mean compression-brake strength of the piston cylinders. */
    float compression() {
        float sum = 0;
        int pistons = 0;
        for (int i = 0; i < engine.models.size(); i++) {
            CylinderModel model = engine.models.get(i);
            if (model != null && !engine.layout.cylinders().get(i).rotary()) {
                sum += (float) model.brake;
                pistons++;
            }
        }
        return pistons == 0 ? 0 : sum / pistons;
    }

    /**
     * The exhaust-brake choke per outlet, from each cylinder's choke (NaN for cylinders without a
     * model or exhaust). Returns the shared {@link #NO_CHOKES} when the engine has no exhaust brakes.
     */
    float[] chokes(int[] outletOf, int outlets) {
        if (!exhaustBrakes) {
            return NO_CHOKES;
        }
        float[] chokes = new float[engine.layout.cylinders().size()];
        for (int i = 0; i < chokes.length; i++) {
            CylinderModel model = i < engine.models.size() ? engine.models.get(i) : null;
            chokes[i] = model == null || engine.layout.cylinders().get(i).exhaust() < 0
                    ? Float.NaN : (float) model.choke;
        }
        return EngineSound.perOutlet(outletOf, chokes, outlets);
    }

    /** Whether the engine brakes against another driving source. */
    boolean driven() {
        return driven;
    }

    /** The stress the published brake impact puts on the network at the current speed. */
    float stress() {
        // An impact of 2 at speed -64 puts 128 on the network.
        return engine.primary.brakeImpact() * Math.abs(engine.primary.getTheoreticalSpeed());
    }

    private boolean driven;
    /**
     * Starting at the interval lets the very first rise publish without waiting.
     */
    private int sinceRise = LOAD_INTERVAL;
    private boolean sent;

    /**
     * Sizes the brake impact to the capacity the network has spare and publishes it: a fall is
     * published at once, a rise only past a deadband and at most every {@link #LOAD_INTERVAL} ticks.
     */
    void apply(Level level, double torqueScale) {
        float speed = Math.abs(engine.primary.getTheoreticalSpeed());
        float impact = 0;
        if (driven) {
            // This brake's own stress is taken back out of the network stress so its load does not
            // shrink its own headroom. Capacity 1000 and stress 700, of which 128 is ours, leaves
            // 428 spare.
            impact = (float) BrakeLoad.impact(BrakeLoad.torque(engine.sim.cylinders()), torqueScale,
                    engine.primary.networkCapacity() - (engine.primary.networkStress() - stress()), speed);
        }
        float now = engine.primary.brakeImpact();
        sinceRise++;
        // With 10 published, a fall is anything under 9.99 and a rise anything over 10.3. The 0.1%
        // margin keeps float jitter from republishing, and an exact zero always releases.
        boolean falls = impact < now * 0.999f || (impact == 0 && now != 0);
        boolean rises = impact > now * 1.03f && sinceRise >= LOAD_INTERVAL;
        // The first call always publishes, even an impact of zero.
        if (!sent || falls || rises) {
            sent = true;
            // Only a rise restarts the interval, so falls never hold back the next rise.
            if (rises) {
                sinceRise = 0;
            }
            engine.primary.publishBrake(impact);
        }
        report(level, true);
    }

    /** Releases every brake and clears the published impact. */
    void release(Level level) {
        driven = false;
        Arrays.fill(portSignal, 0);
        engine.primary.publishBrake(0);
        report(level, false);
    }

    /** Reports the brake state to the compression and exhaust brake blocks. */
    private void report(Level level, boolean working) {
        // Read after publishing, so the blocks see the impact just set.
        float took = stress();
        for (int line = 0; line < lineSignal.length; line++) {
            if (!lineBraked[line]) {
                continue;
            }
            boolean cut = engine.racks[line] <= 0;
            // On release every line reports zero strength and zero stress.
            float strength = working ? (float) CompressionBrake.strength(lineSignal[line], cut) : 0;
            List<BlockPos> segments = engine.layout.camLines().get(line).segments();
            for (int i = 0; i < segments.size(); i++) {
                if (LoadedBlocks.blockEntity(level, segments.get(i)) instanceof CompressionBrakeBlockEntity brake) {
                    brake.report(lineSignal[line], strength, cut, strength > 0 ? took : 0);
                }
            }
        }
        for (int slot = 0; exhaustBrakes && slot < portSignal.length; slot++) {
            List<BlockPos> rotors = engine.layout.ports().get(slot).exhaustBrakes();
            if (rotors.isEmpty()) {
                continue;
            }
            // Count each rotor once, by its first chamber.
            int groups = 0;
            for (EngineLayout.Cylinder other : engine.layout.cylinders()) {
                if (other.rotary() && other.chamber() == 0 && other.exhaust() == slot) {
                    groups++;
                }
            }
            for (int i = 0; i < rotors.size(); i++) {
                if (LoadedBlocks.blockEntity(level, rotors.get(i)) instanceof ExhaustBrakeBlockEntity brake) {
                    // Stress is shown on a rotor only while its port is signalled and at least one
                    // rotor uses that port.
                    brake.report(engine.layout.primary(), portSignal[slot], groups, portSignal[slot] > 0 && groups > 0 ? took : 0);
                }
            }
        }
    }
}
