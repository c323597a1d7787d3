// Stand-in for Minecraft's SoundBuffer: a whole sound's PCM, uploaded to an OpenAL buffer when first played.
package com.mojang.blaze3d.audio;

import java.nio.ByteBuffer;
import java.util.OptionalInt;

import javax.sound.sampled.AudioFormat;

import org.lwjgl.openal.AL10;

public class SoundBuffer {
    private final ByteBuffer data;
    private final AudioFormat format;
    private int alBuffer;

    public SoundBuffer(ByteBuffer data, AudioFormat format) {
        this.data = data;
        this.format = format;
    }

    public AudioFormat format() {
        return format;
    }

    /** Frames of audio in this buffer. */
    public int frames() {
        return data.remaining() / Math.max(1, format.getFrameSize());
    }

    /** The OpenAL buffer holding this sound, made on first use; empty when it cannot be made. */
    OptionalInt alBuffer() {
        if (alBuffer == 0) {
            int made = AL10.alGenBuffers();
            AL10.alBufferData(made, Channel.alFormat(format), data, (int) format.getSampleRate());
            if (AL10.alGetError() != AL10.AL_NO_ERROR) {
                AL10.alDeleteBuffers(made);
                return OptionalInt.empty();
            }
            alBuffer = made;
        }
        return OptionalInt.of(alBuffer);
    }

    /**
     * Minecraft's SoundBuffer drops its PCM after uploading; this stub keeps it, so alBuffer()
     * uploads again after a discard.
     */
    public void discardAlBuffer() {
        if (alBuffer != 0) AL10.alDeleteBuffers(alBuffer);
        alBuffer = 0;
    }
}
