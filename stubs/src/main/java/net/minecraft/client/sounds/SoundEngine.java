// Stand-in for Minecraft's SoundEngine: opens OpenAL (or runs without a device), starts sounds on channels, ticks ticking sounds and streams, and can record what the streams produce into a WAV file.
// The device is OpenAL Soft's loopback device, which mixes a tick's worth of sound each tick, so sound keeps step with the game however fast it ticks.
// With Sable loaded, a sound whose position lies in a sub-level plays through Sable's wrapper, as Sable's hook into the engine does.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.Channel;

import dev.ryanhcode.sable.sound.SubLevelSoundInstance;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.Camera;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.sound.PlaySoundSourceEvent;
import net.neoforged.neoforge.client.event.sound.PlayStreamingSourceEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;
import org.lwjgl.openal.AL;
import org.lwjgl.openal.AL10;
import org.lwjgl.openal.AL11;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;
import org.lwjgl.openal.SOFTLoopback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoundEngine {
    private static final Logger LOGGER = LoggerFactory.getLogger(SoundEngine.class);
    /** Rate of a capture in which no stream played. */
    private static final float QUIET_CAPTURE_RATE = 32000f;
    /** Frames a second the device mixes. */
    private static final int MIX_RATE = 44100;

    private final SoundManager soundManager;
    private final SoundBufferLibrary soundBuffers;
    /** Private in the game; this mod's access transformer makes it public. */
    public final Map<SoundInstance, ChannelAccess.ChannelHandle> instanceToChannel = new HashMap<>();
    private final List<TickableSoundInstance> tickingSounds = new ArrayList<>();
    private final List<TickableSoundInstance> queuedTickableSounds = new ArrayList<>();
    private final Map<SoundInstance, Integer> queuedSounds = new HashMap<>();
    private final Set<ResourceLocation> unknown = new HashSet<>();
    @Nullable
    private ChannelAccess channelAccess;
    private boolean loaded;
    private long device;
    private long context;
    private int tickCount;
    /** One tick of the device's stereo 16-bit mix, which nothing plays. */
    @Nullable
    private ShortBuffer mixed;
    @Nullable
    private Capture capture;

    public SoundEngine(SoundManager soundManager, SoundBufferLibrary soundBuffers) {
        this.soundManager = soundManager;
        this.soundBuffers = soundBuffers;
    }

    public void reload() {
        destroy();
        loadLibrary();
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Whether sounds go to an OpenAL device (false: streams are only read, at their pace). */
    public boolean hasDevice() {
        return device != 0;
    }

    private void loadLibrary() {
        try {
            device = SOFTLoopback.alcLoopbackOpenDeviceSOFT((ByteBuffer) null);
            if (device != 0) {
                ALCCapabilities capabilities = ALC.createCapabilities(device);
                context = ALC10.alcCreateContext(device, new int[] {ALC10.ALC_FREQUENCY, MIX_RATE,
                        SOFTLoopback.ALC_FORMAT_CHANNELS_SOFT, SOFTLoopback.ALC_STEREO_SOFT,
                        SOFTLoopback.ALC_FORMAT_TYPE_SOFT, SOFTLoopback.ALC_SHORT_SOFT, 0});
                mixed = ByteBuffer.allocateDirect(MIX_RATE / 20 * 4).order(ByteOrder.nativeOrder()).asShortBuffer();
                ALC10.alcMakeContextCurrent(context);
                AL.createCapabilities(capabilities);
                AL10.alDistanceModel(AL11.AL_LINEAR_DISTANCE_CLAMPED);
                LOGGER.info("Sound engine started on OpenAL device {}", ALC10.alcGetString(device, ALC10.ALC_DEVICE_SPECIFIER));
            }
        } catch (Throwable e) {
            LOGGER.warn("No OpenAL device could be opened ({}); sounds will only be read, not heard", e.toString());
            closeDevice();
        }
        if (device == 0) LOGGER.info("Sound engine started without a device");
        // With no device the engine still counts as loaded and plays on silent channels, unlike
        // Minecraft, which leaves loaded false after a failed start so every sound is dropped.
        channelAccess = new ChannelAccess(device != 0 ? Channel::create : Channel::createSilent);
        loaded = true;
    }

    public void play(SoundInstance sound) {
        // No PlaySoundEvent is posted here, unlike NeoForge, whose hook lets listeners replace or
        // cancel the sound before this check.
        if (!loaded || !sound.canPlaySound()) return;
        sound = playedThrough(sound);
        Sound resolved = sound.resolve(soundManager);
        if (resolved == null) {
            if (unknown.add(sound.getLocation())) LOGGER.warn("Unable to play unknown soundEvent: {}", sound.getLocation());
            return;
        }
        float volume = volume(sound);
        if (volume <= 0f && !sound.canStartSilent()) return;
        if (sound.getDelay() > 0) {
            queuedSounds.put(sound, tickCount + sound.getDelay());
            return;
        }
        start(sound);
    }

    /** Starts the sound the given number of ticks from now. */
    public void playDelayed(SoundInstance sound, int delay) {
        if (loaded) queuedSounds.put(playedThrough(sound), tickCount + delay);
    }

    /** With Sable, a sound in a sub-level plays through Sable's wrapper, at its world position (Sable's hook here). */
    private static SoundInstance playedThrough(SoundInstance sound) {
        return ModList.get() != null && ModList.get().isLoaded("sable") ? SubLevelSoundInstance.wrap(sound) : sound;
    }

    private void start(SoundInstance sound) {
        Sound resolved = sound.getSound() != null ? sound.getSound() : sound.resolve(soundManager);
        if (resolved == null) return;
        float volume = volume(sound);
        boolean streaming = resolved.shouldStream();
        ChannelAccess.ChannelHandle handle = channelAccess.createHandle(streaming);
        if (handle == null) {
            LOGGER.debug("No free {} channel for {}", streaming ? "streaming" : "static", sound.getLocation());
            return;
        }
        boolean looping = sound.isLooping();
        Vec3 position = new Vec3(sound.getX(), sound.getY(), sound.getZ());
        handle.execute(channel -> {
            channel.setPitch(pitch(sound));
            channel.setVolume(volume);
            if (sound.getAttenuation() == SoundInstance.Attenuation.LINEAR) {
                // Because volume is clamped to at most 1, the range here is always the sound's
                // attenuation distance, unlike Minecraft, which scales it by the unclamped volume
                // when that exceeds 1.
                channel.linearAttenuation(Math.max(volume, 1f) * resolved.getAttenuationDistance());
            } else {
                channel.disableAttenuation();
            }
            // A looping sound loops on its channel whatever its delay, unlike Minecraft, which
            // loops automatically only with no delay and otherwise requeues a finished looping
            // sound after its delay.
            channel.setLooping(looping && !streaming);
            channel.setSelfPosition(position);
            channel.setRelative(sound.isRelative());
        });
        instanceToChannel.put(sound, handle);
        if (sound instanceof TickableSoundInstance ticking) tickingSounds.add(ticking);
        if (streaming) {
            sound.getStream(soundBuffers, resolved, looping).whenComplete((stream, failure) -> {
                if (failure != null) {
                    LOGGER.warn("Failed to open the stream of {}", sound.getLocation(), failure);
                    handle.release();
                    return;
                }
                handle.execute(channel -> {
                    if (capture != null) capture.listen(channel, sound);
                    channel.attachBufferStream(stream);
                    // Listeners adjust the source before it starts, so its few primed buffers do not drain meanwhile.
                    NeoForge.EVENT_BUS.post(new PlayStreamingSourceEvent(sound, channel));
                    channel.play();
                });
            });
        } else {
            soundBuffers.getCompleteBuffer(resolved.getPath()).whenComplete((buffer, failure) -> {
                if (failure != null) {
                    LOGGER.warn("Failed to load {}: {}", resolved.getPath(), failure.getMessage());
                    handle.release();
                    return;
                }
                handle.execute(channel -> {
                    channel.attachStaticBuffer(buffer);
                    NeoForge.EVENT_BUS.post(new PlaySoundSourceEvent(sound, channel));
                    channel.play();
                });
            });
        }
    }

    public void queueTickingSound(TickableSoundInstance sound) {
        queuedTickableSounds.add(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return loaded && (instanceToChannel.containsKey(sound) || queuedSounds.containsKey(sound));
    }

    public void stop(SoundInstance sound) {
        if (!loaded) return;
        queuedSounds.remove(sound);
        ChannelAccess.ChannelHandle handle = instanceToChannel.get(sound);
        if (handle != null) handle.execute(Channel::stop);
    }

    public void stopAll() {
        if (!loaded) return;
        instanceToChannel.values().forEach(ChannelAccess.ChannelHandle::release);
        instanceToChannel.clear();
        tickingSounds.clear();
        queuedTickableSounds.clear();
        queuedSounds.clear();
        channelAccess.clear();
    }

    public void tick(boolean paused) {
        // A paused game skips the whole tick, stream updates included, unlike Minecraft, which
        // still calls scheduleTick while paused.
        if (!loaded || paused) return;
        tickCount++;
        List<TickableSoundInstance> queued = List.copyOf(queuedTickableSounds);
        queuedTickableSounds.clear();
        for (TickableSoundInstance sound : queued) {
            if (sound.canPlaySound()) play(sound);
        }
        for (TickableSoundInstance sound : List.copyOf(tickingSounds)) {
            if (sound.canPlaySound()) sound.tick();
            if (sound.isStopped()) {
                stop(sound);
                continue;
            }
            ChannelAccess.ChannelHandle handle = instanceToChannel.get(sound);
            if (handle == null) continue;
            float volume = volume(sound);
            float pitch = pitch(sound);
            Vec3 position = new Vec3(sound.getX(), sound.getY(), sound.getZ());
            handle.execute(channel -> {
                channel.setVolume(volume);
                channel.setPitch(pitch);
                channel.setSelfPosition(position);
            });
        }
        // Sounds whose channel has played out (or was stopped) are let go.
        Iterator<Map.Entry<SoundInstance, ChannelAccess.ChannelHandle>> playing = instanceToChannel.entrySet().iterator();
        while (playing.hasNext()) {
            Map.Entry<SoundInstance, ChannelAccess.ChannelHandle> entry = playing.next();
            // A channel is let go as soon as it reports stopped, unlike Minecraft, which keeps a
            // sound for 20 ticks after it starts before removing it.
            boolean[] over = {entry.getValue().isStopped()};
            entry.getValue().execute(channel -> over[0] = channel.stopped());
            if (over[0]) {
                entry.getValue().release();
                playing.remove();
                if (entry.getKey() instanceof TickableSoundInstance ticking) tickingSounds.remove(ticking);
            }
        }
        Iterator<Map.Entry<SoundInstance, Integer>> delayed = queuedSounds.entrySet().iterator();
        List<SoundInstance> due = new ArrayList<>();
        while (delayed.hasNext()) {
            Map.Entry<SoundInstance, Integer> entry = delayed.next();
            if (tickCount >= entry.getValue()) {
                due.add(entry.getKey());
                delayed.remove();
            }
        }
        // Due sounds go straight to start, skipping play's checks, unlike Minecraft, which ticks a
        // due ticking sound once and passes it through play again.
        for (SoundInstance sound : due) start(sound);
        channelAccess.scheduleTick();
        // The device plays this tick's twentieth of a second.
        if (device != 0 && mixed != null) SOFTLoopback.alcRenderSamplesSOFT(device, mixed.clear(), MIX_RATE / 20);
        if (capture != null) capture.tick();
    }

    /**
     * A hitch of the game's sound updates: the device plays the ticks' worth of sound while nothing refills the streams,
     * then the streams are updated once as the game catches up. A source whose queued buffers all played out has stopped.
     */
    public void hitch(int ticks) {
        if (!loaded || device == 0 || mixed == null) return;
        for (int i = 0; i < ticks; i++) SOFTLoopback.alcRenderSamplesSOFT(device, mixed.clear(), MIX_RATE / 20);
        channelAccess.scheduleTick();
    }

    /** Places the listener at the camera, facing where it looks. */
    public void updateSource(Camera camera) {
        if (!loaded || device == 0) return;
        Vec3 at = camera.getPosition();
        Vector3f look = camera.getLookVector();
        Vector3f up = camera.getUpVector();
        AL10.alListener3f(AL10.AL_POSITION, (float) at.x, (float) at.y, (float) at.z);
        AL10.alListenerfv(AL10.AL_ORIENTATION, new float[] {look.x(), look.y(), look.z(), up.x(), up.y(), up.z()});
    }

    public void destroy() {
        if (!loaded) return;
        stopAll();
        soundBuffers.clear();
        closeDevice();
        loaded = false;
    }

    private void closeDevice() {
        try {
            if (context != 0) {
                ALC10.alcMakeContextCurrent(0L);
                ALC10.alcDestroyContext(context);
            }
            if (device != 0) ALC10.alcCloseDevice(device);
        } catch (Throwable ignored) {
            // A library that failed to load has nothing to close.
        }
        context = 0;
        device = 0;
    }

    /**
     * Records, for the given seconds of play, the PCM every stream hands its channel from now on (audio read
     * ahead before the call is not in it), scaled by its sound's volume and mixed to one 16-bit mono track at
     * the first stream's rate, then writes it as a WAV file.
     * The seconds pass one twentieth of a second per tick, as the device plays them.
     */
    public CompletableFuture<Path> capture(Path file, float seconds) {
        if (capture != null) capture.finish();
        capture = new Capture(file, seconds);
        instanceToChannel.forEach((sound, handle) -> handle.execute(channel -> capture.listen(channel, sound)));
        return capture.done;
    }

    private static float volume(SoundInstance sound) {
        // Only the sound's own volume counts here, unlike Minecraft, which also multiplies by the
        // player's volume setting for the sound's source category before clamping.
        return Mth.clamp(sound.getVolume(), 0f, 1f);
    }

    private static float pitch(SoundInstance sound) {
        return Mth.clamp(sound.getPitch(), 0.5f, 2f);
    }

    private final class Capture {
        final Path file;
        final float seconds;
        final CompletableFuture<Path> done = new CompletableFuture<>();
        final Map<Channel, Double> cursors = new IdentityHashMap<>();
        final List<Channel> listened = new ArrayList<>();
        float rate;
        float[] mix = new float[0];
        int ticks;

        Capture(Path file, float seconds) {
            this.file = file;
            this.seconds = seconds;
        }

        double clock() {
            return ticks * 0.05;
        }

        void listen(Channel channel, SoundInstance sound) {
            listened.add(channel);
            channel.setStreamListener((format, data) -> take(channel, sound, format, data));
        }

        void take(Channel channel, SoundInstance sound, AudioFormat format, ByteBuffer data) {
            if (rate == 0) {
                rate = format.getSampleRate();
                mix = new float[(int) (rate * seconds)];
            }
            double cursor = cursors.computeIfAbsent(channel, c -> clock() * rate);
            float gain = volume(sound);
            double step = rate / format.getSampleRate();
            int channels = Math.max(1, format.getChannels());
            int bytes = Math.max(1, format.getSampleSizeInBits() / 8);
            boolean signed = format.getEncoding() == AudioFormat.Encoding.PCM_SIGNED;
            data.order(format.isBigEndian() ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
            while (data.remaining() >= channels * bytes) {
                float sum = 0;
                for (int c = 0; c < channels; c++) {
                    if (bytes == 2) {
                        sum += data.getShort() / 32768f;
                    } else {
                        int b = data.get();
                        sum += signed ? b / 128f : ((b & 0xFF) - 128) / 128f;
                    }
                }
                float value = sum / channels * gain;
                for (int i = (int) cursor; i < (int) (cursor + step) && i < mix.length; i++) mix[i] += value;
                cursor += step;
            }
            cursors.put(channel, cursor);
        }

        void tick() {
            ticks++;
            if (clock() >= seconds) finish();
        }

        void finish() {
            listened.forEach(channel -> channel.setStreamListener(null));
            if (capture == this) capture = null;
            float writtenRate = rate == 0 ? QUIET_CAPTURE_RATE : rate;
            float[] samples = rate == 0 ? new float[(int) (writtenRate * seconds)] : mix;
            try {
                writeWav(file, samples, (int) writtenRate);
                LOGGER.info("Captured {} s of sound streams into {}", seconds, file);
                done.complete(file);
            } catch (IOException e) {
                done.completeExceptionally(e);
            }
        }
    }

    private static void writeWav(Path file, float[] samples, int rate) throws IOException {
        ByteBuffer out = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        out.put("RIFF".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).putInt(36 + samples.length * 2)
                .put("WAVE".getBytes(java.nio.charset.StandardCharsets.US_ASCII))
                .put("fmt ".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(java.nio.charset.StandardCharsets.US_ASCII)).putInt(samples.length * 2);
        for (float sample : samples) out.putShort((short) Math.round(Mth.clamp(sample, -1f, 1f) * 32767f));
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        try (OutputStream stream = Files.newOutputStream(file)) {
            stream.write(out.array());
        }
    }
}
