/*
 * Wraps a Renderer as the source of a sound stream. read allocates a direct little-endian buffer
 * and fills it by calling the renderer on one reused block array, at most a block's length at a
 * time. It reports each call's timing to SoundProbe and returns the buffer flipped. lengthOfRead
 * tells the stream how many samples each successive read should ask for.
 */
package com.ixtano.content;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Turns a renderer of 16-bit samples into the byte buffers a sound stream hands out: signed,
 * little-endian, mono, rendered block by block on the audio thread.
 */
public final class EngineNotePcm {
    /** Renders {@code count} samples into {@code out} from {@code offset}. */
    public interface Renderer {
        void render(short[] out, int offset, int count);
    }

    /** Block size when none is given: the most the room mix renders in one call. */
    private static final int BLOCK = 1_600;

    private final Renderer renderer;
    /** One block of samples, reused for every read. */
    private final short[] block;

    public EngineNotePcm(Renderer renderer) {
        this(renderer, BLOCK);
    }

    /**
     * @param blockSamples the most samples handed to the renderer at once; at least 1
     */
    public EngineNotePcm(Renderer renderer, int blockSamples) {
        this.renderer = renderer;
        // A zero or negative size becomes 1, so every pass of the read loop advances.
        this.block = new short[Math.max(1, blockSamples)];
    }

    /**
     * Renders {@code bytes / 2} samples into a fresh direct buffer, ready to read from position 0.
     * An odd byte is dropped, and a request under two bytes gets an empty buffer.
     */
    public ByteBuffer read(int bytes) {
        // A negative byte count gives no samples, and 7 bytes give 3.
        int samples = Math.max(0, bytes / 2);
        ByteBuffer out = ByteBuffer.allocateDirect(samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        int done = 0;
        while (done < samples) {
            // With the default block, a 4000-sample read calls the renderer for 1600, 1600 and 800
            // samples.
            int span = Math.min(block.length, samples - done);
            long started = System.nanoTime();
            renderer.render(block, 0, span);
            // Only the render call is timed, not the copy into the buffer.
            SoundProbe.rendered(span, System.nanoTime() - started);
            for (int i = 0; i < span; i++) {
                out.putShort(block[i]);
            }
            done += span;
        }
        // flip sets the limit to the bytes written and the position to 0, where the caller starts
        // reading.
        out.flip();
        return out;
    }

    /**
     * The most samples a stream should hand out on its read number {@code readIndex}, counted from
     * 0: short while it primes, one tick's worth after that.
     */
    public static int lengthOfRead(int readIndex) {
        // A negative index, from a counter that wrapped, is long past priming.
        return readIndex >= 0 && readIndex < EngineNoteClock.PRIMING_READS
                ? EngineNoteClock.PRIMING_READ
                : EngineNoteClock.RUNNING_READ;
    }
}
