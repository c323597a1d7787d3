/*
 * Plays a synthesized one-shot whose audio comes from a StingSynth instead of a sound file. play
 * checks the configured volume and the shared throttle, then hands a new instance to the sound
 * manager. getStream wraps this instance's synth in a PCM stream, and tick counts down a fixed
 * lifetime before stopping.
 */
package com.ixtano.content;

import com.ixtano.advancement.StingGate;
import com.ixtano.config.CEClientConfig;
import com.ixtano.registry.CESounds;

import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.sounds.SoundSource;

/**
 * The advancement sting: a short synthesized engine rev, played on the {@link CESounds#ADVANCEMENT_STING}
 * SoundEvent as a one-shot on the master channel.
 */
public final class StingSound extends AbstractTickableSoundInstance {
    /** The shared throttle that rate-limits stings. */
    private static final StingGate GATE = new StingGate();
    private final StingSynth synth;
    private int ticksLeft;

    private StingSound(boolean challenge) {
        super(CESounds.ADVANCEMENT_STING.get(), SoundSource.MASTER, SoundInstance.createUnseededRandom());
        synth = new StingSynth(challenge);
        // The sting's length in ticks plus 10 spare, so 1.5 s gives 40 and 2.4 s gives 58. The
        // synth writes silence after its end.
        ticksLeft = (int) (StingSynth.seconds(challenge) * 20) + 10;
        // Relative and unattenuated, so the sting plays at the same level wherever the player
        // stands.
        this.relative = true;
        this.attenuation = Attenuation.NONE;
        this.looping = false;
        this.delay = 0;
        // A configured volume above 1 is capped at 1.
        this.volume = Math.min(1f, CEClientConfig.engineNoteVolume());
    }

    /** Plays the advancement sting if the throttle allows. */
    public static void play(boolean challenge) {
        // Checked before the throttle, so a muted sting does not use up a slot in the gate.
        if (CEClientConfig.engineNoteVolume() <= 0f)
            return;
        if (!GATE.allow(System.currentTimeMillis(), challenge))
            return;
        Minecraft.getInstance().getSoundManager().play(new StingSound(challenge));
    }

    @Override
    public CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers, Sound sound, boolean looping) {
        return CompletableFuture.completedFuture(new Stream(synth));
    }

    @Override
    public void tick() {
        if (--ticksLeft <= 0)
            stop();
    }

    private static final class Stream implements AudioStream {
        /**
         * 16-bit signed mono little-endian at the synth's rate, matching the short samples
         * StingSynth.render writes.
         */
        private static final AudioFormat FORMAT = new AudioFormat(StingSynth.SAMPLE_RATE, 16, 1, true, false);
        private final EngineNotePcm pcm;

        private Stream(StingSynth synth) {
            this.pcm = new EngineNotePcm(synth::render, 3200);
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
