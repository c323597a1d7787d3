// Stand-in for Minecraft's SoundBufferLibrary: finds sound files on the class path. With no Vorbis decoder here, a file plays as silence of its true length and rate, read from its Ogg headers.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.SoundBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.sound.sampled.AudioFormat;

import net.minecraft.resources.ResourceLocation;

public class SoundBufferLibrary {
    private final Map<ResourceLocation, CompletableFuture<SoundBuffer>> cache = new HashMap<>();

    public CompletableFuture<SoundBuffer> getCompleteBuffer(ResourceLocation path) {
        return cache.computeIfAbsent(path, p -> {
            try {
                Measured measured = measure(p);
                // The buffer is always mono 16-bit silence, two bytes a frame, unlike Minecraft,
                // which decodes the file on a background executor and keeps its channel count.
                ByteBuffer silence = ByteBuffer.allocateDirect((int) Math.min(Integer.MAX_VALUE / 2, measured.frames()) * 2)
                        .order(ByteOrder.LITTLE_ENDIAN);
                return CompletableFuture.completedFuture(new SoundBuffer(silence, mono16(measured.rate())));
            } catch (IOException e) {
                return CompletableFuture.failedFuture(e);
            }
        });
    }

    public CompletableFuture<AudioStream> getStream(ResourceLocation path, boolean looping) {
        // Measured and returned at once, without caching; Minecraft opens the stream on a
        // background executor and, for a looping sound, wraps it so it restarts when it ends.
        try {
            Measured measured = measure(path);
            return CompletableFuture.completedFuture(new SilentStream(mono16(measured.rate()), measured.frames(), looping));
        } catch (IOException e) {
            return CompletableFuture.failedFuture(e);
        }
    }

    public void clear() {
        cache.values().forEach(buffer -> buffer.thenAccept(SoundBuffer::discardAlBuffer));
        cache.clear();
    }

    private static AudioFormat mono16(float rate) {
        return new AudioFormat(rate, 16, 1, true, false);
    }

    /** Rate and length of an Ogg Vorbis file: the rate from its identification header, the length from its last page's granule position. */
    private static Measured measure(ResourceLocation path) throws IOException {
        String resource = "assets/" + path.getNamespace() + "/" + path.getPath();
        byte[] bytes;
        try (InputStream in = SoundBufferLibrary.class.getClassLoader().getResourceAsStream(resource)) {
            if (in == null) throw new IOException("No sound file " + resource);
            bytes = in.readAllBytes();
        }
        ByteBuffer data = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        int rate = 0;
        long frames = -1;
        int page = 0;
        while (page + 27 <= bytes.length && data.getInt(page) == 0x5367674F) { // "OggS"
            long granule = data.getLong(page + 6);
            int segments = bytes[page + 26] & 0xFF;
            int body = page + 27 + segments;
            int size = 0;
            for (int i = 0; i < segments && page + 27 + i < bytes.length; i++) size += bytes[page + 27 + i] & 0xFF;
            // The identification packet: 0x01 "vorbis", version, channels, sample rate.
            if (rate == 0 && body + 16 <= bytes.length && bytes[body] == 1
                    && new String(bytes, body + 1, 6, java.nio.charset.StandardCharsets.US_ASCII).equals("vorbis")) {
                rate = data.getInt(body + 12);
            }
            if (granule >= 0) frames = granule;
            page = body + size;
        }
        if (rate <= 0 || frames < 0) throw new IOException("Not an Ogg Vorbis file: " + resource);
        return new Measured(rate, frames);
    }

    private record Measured(int rate, long frames) {
    }

    /** Silence of a sound file's length, or endless when it loops. */
    private static final class SilentStream implements AudioStream {
        private final AudioFormat format;
        private final long frames;
        private final boolean looping;
        private long read;

        SilentStream(AudioFormat format, long frames, boolean looping) {
            this.format = format;
            this.frames = frames;
            this.looping = looping;
        }

        @Override
        public AudioFormat getFormat() {
            return format;
        }

        @Override
        public ByteBuffer read(int size) {
            long left = looping ? Long.MAX_VALUE : frames - read;
            int take = (int) Math.max(0, Math.min(size / 2, left));
            read += take;
            return ByteBuffer.allocateDirect(take * 2).order(ByteOrder.LITTLE_ENDIAN);
        }

        @Override
        public void close() {
        }
    }
}
