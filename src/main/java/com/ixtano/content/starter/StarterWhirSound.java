package com.ixtano.content.starter;

import com.ixtano.content.EngineNotePcm;
import com.ixtano.content.LoopSanity;
import com.ixtano.content.MachineLoopSound;
import com.ixtano.content.VoiceClock;
import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.engine.EngineSummary;
import com.ixtano.registry.CESounds;

import java.nio.ByteBuffer;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

/**
 * The starter's synthesised cranking loop, streamed while the local player is within
 * range. Range comes from LoopSanity.
 */
public final class StarterWhirSound extends AbstractTickableSoundInstance {
    /**
     * Keyed by object identity, so each starter block entity instance has at most one tracked
     * voice.
     */
    private static final Map<StarterBlockEntity, StarterWhirSound> PLAYING = new IdentityHashMap<>();
    private static final float LEVEL = 0.9F;
    /** Ticks without turning before the sound ends. */
    private static final int WIND_DOWN_TICKS = 30;

    /** Whether the local player is within loop range of the given position. */
    private static boolean near(BlockPos at) {
        Player player = Minecraft.getInstance().player;
        return player != null && LoopSanity.inRange(player.distanceToSqr(
                at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 0.5));
    }

    private final StarterBlockEntity starter;
    private final StarterSynth synth;
    /** When this voice was started, on the VoiceClock. */
    private final long startedAt;

    /** Whether the crank was meshed last tick, to catch the release edge. */
    private boolean meshed;
    private int idle;

    private StarterWhirSound(StarterBlockEntity starter, long startedAt) {
        super(CESounds.STARTER_WHIR.get(), SoundSource.BLOCKS, SoundInstance.createUnseededRandom());
        this.starter = starter;
        this.startedAt = startedAt;
        // Seeded from the position hash, so a restarted voice at the same starter gets the same
        // seed.
        this.synth = new StarterSynth(starter.getBlockPos().hashCode());
        this.looping = true;
        this.delay = 0;
        this.volume = 1f;
        this.pitch = 1f;
        BlockPos at = starter.getBlockPos();
        this.x = at.getX() + 0.5;
        this.y = at.getY() + 0.5;
        this.z = at.getZ() + 0.5;
        // Sets rpm, cylinders and level before the first samples are rendered.
        update();
    }

    public static void ensurePlaying(StarterBlockEntity starter) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || !near(starter.getBlockPos())) {
            return;
        }
        SoundManager sounds = minecraft.getSoundManager();
        long now = VoiceClock.now();
        StarterWhirSound current = PLAYING.get(starter);
        // Keep the current voice until it has settled and has actually stopped playing.
        if (current != null && (!VoiceClock.settled(now, current.startedAt)
                || !current.isStopped() && MachineLoopSound.stillPlaying(sounds, current))) {
            return;
        }
        // Drop settled voices that are no longer playing.
        PLAYING.values().removeIf(playing -> VoiceClock.settled(now, playing.startedAt)
                && (playing.isStopped() || !MachineLoopSound.stillPlaying(sounds, playing)));

        // Replaces any settled, finished voice for this starter in the map.
        StarterWhirSound whir = new StarterWhirSound(starter, now);
        PLAYING.put(starter, whir);
        sounds.play(whir);
        // Only a fresh start plays the engage sound, not a restarted voice.
        if (current == null) {
            oneShot(starter, CESounds.STARTER_ENGAGE.get(), 0.7f);
        }
    }

    /** Forgets all tracked voices. */
    public static void clear() {
        PLAYING.clear();
    }

    @Override
    public boolean canStartSilent() {
        // Lets the voice start while its output level is zero, as when the player is out of range.
        return true;
    }

    @Override
    public CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers, Sound sound, boolean looping) {
        // Each call gets a fresh stream, but every stream renders from this voice's one synth.
        return CompletableFuture.completedFuture(new Stream(synth));
    }

    @Override
    public void tick() {
        // A removed starter ends the voice at once, with no wind-down or release sound.
        if (starter.isRemoved()) {
            finish();
            return;
        }
        boolean turning = update();
        // Play the release sound when the crank disengages.
        if (meshed && !turning) {
            oneShot(starter, CESounds.STARTER_RELEASE.get(), 0.6f);
        }
        meshed = turning;
        // Stop once the crank has been idle for a while.
        idle = turning ? 0 : idle + 1;
        // With 30 ticks, the voice ends on the 31st tick in a row without turning, about 1.5
        // seconds at 20 ticks per second.
        if (idle > WIND_DOWN_TICKS) {
            finish();
        }
    }

    /** @return whether the crank is currently meshed */
    private boolean update() {
        boolean heard = near(starter.getBlockPos());
        // Leaving range counts as not turning, so it also starts the wind-down.
        boolean turning = starter.isTurning() && heard;
        // Cylinder count and compression come from the attached engine's summary, if any.
        int cylinders = 4;
        boolean diesel = false;
        BlockPos primary = starter.primaryPos();
        if (primary != null && starter.getLevel() != null
                && starter.getLevel().getBlockEntity(primary) instanceof CrankshaftBlockEntity crank) {
            EngineSummary summary = crank.summary();
            if (summary != null) {
                if (summary.cylinders() > 0) {
                    cylinders = summary.cylinders();
                }
                diesel = summary.sound() != null && summary.sound().compression();
            }
        }
        // Out of range, the level is zero and the stream keeps running silently.
        synth.set((float) starter.crankRpm(), cylinders, diesel, turning, heard ? LEVEL : 0f);
        return turning;
    }

    /** Plays a single sound at the starter if the player is in range. */
    private static void oneShot(StarterBlockEntity starter, SoundEvent sound, float volume) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null || !near(starter.getBlockPos())) {
            return;
        }
        // Pitch varies randomly between 0.95 and 1.05.
        minecraft.level.playLocalSound(starter.getBlockPos(), sound, SoundSource.BLOCKS,
                volume, 0.95f + 0.1f * minecraft.level.random.nextFloat(), false);
    }

    private void finish() {
        // Removes the entry only while it still maps to this voice, so a newer voice for the same
        // starter stays tracked.
        PLAYING.remove(starter, this);
        stop();
    }

    private static final class Stream implements AudioStream {
        /**
         * 32 kHz, 16-bit, mono, signed, little-endian PCM.
         */
        private static final AudioFormat FORMAT = new AudioFormat(32_000f, 16, 1, true, false);

        private final EngineNotePcm pcm;

        private Stream(StarterSynth synth) {
            this.pcm = new EngineNotePcm(synth::render, 1600);
        }

        @Override
        public AudioFormat getFormat() {
            return FORMAT;
        }

        @Override
        public ByteBuffer read(int size) {
            return pcm.read(size);
        }

        @Override
        public void close() {
        }
    }
}
