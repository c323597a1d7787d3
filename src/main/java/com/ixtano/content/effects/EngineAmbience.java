package com.ixtano.content.effects;

import com.ixtano.config.CEClientConfig;
import com.ixtano.content.EngineNoteSound;
import com.ixtano.content.LoopSource;
import com.ixtano.content.MachineLoopSound;
import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.engine.EngineState;
import com.ixtano.engine.EngineSummary;
import com.ixtano.engine.sim.Thermal;
import com.ixtano.registry.CESounds;
import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Local engine sounds: the catch and stall cues when the engine state changes,
 * the bearing squeal and intake roar loops while it turns, and the ticking of
 * a cooling engine once it stops.
 */
public final class EngineAmbience {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** How long after a catch the engine counts as catching (ticks). */
    private static final int CATCH_TICKS = 30;
    /** Minimum gap between two catch cues, or two stall cues (ticks). */
    private static final int REPEAT_TICKS = 60;
    /** How close a player must be to hear the catch and stall cues (blocks). */
    private static final double HEARING_RANGE = 48.0;
    /** How close a player must be to hear the cooling ticks (blocks). */
    private static final double TICKING_RANGE = 16.0;

    /** Loop level above which the squeal and roar loops are started. */
    private static final float START_LEVEL = 0.05F;
    private static final float SQUEAL_LOUDEST = 0.12F;
    private static final float ROAR_LOUDEST = 0.12F;

    /** How long an intake report stays fresh (ticks). */
    private static final int MOUTH_TICKS = 40;

    private final CrankshaftBlockEntity crank;
    private final Squeal squeal = new Squeal();
    private final Roar roar = new Roar();
    @Nullable
    private EngineState last;
    /** Tick of the last catch and of the last stall; each cue keeps its own clock. */
    private long caughtAt = Long.MIN_VALUE / 2;
    /**
     * Both stamps start at half of Long.MIN_VALUE so that time minus the stamp is huge without
     * overflowing, and the first catch or stall cue is never held back.
     */
    private long stalledAt = Long.MIN_VALUE / 2;
    /** Tick at which the engine started cranking. */
    private long crankingSince;
    /** Last rpm seen while running or overloaded, used for the stall cue. */
    private float runningRpm;
    /** The stall take whose settle sound is still pending. */
    @Nullable
    private StartStallTake settling;
    /** Tick at which the pending settle sound plays. */
    private long settleAt;

    public EngineAmbience(CrankshaftBlockEntity crank) {
        this.crank = crank;
    }

    /** Records the intake mouth position; the roar plays there while reports stay fresh. */
    public void offerIntake(Vec3 mouth) {
        Level level = crank.getLevel();
        if (level == null) {
            return;
        }
        // The wide-mouth check runs only when the mouth moves; otherwise the last result is kept.
        if (!mouth.equals(roar.mouth)) {
            roar.wide = WideMouth.at(level, mouth);
        }
        roar.mouth = mouth;
        roar.seenAt = level.getGameTime();
    }

    /** Whether the engine caught within the last {@link #CATCH_TICKS} ticks. */
    public boolean catching() {
        Level level = crank.getLevel();
        return level != null && level.getGameTime() - caughtAt < CATCH_TICKS;
    }

    /** Called each tick with the engine's latest summary. */
    public void tick(EngineSummary summary) {
        Level level = crank.getLevel();
        if (level == null) {
            return;
        }
        EngineState now = summary.state();
        // Only count the engine as turning when it actually moves.
        boolean turning = Math.abs(summary.rpm()) > 1f
                && now != EngineState.STALLED && now != EngineState.INCOMPLETE && now != EngineState.BROKEN;
        long time = level.getGameTime();
        RandomSource random = level.random;
        EngineCues cue = EngineCues.forChange(last, now, summary.cause());
        // Stamped only on the first cranking tick, so the catch take gets the full cranking time.
        if (now == EngineState.CRANKING && last != EngineState.CRANKING) {
            crankingSince = time;
        }
        // Holds the rpm of the last running or overloaded tick. The stall take then gets the speed
        // from before the stall, not the current one.
        if (now == EngineState.RUNNING || now == EngineState.OVERLOADED) {
            runningRpm = summary.rpm();
        }
        // Leaving the stalled state drops any pending settle sound and ends the stall note.
        if (now != EngineState.STALLED) {
            settling = null;
            EngineNoteSound.endStall(crank.getBlockPos());
        } else if (settling != null && time >= settleAt) {
            // Play the settle sound unless a note sound is still playing here.
            if (!EngineNoteSound.isPlayingFor(crank.getBlockPos())) {
                play(level, CESounds.ENGINE_SETTLE.get(), settling.loudness(), settling.pitch());
            }
            settling = null;
        }

        if (cue != EngineCues.NONE) {
            if (cue == EngineCues.CATCH) {
                if (time - caughtAt >= REPEAT_TICKS) {
                    StartStallTake take = StartStallTake.catching(
                            summary.cylinders(),
                            summary.sound().compression(),
                            summary.temperature(),
                            last == EngineState.CRANKING ? time - crankingSince : 0,
                            random.nextFloat(),
                            random.nextFloat());
                    // A negative result means the note sound did not take this cue, so the
                    // recorded sound plays instead.
                    if (EngineNoteSound.perform(crank.getBlockPos(), take.kind()) < 0) {
                        play(level, take);
                    }
                }
                // Stamped even when the cue was held back, so catches closer together than
                // REPEAT_TICKS keep pushing the next cue out. catching() reads this too.
                caughtAt = time;
            } else {
                if (time - stalledAt >= REPEAT_TICKS) {
                    StartStallTake take = StartStallTake.stalling(
                            cue, summary.cause(), summary.cylinders(),
                            summary.sound().compression(),
                            summary.temperature(), runningRpm,
                            random.nextFloat(), random.nextFloat());
                    // A result of zero or more is the delay in ticks before the settle sound. The
                    // settle sound plays later, in tick, while the engine stays stalled.
                    int rest = EngineNoteSound.perform(crank.getBlockPos(), take.kind());
                    if (rest >= 0) {
                        settling = take;
                        settleAt = time + rest;
                    } else {
                        play(level, take);
                    }
                }
                // The flood effect shares the stall gap. It must be checked before stalledAt is
                // updated below.
                if (cue == EngineCues.FLOOD && time - stalledAt >= REPEAT_TICKS) {
                    EngineEffects.floodedStall(level, at());
                }
                // An overload stall also restarts the catch clock.
                if (cue == EngineCues.OVERLOAD) {
                    caughtAt = time;
                }
                // Set for every stall kind, including flood and overload.
                stalledAt = time;
            }
        }
        // Updated only after the cue, the crank clock and the rpm used the old state. Moving it
        // earlier would make every change read as no change.
        last = now;

        BlockPos at = crank.getBlockPos();
        if (turning) {
            // Loops are only started once their level passes START_LEVEL.
            if (squeal.loopLevel() > START_LEVEL) {
                MachineLoopSound.ensurePlaying(squeal, at, CESounds.BEARING_SQUEAL.get(), SQUEAL_LOUDEST, squeal);
            }
            // The roar also needs a reported intake mouth.
            if (roar.mouth != null && roar.loopLevel() > START_LEVEL) {
                MachineLoopSound.ensurePlaying(
                        roar, BlockPos.containing(roar.mouth), CESounds.INTAKE_ROAR.get(), ROAR_LOUDEST, roar);
            }
        } else if (summary.cooling()) {
            cool(level, at, random, summary.temperature());
        }
    }

    /** Occasional metal ticks around a cooling engine, only when a player is near. */
    private void cool(Level level, BlockPos at, RandomSource random, float temperature) {
        float volume = CEClientConfig.mechanicalVolume();
        if (volume <= 0f || random.nextDouble() >= Thermal.tickChance(temperature)) {
            return;
        }
        // Warmer engines tick louder.
        float warmth = Mth.clamp((temperature - 0.12f) / 0.58f, 0f, 1f);
        // Volume scales from 0.35 to 1 over temperatures 0.12 to 0.70. For example, 0.41 gives
        // warmth 0.5 and a factor of 0.675.
        volume *= 0.35f + 0.65f * warmth;
        // Picks a point within 1.5 blocks of the block centre horizontally and up to 2 blocks
        // above it.
        double x = at.getX() + 0.5 + (random.nextDouble() - 0.5) * 3.0;
        double y = at.getY() + 0.5 + random.nextDouble() * 2.0;
        double z = at.getZ() + 0.5 + (random.nextDouble() - 0.5) * 3.0;
        // The range check uses that sound point, not the block.
        if (level.getNearestPlayer(x, y, z, TICKING_RANGE, false) == null) {
            return;
        }
        // Loudness is 0.2 to 0.5 times the volume setting.
        level.playLocalSound(
                x, y, z, CESounds.METAL_TICK.get(), SoundSource.BLOCKS,
                (0.2f + random.nextFloat() * 0.3f) * volume,
                Pitches.near(1.25f, random.nextFloat()), false);
    }

    private BlockPos at() {
        return crank.getBlockPos();
    }

    private void play(Level level, StartStallTake take) {
        SoundEvent sound = switch (take.kind()) {
            case CATCH -> CESounds.ENGINE_CATCH.get();
            case HARD_CATCH -> CESounds.ENGINE_CATCH_HARD.get();
            case STALL -> CESounds.ENGINE_STALL.get();
            case LUGGED_STALL -> CESounds.ENGINE_STALL_LUGGED.get();
            case STARVED_STALL -> CESounds.ENGINE_STALL_STARVED.get();
        };
        play(level, sound, take.loudness(), take.pitch());
    }

    /**
     * Plays nothing when the volume setting is zero or when no player is within HEARING_RANGE of
     * the block centre.
     */
    private void play(Level level, SoundEvent sound, float loudness, float pitch) {
        // A zero volume setting silences the cues too.
        float volume = CEClientConfig.mechanicalVolume();
        BlockPos at = crank.getBlockPos();
        if (volume <= 0f
                || level.getNearestPlayer(at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5, HEARING_RANGE, false) == null) {
            return;
        }
        level.playLocalSound(at, sound, SoundSource.BLOCKS, loudness * volume, pitch, false);
        LOGGER.debug("Engine at {} plays {}", at, sound.getLocation());
    }

    /** The intake roar loop, played at the last reported intake mouth. */
    private final class Roar implements LoopSource {
        @Nullable
        private Vec3 mouth;
        /** Whether the mouth is wide: louder and lower pitched. */
        private boolean wide;
        /** Tick of the last intake report. */
        private long seenAt = Long.MIN_VALUE / 2;

        @Override
        public boolean isRemoved() {
            return crank.isRemoved();
        }

        @Override
        public float loopLevel() {
            EngineSummary summary = crank.summary();
            Level level = crank.getLevel();
            // Silent when there is no intake report in the last MOUTH_TICKS ticks, or when the
            // engine is not turning over.
            if (summary == null || level == null || mouth == null
                    || level.getGameTime() - seenAt > MOUTH_TICKS
                    || summary.state() == EngineState.STALLED
                    || summary.state() == EngineState.INCOMPLETE
                    || summary.state() == EngineState.BROKEN) {
                return 0f;
            }
            // Load is clamped to 0 to 1.3, and is 0 when there is no available torque, so nothing
            // divides by zero. For example, 50 load over 40 available gives 1.25.
            float load = summary.availableTorque() > 0f
                    ? Mth.clamp(summary.loadTorque() / summary.availableTorque(), 0f, 1.3f) : 0f;
            // A wide mouth is 1.3 times louder.
            float roar = MechanicalNoise.intakeRoarLevel(summary.rpm(), load, summary.boost()) * (wide ? 1.3f : 1f);
            // Quieter while coasting or cranking.
            return summary.state() == EngineState.COASTING || summary.state() == EngineState.CRANKING
                    ? roar * 0.4f : roar;
        }

        @Override
        public float loopPitch() {
            EngineSummary summary = crank.summary();
            // Pitch stays at 1 until a summary exists.
            return summary == null ? 1f
                    : MechanicalNoise.intakeRoarPitch(summary.rpm(), summary.cylinders()) * (wide ? 0.9f : 1f);
        }

        @Override
        @Nullable
        public Vec3 loopAt() {
            return mouth;
        }

        @Override
        public float loopSpinUp() {
            return 0.15f;
        }
        @Override
        public float loopSpinDown() {
            return 0.15f;
        }

        @Override
        public float loopVolume() {
            return CEClientConfig.mechanicalVolume();
        }
    }

    /** The bearing squeal loop; its level comes from {@link MechanicalNoise#squealLevel}. */
    private final class Squeal implements LoopSource {
        @Override
        public boolean isRemoved() {
            return crank.isRemoved();
        }

        @Override
        public float loopLevel() {
            EngineSummary summary = crank.summary();
            if (summary == null
                    || summary.state() == EngineState.STALLED
                    || summary.state() == EngineState.INCOMPLETE
                    || summary.state() == EngineState.BROKEN) {
                return 0f;
            }
            return MechanicalNoise.squealLevel(summary.rpm(), summary.lubrication());
        }

        @Override
        public float loopPitch() {
            EngineSummary summary = crank.summary();
            // With no summary, the pitch is the one for 0 rpm.
            return MechanicalNoise.squealPitch(summary == null ? 0f : summary.rpm());
        }

        @Override
        public float loopVolume() {
            return CEClientConfig.mechanicalVolume();
        }
    }
}
