// Stand-in for Minecraft's Channel: one OpenAL source playing a whole buffer or a stream pumped a second at a time; with no device it keeps the same pace by the tick.
package com.mojang.blaze3d.audio;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.sounds.AudioStream;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.openal.AL10;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Channel {
    private static final Logger LOGGER = LoggerFactory.getLogger(Channel.class);
    /** Buffers a stream keeps queued on its source. */
    private static final int QUEUED_BUFFERS = 4;
    /** Play time that one update of a device-less channel stands for: one client tick. */
    private static final double TICK_SECONDS = 0.05;

    /** The OpenAL source, or 0 for a channel without a device. */
    public final int source;
    private final boolean device;
    private final AtomicBoolean initialized = new AtomicBoolean(true);
    @Nullable
    private AudioStream stream;
    @Nullable
    private AudioFormat streamFormat;
    private int streamingBufferSize = 16384;
    @Nullable
    private BiConsumer<AudioFormat, ByteBuffer> streamListener;

    // Without a device: the frames of each queued buffer, how far into the first one play is, and the source state.
    private final Deque<Integer> queued = new ArrayDeque<>();
    private double playedFrames;
    private float sampleRate = 44100f;
    private int processed;
    private int state = AL10.AL_INITIAL;
    private boolean looping;
    private float pitch = 1f;

    private Channel(int source, boolean device) {
        this.source = source;
        this.device = device;
    }

    /** A channel on a new OpenAL source of the current context; null when no source can be made. */
    @Nullable
    public static Channel create() {
        int[] made = new int[1];
        AL10.alGenSources(made);
        if (AL10.alGetError() != AL10.AL_NO_ERROR) return null;
        return new Channel(made[0], true);
    }

    /** A channel for when no sound device opened: nothing is heard, but streams are read at their pace. */
    public static Channel createSilent() {
        return new Channel(0, false);
    }

    public void destroy() {
        if (!initialized.compareAndSet(true, false)) return;
        if (device) {
            AL10.alSourceStop(source);
            removeProcessed();
            AL10.alDeleteSources(source);
        }
        queued.clear();
        closeStream();
    }

    public void play() {
        if (device) {
            AL10.alSourcePlay(source);
        } else {
            state = queued.isEmpty() ? AL10.AL_STOPPED : AL10.AL_PLAYING;
        }
    }

    public void pause() {
        if (device) {
            if (getState() == AL10.AL_PLAYING) AL10.alSourcePause(source);
        } else if (state == AL10.AL_PLAYING) {
            state = AL10.AL_PAUSED;
        }
    }

    public void unpause() {
        if (device) {
            if (getState() == AL10.AL_PAUSED) AL10.alSourcePlay(source);
        } else if (state == AL10.AL_PAUSED) {
            state = AL10.AL_PLAYING;
        }
    }

    public void stop() {
        if (!initialized.get()) return;
        if (device) {
            AL10.alSourceStop(source);
        } else {
            state = AL10.AL_STOPPED;
        }
    }

    public boolean playing() {
        return getState() == AL10.AL_PLAYING;
    }

    public boolean stopped() {
        return getState() == AL10.AL_STOPPED;
    }

    private int getState() {
        if (!initialized.get()) return AL10.AL_STOPPED;
        return device ? AL10.alGetSourcei(source, AL10.AL_SOURCE_STATE) : state;
    }

    public void setSelfPosition(Vec3 position) {
        if (device) AL10.alSource3f(source, AL10.AL_POSITION, (float) position.x, (float) position.y, (float) position.z);
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
        if (device) AL10.alSourcef(source, AL10.AL_PITCH, pitch);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        if (device) AL10.alSourcei(source, AL10.AL_LOOPING, looping ? AL10.AL_TRUE : AL10.AL_FALSE);
    }

    public void setVolume(float volume) {
        if (device) AL10.alSourcef(source, AL10.AL_GAIN, volume);
    }

    /** Loudness no longer falls with distance. */
    public void disableAttenuation() {
        if (device) AL10.alSourcef(source, AL10.AL_ROLLOFF_FACTOR, 0f);
    }

    /** Loudness falls linearly to nothing at the given distance. */
    public void linearAttenuation(float range) {
        if (!device) return;
        AL10.alSourcef(source, AL10.AL_ROLLOFF_FACTOR, 1f);
        AL10.alSourcef(source, AL10.AL_MAX_DISTANCE, range);
        AL10.alSourcef(source, AL10.AL_REFERENCE_DISTANCE, 0f);
    }

    public void setRelative(boolean relative) {
        if (device) AL10.alSourcei(source, AL10.AL_SOURCE_RELATIVE, relative ? AL10.AL_TRUE : AL10.AL_FALSE);
    }

    public void attachStaticBuffer(SoundBuffer buffer) {
        if (device) {
            buffer.alBuffer().ifPresent(id -> AL10.alSourcei(source, AL10.AL_BUFFER, id));
        } else {
            sampleRate = buffer.format().getSampleRate();
            queued.add(buffer.frames());
        }
    }

    /** Plays from the stream: a second of audio per buffer, a few buffers ahead. */
    public void attachBufferStream(AudioStream stream) {
        this.stream = stream;
        this.streamFormat = stream.getFormat();
        this.sampleRate = streamFormat.getSampleRate();
        this.streamingBufferSize = bufferSize(streamFormat, 1);
        pumpBuffers(QUEUED_BUFFERS);
    }

    /** Gets each piece of PCM read from this channel's stream, as it is queued. */
    public void setStreamListener(@Nullable BiConsumer<AudioFormat, ByteBuffer> listener) {
        this.streamListener = listener;
    }

    /** Once a tick: refills the buffers the source has played since. */
    public void updateStream() {
        if (!initialized.get()) return;
        if (!device) advance();
        if (stream != null) pumpBuffers(removeProcessed());
    }

    /**
     * Minecraft's Channel leaves play to OpenAL. Here each update moves play on by one tick: at
     * 44100 Hz and pitch 1 it adds 2205 frames, so a one-second, 44100-frame stream buffer counts
     * as processed after 20 updates, while a looping static buffer is queued again.
     */
    private void advance() {
        if (state != AL10.AL_PLAYING) return;
        playedFrames += sampleRate * TICK_SECONDS * pitch;
        while (!queued.isEmpty() && playedFrames >= queued.peek()) {
            int frames = queued.poll();
            playedFrames -= frames;
            if (stream == null && looping && frames > 0) {
                queued.add(frames);
            } else {
                processed++;
            }
        }
        if (queued.isEmpty()) {
            playedFrames = 0;
            state = AL10.AL_STOPPED;
        }
    }

    private int removeProcessed() {
        if (!device) {
            int done = processed;
            processed = 0;
            return done;
        }
        int done = AL10.alGetSourcei(source, AL10.AL_BUFFERS_PROCESSED);
        if (done > 0) {
            int[] buffers = new int[done];
            AL10.alSourceUnqueueBuffers(source, buffers);
            AL10.alDeleteBuffers(buffers);
        }
        return done;
    }

    private void pumpBuffers(int count) {
        if (stream == null || streamFormat == null) return;
        for (int i = 0; i < count; i++) {
            ByteBuffer data;
            try {
                data = stream.read(streamingBufferSize);
            } catch (IOException e) {
                LOGGER.warn("Failed to read from an audio stream", e);
                return;
            }
            if (data == null || !data.hasRemaining()) return;
            if (streamListener != null) streamListener.accept(streamFormat, data.duplicate());
            if (device) {
                int buffer = AL10.alGenBuffers();
                AL10.alBufferData(buffer, alFormat(streamFormat), data, (int) streamFormat.getSampleRate());
                AL10.alSourceQueueBuffers(source, buffer);
            } else {
                queued.add(data.remaining() / Math.max(1, streamFormat.getFrameSize()));
            }
        }
    }

    private void closeStream() {
        if (stream == null) return;
        try {
            stream.close();
        } catch (IOException e) {
            LOGGER.warn("Failed to close an audio stream", e);
        }
        stream = null;
    }

    private static int bufferSize(AudioFormat format, int seconds) {
        int frame = Math.max(1, format.getFrameSize());
        return (int) (seconds * format.getSampleRate()) * frame;
    }

    static int alFormat(AudioFormat format) {
        int channels = format.getChannels();
        int bits = format.getSampleSizeInBits();
        if (channels == 1 && bits == 8) return AL10.AL_FORMAT_MONO8;
        if (channels == 1 && bits == 16) return AL10.AL_FORMAT_MONO16;
        if (channels == 2 && bits == 8) return AL10.AL_FORMAT_STEREO8;
        if (channels == 2 && bits == 16) return AL10.AL_FORMAT_STEREO16;
        throw new IllegalArgumentException("OpenAL cannot play " + format);
    }
}
