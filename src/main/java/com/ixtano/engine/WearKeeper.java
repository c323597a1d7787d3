/*
 * Advances the wear of an engine's cylinders, rotor housings, spark plugs and turbos once per wear
 * step, then rolls for part failures and records each failure on the block entities with sound and
 * particles. Static readers (wearFaults, read, failedTurbos, failureCounts) look only at loaded
 * blocks and turn them into fault bits, a mean wear and failure counts. The instance methods pair
 * models.get(i) with layout.cylinders().get(i), and tickTurbos pairs sims with layout.turbos() the
 * same way. Each model's wear state is rebuilt from the blocks. The static film, temperature and
 * roll suppliers replace the live values whenever they are set.
 */
package com.ixtano.engine;

import com.ixtano.content.battery.BatteryBlockEntity;
import com.ixtano.content.cylinder.CylinderBlock;
import com.ixtano.content.cylinder.CylinderBlockEntity;
import com.ixtano.content.head.CylinderHeadBlock;
import com.ixtano.content.head.CylinderHeadBlockEntity;
import com.ixtano.content.rotor.RotorHousingBlock;
import com.ixtano.content.rotor.RotorHousingBlockEntity;
import com.ixtano.content.turbo.TurbochargerBlockEntity;
import com.ixtano.engine.sim.ApexSeals;
import com.ixtano.engine.sim.CycleStats;
import com.ixtano.engine.sim.CylinderModel;
import com.ixtano.engine.sim.Knock;
import com.ixtano.engine.sim.PlugWear;
import com.ixtano.engine.sim.Tuning;
import com.ixtano.engine.sim.TurboWear;
import com.ixtano.engine.sim.Turbocharger;
import com.ixtano.engine.sim.Wear;
import com.ixtano.engine.sim.WearFailures;
import com.ixtano.engine.sim.WearPace;
import com.ixtano.engine.sim.WearTotal;
import com.ixtano.engine.topology.CylinderFault;
import com.ixtano.engine.topology.EngineLayout;
import com.ixtano.registry.CESounds;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.DoubleSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Writes each cylinder's wear onto its block entities and rolls for part
 * failures: a thrown rod takes the piston with it and breaks the head.
 */
public final class WearKeeper {

    /** Ticks between wear updates. */
    public static final int INTERVAL = 20;

    /**
     * Below this speed the crank counts as stopped: no knock wear, no failure
     * rolls and no heat soak.
     */
    private static final double TURNING_FROM_RPM = 1.0;

    /**
     * Index-paired with models: entry i of layout.cylinders() is the cylinder behind
     * models.get(i), and a null model means that cylinder is skipped by every instance method.
     */
    private final EngineLayout layout;
    private final List<CylinderModel> models;

    /** When set, replaces the oil film value used for wear. */
    public static volatile DoubleSupplier filmOverride = null;

    /** When set, replaces the temperature used for wear. */
    public static volatile DoubleSupplier temperatureOverride = null;

    /** When set, replaces the random roll that decides a failing part. */
    public static volatile DoubleSupplier roller = null;

    /**
     * The list is kept by reference, so refresh, applyFitted and tick write model.wear straight
     * into the CylinderModel objects the caller holds.
     */
    public WearKeeper(EngineLayout layout, List<CylinderModel> models) {
        this.layout = layout;
        this.models = models;
    }

    /** Each loaded cylinder's fault bits, keyed by its position; cylinders without faults are left out. */
    public static Map<BlockPos, Integer> wearFaults(Level level, EngineLayout layout) {
        // Rotary cylinders only ever report APEX_FAILED. For piston cylinders a broken head hides
        // the blown and warped bits. A thrown rod, which breaks the head, therefore shows as
        // THROWN_ROD|BROKEN_HEAD, while a head that is blown and warped but not broken shows as
        // BLOWN_GASKET|WARPED_HEAD.
        Map<BlockPos, Integer> faults = new HashMap<>();
        for (EngineLayout.Cylinder cylinder : layout.cylinders()) {
            if (cylinder.rotary()) {
                if (rotor(level, cylinder) instanceof RotorHousingBlockEntity housing
                        && housing.apexFailed()) {
                    faults.put(cylinder.pos(), CylinderFault.APEX_FAILED.bit());
                }
                // Skips the piston checks, since body() would find no CylinderBlockEntity at a
                // rotor housing anyway.
                continue;
            }
            int bits = 0;
            CylinderHeadBlockEntity head = head(level, cylinder);
            if (head != null && head.broken()) bits |= CylinderFault.BROKEN_HEAD.bit();
            else if (head != null && head.blown()) bits |= CylinderFault.BLOWN_GASKET.bit();
            if (head != null && !head.broken() && head.warped()) {
                bits |= CylinderFault.WARPED_HEAD.bit();
            }
            CylinderBlockEntity body = body(level, cylinder);
            if (body != null && body.thrown()) bits |= CylinderFault.THROWN_ROD.bit();
            if (body != null && body.seized()) bits |= CylinderFault.SEIZED.bit();
            // Only cylinders with at least one bit get an entry, so an empty map means no loaded
            // cylinder has a fault.
            if (bits != 0) faults.put(cylinder.pos(), bits);
        }
        return faults;
    }

    /**
     * Null when the cylinder has no head position, its chunk is not loaded, or the block entity
     * there is another type. The loaded check comes first, so LoadedBlocks is only asked about
     * loaded positions.
     */
    private static @Nullable CylinderHeadBlockEntity head(Level level, EngineLayout.Cylinder cylinder) {
        return cylinder.head() != null && level.isLoaded(cylinder.head())
                && LoadedBlocks.blockEntity(level, cylinder.head()) instanceof CylinderHeadBlockEntity head
                ? head : null;
    }

    /**
     * rotor() and body() both look at cylinder.pos(), so the block entity type decides which one
     * answers and the other returns null.
     */
    private static @Nullable RotorHousingBlockEntity rotor(Level level, EngineLayout.Cylinder cylinder) {
        return level.isLoaded(cylinder.pos())
                && LoadedBlocks.blockEntity(level, cylinder.pos()) instanceof RotorHousingBlockEntity housing
                ? housing : null;
    }

    private static @Nullable CylinderBlockEntity body(Level level, EngineLayout.Cylinder cylinder) {
        return level.isLoaded(cylinder.pos())
                && LoadedBlocks.blockEntity(level, cylinder.pos()) instanceof CylinderBlockEntity body
                ? body : null;
    }

    /** The engine's average wear. */
    public static float total(Level level, EngineLayout layout) {
        // Keeps only the mean; the part count and battery draw from the reading are dropped.
        return (float) read(level, layout).total();
    }

    /** Mean wear over the parts read, how many parts were read, and the summed battery wear drawn. */
    record Reading(double total, int parts, double batteries) {}

    /** Reads the wear of every loaded part of the engine. */
    static Reading read(Level level, EngineLayout layout) {
        // Sized for the worst case: four parts per piston cylinder (piston, rod, gasket, plug)
        // plus one per turbo and battery. Rotary chambers add at most two, and only from chamber
        // 0. For example, 2 cylinders, 1 turbo and 1 battery give 10 slots, and fully fitted parts
        // fill all 10.
        double[] parts = new double[4 * layout.cylinders().size()
                + layout.turbos().size()
                + layout.batteries().size()];
        int count = 0;
        double drawn = 0;

        for (EngineLayout.Cylinder cylinder : layout.cylinders()) {
            if (cylinder.rotary()) {
                // One apex set per rotor, read off the leading chamber's housing.
                if (cylinder.chamber() == 0
                        && rotor(level, cylinder) instanceof RotorHousingBlockEntity housing) {
                    // A failed apex set counts as fully worn, whatever wear value it still holds.
                    parts[count++] = housing.apexFailed() ? 1.0 : housing.apexWear();
                    if (housing.getBlockState().getValue(RotorHousingBlock.HAS_SPARK_PLUG)) {
                        parts[count++] = housing.plugWear();
                    }
                }
                continue;
            }
            CylinderBlockEntity body = body(level, cylinder);
            if (body != null) {
                // throwRod clears HAS_ROD on the block state, so reading the flags would drop the
                // thrown parts from the mean. Counting both as 1.0 keeps the failure weighing on
                // the total.
                if (body.thrown()) {
                    parts[count++] = 1.0;
                    parts[count++] = 1.0;
                } else {
                    BlockState bodyState = body.getBlockState();
                    // Parts that are not fitted add no entry, so an empty bore does not pull the
                    // mean down.
                    if (bodyState.getValue(CylinderBlock.HAS_PISTON)) parts[count++] = body.pistonWear();
                    if (bodyState.getValue(CylinderBlock.HAS_ROD)) parts[count++] = body.rodWear();
                }
            }
            CylinderHeadBlockEntity head = head(level, cylinder);
            if (head != null) {
                // A failed head reads as full wear.
                parts[count++] = (head.broken() || head.blown() || head.warped()) ? 1.0 : head.gasketWear();
                if (head.getBlockState().getValue(CylinderHeadBlock.HAS_SPARK_PLUG)) {
                    parts[count++] = head.plugWear();
                }
            }
        }
        // Unloaded turbos add nothing and do not lower the mean.
        for (EngineLayout.Turbo turbo : layout.turbos()) {
            if (turbo(level, turbo.pos()) instanceof TurbochargerBlockEntity be) {
                // A failed turbo reads as full wear.
                parts[count++] = be.failed() ? 1.0 : be.wear();
            }
        }
        // Battery wear counts as one part in the mean, and its drawn wear is summed separately
        // into the reading.
        for (BlockPos pos : layout.batteries()) {
            if (level.isLoaded(pos)
                    && LoadedBlocks.blockEntity(level, pos) instanceof BatteryBlockEntity battery) {
                parts[count++] = battery.wear();
                drawn += battery.drawnWear();
            }
        }

        // Only the first count entries are filled, so count is passed along with the array.
        return new Reading(WearTotal.exactMean(parts, count), count, drawn);
    }

    /** Packs the fault counts, with no failed turbos. */
    public static long failureCounts(Map<BlockPos, Integer> faults) {
        // Same packing as the two-argument form with a failed-turbo count of zero.
        return failureCounts(faults, 0);
    }

    /**
     * Counts cylinders, not bits. A cylinder with a thrown rod is not also counted as a blown
     * gasket, and BROKEN_HEAD is not counted at all. For example, {A: THROWN_ROD|BROKEN_HEAD, B:
     * BLOWN_GASKET|WARPED_HEAD} gives rods 1, gaskets 1 and warped 1.
     */
    public static long failureCounts(Map<BlockPos, Integer> faults, int turbos) {
        int rods = 0, gaskets = 0, seized = 0, apex = 0, warped = 0;
        for (int bits : faults.values()) {
            if ((bits & CylinderFault.THROWN_ROD.bit()) != 0) rods++;
            else if ((bits & CylinderFault.BLOWN_GASKET.bit()) != 0) gaskets++;
            if ((bits & CylinderFault.SEIZED.bit()) != 0) seized++;
            if ((bits & CylinderFault.APEX_FAILED.bit()) != 0) apex++;
            if ((bits & CylinderFault.WARPED_HEAD.bit()) != 0) warped++;
        }
        return WearFailures.pack(rods, gaskets, seized, apex, warped, turbos);
    }

    private static @Nullable TurbochargerBlockEntity turbo(Level level, BlockPos pos) {
        return level.isLoaded(pos)
                && LoadedBlocks.blockEntity(level, pos) instanceof TurbochargerBlockEntity turbo
                ? turbo : null;
    }

    /** How many loaded turbos have failed. */
    public static int failedTurbos(Level level, EngineLayout layout) {
        // Only loaded turbos are checked, so a failed turbo in an unloaded chunk is not counted.
        int failed = 0;
        for (EngineLayout.Turbo placed : layout.turbos()) {
            if (turbo(level, placed.pos()) instanceof TurbochargerBlockEntity be && be.failed()) failed++;
        }
        return failed;
    }

    /**
     * Wears each turbo by its own boost and rolls for its failure; nothing
     * wears while stopped. True when one failed.
     */
    public boolean tickTurbos(Level level, List<Turbocharger> sims,
                              double temperature, double film, boolean stopped) {
        // Returns before any wear or roll, so a stopped engine neither wears its turbos nor rolls
        // for their failure.
        if (stopped) return false;
        // Each call stands for one second of running, which matches INTERVAL of 20 ticks at the
        // game's 20 ticks per second.
        double seconds = 1.0;
        // Each override is read once into a local, so every turbo in this call sees the same film
        // and temperature.
        DoubleSupplier forcedFilm = filmOverride;
        double filmNow = forcedFilm != null ? forcedFilm.getAsDouble() : film;
        DoubleSupplier heat = temperatureOverride;
        double temperatureNow = heat != null ? heat.getAsDouble() : temperature;
        // sims.get(i) is paired with layout.turbos().get(i), so both lists must follow the same
        // order.
        for (int i = 0; i < sims.size(); i++) {
            BlockPos pos = layout.turbos().get(i).pos();
            TurbochargerBlockEntity be = turbo(level, pos);
            // A failed turbo takes no further wear and never rolls again.
            if (be == null || be.failed()) continue;
            double boost = sims.get(i).boost();
            be.addWear(TurboWear.wear(boost, temperatureNow, filmNow, WearPace.seconds(seconds)));
            // The failure chance uses the wear after this step's addition.
            if (roll(level, TurboWear.failureChance(be.wear(), boost, seconds))) {
                be.fail();
                level.playSound(null, pos, CESounds.TURBO_FAIL.get(), SoundSource.BLOCKS, 1.2f, 1.0f);
                smoke(level, pos);
                // Stops at the first failure, so any turbos after it take no wear in this call.
                return true;
            }
        }
        return false;
    }

    /** Rebuild the runtime models' wear from what the blocks hold. */
    public void refresh(Level level) {
        // Piston cylinders need both body and head loaded, otherwise their model gets Wear.NONE.
        // Every chamber of a rotor reads the same housing, so all of them take its state. Null
        // models are left alone.
        for (int i = 0; i < models.size(); i++) {
            CylinderModel model = models.get(i);
            EngineLayout.Cylinder cylinder = layout.cylinders().get(i);
            if (model == null || !cylinder.rotary()) {
                if (model != null) {
                    CylinderBlockEntity body = body(level, cylinder);
                    CylinderHeadBlockEntity head = head(level, cylinder);
                    model.wear = (body == null || head == null) ? Wear.NONE : worn(body, head);
                }
                continue;
            }
            RotorHousingBlockEntity housing = rotor(level, cylinder);
            model.wear = housing == null ? Wear.NONE : rotorState(housing);
        }
    }

    /**
     * Builds up the state in layers: piston and gasket wear plus the gasket kind and item, then
     * the rod kind, then the plug wear if a plug is fitted, and finally the warped wrapper over
     * the whole state.
     */
    private static Wear.State worn(CylinderBlockEntity body, CylinderHeadBlockEntity head) {
        Wear.State state = Wear.of(body.pistonWear(), head.gasket(),
                head.gasketWear(), head.hasGasketItem());
        state = Wear.withRod(state, body.rodKind());
        if (head.getBlockState().getValue(CylinderHeadBlock.HAS_SPARK_PLUG)) {
            state = Wear.withPlug(state, head.plugWear());
        }
        return head.warped() ? Wear.warped(state) : state;
    }

    /**
     * Rotary state comes from apex wear alone, with the plug added only when the housing has one.
     */
    private static Wear.State rotorState(RotorHousingBlockEntity housing) {
        Wear.State state = ApexSeals.state(housing.apexWear());
        return housing.getBlockState().getValue(RotorHousingBlock.HAS_SPARK_PLUG)
                ? Wear.withPlug(state, housing.plugWear()) : state;
    }

    /** A fresh assembly starts on a fresh gasket, where one is fitted. */
    public void applyFitted(Level level) {
        // Ignores stored wear. A piston cylinder with a gasket item starts from Wear.fitted,
        // otherwise from NONE. Unlike refresh, a loaded body still passes on its rod kind when the
        // head is missing, and rotary chambers always get NONE.
        for (int i = 0; i < models.size(); i++) {
            CylinderModel model = models.get(i);
            EngineLayout.Cylinder cylinder = layout.cylinders().get(i);
            if (model == null) continue;
            CylinderHeadBlockEntity head = cylinder.rotary() ? null : head(level, cylinder);
            Wear.State state = (head != null && head.hasGasketItem())
                    ? Wear.fitted(head.gasket()) : Wear.NONE;
            CylinderBlockEntity body = cylinder.rotary() ? null : body(level, cylinder);
            model.wear = body == null ? state : Wear.withRod(state, body.rodKind());
        }
    }

    /** True when a part failed this tick. */
    public boolean tick(Level level, double rpm, double temperature,
                        double film, double load) {
        // The rpm is scaled against the engine limit by WearPace, and span is the pace for one
        // second, matching the turbo step.
        double seconds = 1.0;
        double linear = WearPace.rpm(rpm, EngineController.engineLimit());
        double span = WearPace.seconds(seconds);
        // The overrides replace the parameters for the whole tick, so every cylinder and the apex
        // wear below see the forced values.
        DoubleSupplier forcedFilm = filmOverride;
        if (forcedFilm != null) film = forcedFilm.getAsDouble();
        DoubleSupplier heat = temperatureOverride;
        if (heat != null) temperature = heat.getAsDouble();
        // Limits the dry warning to one sound per tick across all cylinders.
        boolean warnedDry = false;

        for (int i = 0; i < models.size(); i++) {
            CylinderModel model = models.get(i);
            EngineLayout.Cylinder cylinder = layout.cylinders().get(i);
            if (model == null) continue;

            // Rotary chambers wear their shared rotor housing instead.
            if (cylinder.rotary()) {
                // An apex failure ends the tick at once, so later cylinders take no wear this
                // step.
                if (wearApex(level, cylinder, model, rpm, temperature, film, seconds)) return true;
                continue;
            }

            CylinderBlockEntity body = body(level, cylinder);
            if (body == null) continue;
            CylinderHeadBlockEntity head = head(level, cylinder);
            // A cylinder without a loaded head takes no wear, and neither does one whose head is
            // broken, even if its body is loaded.
            if (head == null || head.broken()) continue;
            // Failed parts no longer wear.
            if (body.thrown() || body.seized()) continue;

            BlockState bodyState = body.getBlockState();
            boolean hasPiston = bodyState.getValue(CylinderBlock.HAS_PISTON);
            boolean hasRod = bodyState.getValue(CylinderBlock.HAS_ROD);
            boolean forged = bodyState.getValue(CylinderBlock.FORGED_PISTON);

            // Knock wear only counts from a cycle that fired while the crank was turning.
            CycleStats knocked = model.lastCycle();
            // Preignition counts only when the crank is at least at TURNING_FROM_RPM and the last
            // cycle fired; otherwise knock adds zero.
            double preignition = (rpm >= TURNING_FROM_RPM && knocked.result.fired())
                    ? knocked.preignition : 0;
            // A missing piston or rod passes 0 for its share, so only fitted parts wear.
            body.addWear(
                    hasPiston ? Wear.pistonWear(linear, temperature, film, span, forged)
                            + Knock.pistonWear(preignition, linear, span, forged) : 0,
                    hasRod ? Wear.rodWear(body.rodKind(),
                            linear, temperature, film, load, span) : 0);
            // Gasket wear is scaled by the fuel factor of the cylinder's current fuel. It is still
            // added after a blow, though read() then reports the gasket as 1.0.
            head.addGasketWear(Wear.gasketWear(head.gasket(), linear, temperature,
                    model.intakePressure, span) * Wear.gasketFuelFactor(model.fuelSupply.fuel()));
            if (head.getBlockState().getValue(CylinderHeadBlock.HAS_SPARK_PLUG)) {
                head.addPlugWear(PlugWear.wear(linear,
                        model.coil.installed(), model.fouling(), span));
            }
            // Rebuilt after the additions so the model runs on this step's wear.
            model.wear = worn(body, head);

            // Without a piston the dry time resets, so a newly fitted piston starts from zero.
            if (!hasPiston) {
                body.setDryTime(0);
            } else {
                // The value before the update is kept so Wear.warns can compare it with the new
                // one to detect a crossing.
                double before = body.dryTime();
                body.setDryTime(Wear.dryTime(before, film, temperature, rpm, seconds, forged));
                // Seizing is checked before any failure roll and ends the tick, so a seized
                // cylinder never also throws its rod in the same step.
                if (Wear.seizes(body.dryTime())) {
                    seize(level, cylinder, body);
                    return true;
                }
                if (!warnedDry && Wear.warns(before, body.dryTime())) {
                    // Pitch is 0.8 + 0.3 × dryTime/120. For example, a dry time of 60 gives a
                    // share of 0.5 and a pitch of 0.95.
                    warnDry(level, cylinder, body.dryTime() / 120.0);
                    warnedDry = true;
                }
            }

            // Failure checks run in order: rod, then gasket, then warp. The first that happens
            // returns, so at most one part fails per tick. Each chance uses the wear after this
            // step.
            if (rpm >= TURNING_FROM_RPM
                    && roll(level, Wear.failureChance(
                    body.rodWear(), rpm, temperature, seconds))) {
                throwRod(level, cylinder, body);
                return true;
            }
            // The heat roll happens only when the wear roll misses, because || stops at the first
            // true. A fixed roller therefore decides both rolls with the same value.
            if (rpm >= TURNING_FROM_RPM && !head.blown()
                    && (roll(level, Wear.failureChance(
                    head.gasketWear(), rpm, temperature, seconds))
                    || roll(level, Wear.heatBlowChance(temperature, seconds)))) {
                blowGasket(level, cylinder, head);
                return true;
            }
            // Heat soak builds while turning; past its limit the head warps.
            if (rpm >= TURNING_FROM_RPM && !head.warped()) {
                head.setHeatSoak(Wear.heatSoak(head.heatSoak(),
                        temperature, seconds));
                if (Wear.warps(head.heatSoak())) {
                    warp(level, cylinder, head);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Only the leading chamber wears the housing's apex seals and plug and
     * rolls for their failure; every chamber takes the housing's state.
     */
    private boolean wearApex(Level level, EngineLayout.Cylinder cylinder, CylinderModel model,
                             double rpm, double coolantTemp, double humidity, double seconds) {
        // The tick's temperature and film arrive as coolantTemp and humidity. A failed or unloaded
        // housing neither wears nor updates its chambers' models.
        RotorHousingBlockEntity housing = rotor(level, cylinder);
        if (housing == null || housing.apexFailed()) return false;
        // Chamber 0 stands for the whole rotor, so apex and plug wear are added once per step and
        // not once per chamber.
        boolean leading = cylinder.chamber() == 0;

        if (leading) {
            housing.addApexWear(ApexSeals.wear(WearPace.rpm(rpm, EngineController.engineLimit()),
                    coolantTemp, humidity, WearPace.seconds(seconds)));
        }
        if (leading && housing.getBlockState().getValue(RotorHousingBlock.HAS_SPARK_PLUG)) {
            housing.addPlugWear(PlugWear.wear(WearPace.rpm(rpm, EngineController.engineLimit()),
                    model.coil.installed(), model.fouling(), WearPace.seconds(seconds)));
        }
        // Every chamber, leading or not, takes the housing's state, so all chambers of a rotor run
        // on the same wear.
        model.wear = rotorState(housing);

        // Only the leading chamber rolls, so a rotor gets one apex roll per step.
        if (leading && rpm >= TURNING_FROM_RPM
                && roll(level, ApexSeals.failureChance(housing.apexWear(), rpm, seconds))) {
            failApex(level, cylinder, housing);
            return true;
        }
        return false;
    }

    /** Fails the housing's apex seals. */
    static void failApex(Level level, EngineLayout.Cylinder cylinder,
                         RotorHousingBlockEntity housing) {
        // Marks the seals failed first, so wearFaults and read see the failure even where
        // particles are not sent.
        housing.failApex();
        BlockPos pos = cylinder.pos();
        level.playSound(null, pos, CESounds.APEX_FAIL.get(), SoundSource.BLOCKS, 1.2f, 1.0f);
        smoke(level, pos);
        if (level instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.ELECTRIC_SPARK, pos.getX() + 0.5,
                    pos.getY() + 0.7, pos.getZ() + 0.5, 20, 0.35, 0.35, 0.35, 0.2);
        }
    }

    /**
     * The volume stays at 0.6, lower than the 1.2 used for an actual seizure.
     */
    private static void warnDry(Level level, EngineLayout.Cylinder cylinder, double share) {
        // Pitch rises as the bore dries toward seizing.
        level.playSound(null, cylinder.pos(), CESounds.SEIZE_WARNING.get(),
                SoundSource.BLOCKS, 0.6f, (float) (0.8 + 0.3 * share));
    }

    /** Seizes the piston. */
    static void seize(Level level, EngineLayout.Cylinder cylinder, CylinderBlockEntity body) {
        // Sends smoke only, with no sparks and no call to smoke(), unlike the other failures.
        body.seize();
        BlockPos pos = cylinder.pos();
        level.playSound(null, pos, CESounds.PISTON_SEIZE.get(),
                SoundSource.BLOCKS, 1.2f, 1.0f);
        if (level instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.LARGE_SMOKE, pos.getX() + 0.5,
                    pos.getY() + 0.7, pos.getZ() + 0.5, 16, 0.3, 0.3, 0.3, 0.02);
        }
    }

    /**
     * !(chance > 0) also turns away NaN along with zero and negative chances. The roll fails the
     * part when the drawn value is below chance, so a roller fixed at 0.0 fails on any positive
     * chance.
     */
    private static boolean roll(Level level, double chance) {
        if (!(chance > 0)) return false;
        DoubleSupplier fixed = roller;
        return (fixed != null ? fixed.getAsDouble() : level.random.nextDouble()) < chance;
    }

    /** Rod and piston are gone; the head goes with them and must be replaced. */
    static void throwRod(Level level, EngineLayout.Cylinder cylinder, CylinderBlockEntity body) {
        // Fuel is checked before the block state changes, and the head is looked up after it.
        BlockPos pos = cylinder.pos();
        BlockState state = body.getBlockState();
        // Fuel in the head adds flames to the burst.
        boolean fuelBurst = fuelAt(level, cylinder);
        // The block state loses its piston and rod first, then the entity is flagged as thrown.
        level.setBlockAndUpdate(pos, CylinderBlock.withoutPiston(state)
                .setValue(CylinderBlock.HAS_ROD, false));
        body.throwRod();

        CylinderHeadBlockEntity head = head(level, cylinder);
        // Breaking the head makes wearFaults report BROKEN_HEAD and makes tick skip this cylinder
        // from then on.
        if (head != null) head.breakHead();

        level.playSound(null, pos, CESounds.ROD_THROWN.get(),
                SoundSource.BLOCKS, 1.6f, 1.0f);
        smoke(level, pos);
        if (level instanceof ServerLevel server) {
            // The burst is centred on the head when the cylinder has one, otherwise on the
            // cylinder itself.
            double hx = cylinder.head() != null ? cylinder.head().getX() + 0.5 : pos.getX() + 0.5;
            double hy = cylinder.head() != null ? cylinder.head().getY() + 0.7 : pos.getY() + 0.7;
            double hz = cylinder.head() != null ? cylinder.head().getZ() + 0.5 : pos.getZ() + 0.5;
            server.sendParticles(ParticleTypes.ELECTRIC_SPARK, hx, hy, hz,
                    30, 0.35, 0.35, 0.35, 0.25);
            server.sendParticles(ParticleTypes.LAVA, hx, hy, hz, 6, 0.3, 0.3, 0.3, 0.0);
            server.sendParticles(ParticleTypes.SQUID_INK, hx, hy, hz,
                    24, 0.3, 0.3, 0.3, 0.15);
            // Flames need both fuel in the head and Tuning.fuelFire to be on.
            if (fuelBurst && Tuning.fuelFire) {
                server.sendParticles(ParticleTypes.FLAME, hx, hy, hz, 18, 0.25, 0.25, 0.25, 0.06);
            }
        }
    }

    /** True when the head is loaded and its tank holds fuel. */
    private static boolean fuelAt(Level level, EngineLayout.Cylinder cylinder) {
        CylinderHeadBlockEntity holder = head(level, cylinder);
        // An unloaded or missing head counts as having no fuel.
        return holder != null && !holder.tank().isEmpty();
    }

    /** Blows the head gasket. */
    static void blowGasket(Level level, EngineLayout.Cylinder cylinder, CylinderHeadBlockEntity head) {
        // The sound and smoke use cylinder.head(), the same position head() used to find this
        // entity.
        head.blow();
        level.playSound(null, cylinder.head(), CESounds.GASKET_BLOW.get(),
                SoundSource.BLOCKS, 1.0f, 1.0f);
        smoke(level, cylinder.head());
    }

    /** Warps the head. */
    static void warp(Level level, EngineLayout.Cylinder cylinder, CylinderHeadBlockEntity head) {
        head.warp();
        level.playSound(null, cylinder.head(), CESounds.HEAD_WARP.get(),
                SoundSource.BLOCKS, 1.0f, 1.0f);
        smoke(level, cylinder.head());
    }

    /**
     * Particles are sent only on a ServerLevel, so on any other level a failure plays its sound
     * without smoke.
     */
    private static void smoke(Level level, BlockPos at) {
        if (level instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.LARGE_SMOKE, at.getX() + 0.5,
                    at.getY() + 0.5, at.getZ() + 0.5, 12, 0.3, 0.3, 0.3, 0.02);
            server.sendParticles(ParticleTypes.CLOUD, at.getX() + 0.5,
                    at.getY() + 0.8, at.getZ() + 0.5, 8, 0.3, 0.2, 0.3, 0.05);
        }
    }
}
