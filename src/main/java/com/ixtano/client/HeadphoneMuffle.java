package com.ixtano.client;

import com.ixtano.content.headphones.HeadphoneWear;
import com.ixtano.content.headphones.Muffle;
import com.mojang.blaze3d.audio.Channel;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundEngine;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundSourceEvent;
import net.neoforged.neoforge.client.event.sound.PlayStreamingSourceEvent;
import net.neoforged.neoforge.client.event.sound.SoundEngineLoadEvent;

import org.lwjgl.openal.AL10;
import org.lwjgl.openal.ALC;
import org.lwjgl.openal.ALC10;
import org.lwjgl.openal.ALCCapabilities;
import org.lwjgl.openal.EXTEfx;
import org.slf4j.Logger;

/**
 * Muffles the sounds {@link Muffle} picks while the player wears headphones.
 *
 * <p>Sources are caught as they start playing, through NeoForge's play-source events, and sounds
 * already playing are changed when the headphones go on or off. Each change runs on the channel's
 * own sound thread through its {@code execute}.
 *
 * <p>The muffle is an OpenAL EFX low-pass filter set as a source's direct filter. Where the device
 * has no EFX extension, or the filter cannot be made, the source's maximum gain is capped instead.
 */
public final class HeadphoneMuffle {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Written on the client thread and read on sound threads.
     */
    private static volatile boolean worn;
    /**
     * Stays true until a context shows that no filter can be made.
     */
    private static volatile boolean filtering = true;

    // The filter made for the current OpenAL context, 0 if none.
    private static final Object LOCK = new Object();
    /**
     * Both fields are read and written only under LOCK.
     */
    private static long filterContext;
    private static int filter;

    // Sources currently muffled. Source ids are reused, so a source is taken off this set when it
    // starts playing a sound that is not muffled.
    private static final Set<Integer> attached = ConcurrentHashMap.newKeySet();

    /**
     * These counters are incremented on sound threads.
     */
    private static final AtomicInteger changed = new AtomicInteger();
    private static final AtomicInteger failed = new AtomicInteger();

    private HeadphoneMuffle() {}

    /** Whether sources are muffled by an OpenAL filter, as against capped in loudness. */
    public static boolean filtering() {
        return filtering;
    }

    public static boolean worn() {
        return worn;
    }

    /** How many times a source has been muffled or released. A source muffled and then released
     *  again counts twice. */
    public static int sourcesChanged() {
        return changed.get();
    }

    /** How many times OpenAL reported an error after a source was muffled or released. */
    public static int sourcesFailed() {
        return failed.get();
    }

    public static void onPlaySource(PlaySoundSourceEvent event) {
        attach(event.getSound(), event.getChannel());
    }

    public static void onPlayStreaming(PlayStreamingSourceEvent event) {
        attach(event.getSound(), event.getChannel());
    }

    private static void attach(SoundInstance sound, Channel channel) {
        if (worn && Muffle.muffles(sound.getSource().getName())) {
            apply(channel, true);
        } else {
            attached.remove(channel.source);
        }
    }

    /** Follows whether the local player wears headphones. */
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        setWorn(minecraft.player != null && HeadphoneWear.isWorn(minecraft.player));
    }

    /** When the headphones go on or off, sounds already playing are muffled or released too. */
    public static void setWorn(boolean now) {
        // Only a change does any work, so calling this every tick is cheap.
        if (now == worn) return;
        worn = now;

        SoundEngine engine = Minecraft.getInstance().getSoundManager().soundEngine;
        // The channel map is walked on the calling thread. The OpenAL calls run later on each
        // channel's sound thread, where its context is current.
        engine.instanceToChannel.forEach((sound, handle) -> {
            if (Muffle.muffles(sound.getSource().getName())) {
                handle.execute(channel -> apply(channel, now));
            }
        });
    }

    /**
     * Counts the playing sounds that should and should not be muffled, and how many of each are.
     *
     * <p>Each channel is read on its sound thread, through the same {@code execute} that muffles
     * it; stopped channels are skipped. All reads are started before any is waited on, and the
     * wait gives up after two seconds.
     */
    public static Audit audit() {
        var muffled = new AtomicInteger();
        var muffledNow = new AtomicInteger();
        var exempt = new AtomicInteger();
        var exemptMuffled = new AtomicInteger();

        var reads = new ArrayList<CompletableFuture<Void>>();

        SoundEngine engine = Minecraft.getInstance().getSoundManager().soundEngine;
        engine.instanceToChannel.forEach((sound, handle) -> {
            if (handle.isStopped()) return;

            boolean muffles = Muffle.muffles(sound.getSource().getName());
            var read = new CompletableFuture<Void>();
            reads.add(read);

            handle.execute(channel -> {
                try {
                    (muffles ? muffled : exempt).incrementAndGet();
                    if (attached.contains(channel.source)) (muffles ? muffledNow : exemptMuffled).incrementAndGet();
                } finally {
                    // Completes even if counting throws, so one failed read does not hold the wait
                    // to its timeout.
                    read.complete(null);
                }
            });
        });

        try {
            // Reads that finish after the timeout still add to these counters, but only after the
            // Audit has been built, so they are not seen.
            CompletableFuture.allOf(reads.toArray(CompletableFuture[]::new)).get(2, TimeUnit.SECONDS);
        } catch (ExecutionException | TimeoutException | InterruptedException e) {
            // Whatever did not answer in time is simply not counted.
        }

        return new Audit(muffled.get(), muffledNow.get(), exempt.get(), exemptMuffled.get());
    }

    public record Audit(int muffled, int muffledNow, int exempt, int exemptMuffled) {}

    public static void onSoundEngineLoad(SoundEngineLoadEvent event) {
        // A reloaded engine has a new context; the old filter belongs to one that is gone.
        synchronized (LOCK) {
            // A context of 0 never matches a live one, so the next apply makes a fresh filter.
            filterContext = 0;
            filter = 0;
        }
        attached.clear();
    }

    /** Leaving a world takes the headphones off. */
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        worn = false;
    }

    /**
     * Muffles or releases one channel's source, by filter where there is one, else by gain cap.
     *
     * <p>Every OpenAL error is counted, but only the first is logged.
     */
    private static void apply(Channel channel, boolean on) {
        long context = ALC10.alcGetCurrentContext();
        // With no current context nothing is changed or counted.
        if (context == 0) return;

        int source = channel.source;
        int filterId = filterFor(context);

        if (filterId != 0) {
            // AL_DIRECT_FILTER; 0 takes the filter off again.
            AL10.alSourcei(source, 0x20005, on ? filterId : 0);

        } else {
            AL10.alSourcef(source, AL10.AL_MAX_GAIN, Muffle.fallbackMaxGain(on));
        }

        changed.incrementAndGet();
        // The set follows the requested state even when the error check below then reports a
        // failure.
        if (on) attached.add(source); else attached.remove(source);

        // Reading the error also clears it, so each call reports only what happened since the last
        // read.
        int error = AL10.alGetError();
        // The counter goes up only on an error, and only its first step is logged.
        if (error != AL10.AL_NO_ERROR && failed.incrementAndGet() == 1) {
            LOGGER.warn("OpenAL error {} putting the headphones' muffle on a sound; further ones are counted, not logged", error);
        }
    }

    /** The low-pass filter for {@code context}, made once per context; 0 where the device has no
     *  filter extension or the filter could not be made, in which case loudness is capped instead. */
    private static int filterFor(long context) {
        synchronized (LOCK) {
            if (context == filterContext) return filter;

            // The context is recorded before the checks, so a context without EFX or with a failed
            // filter is not retried on every call, and keeps returning 0.
            filterContext = context;
            filter = 0;

            ALCCapabilities capabilities = ALC.createCapabilities(ALC10.alcGetContextsDevice(context));
            if (!capabilities.ALC_EXT_EFX) {
                filtering = false;
                LOGGER.info("This sound device has no OpenAL filter extension; the headphones will cap loudness instead of muffling");
                return 0;
            }

            int id = EXTEfx.alGenFilters();
            EXTEfx.alFilteri(id, EXTEfx.AL_FILTER_TYPE, EXTEfx.AL_FILTER_LOWPASS);
            // Overall gain is halved and high frequencies are cut to 5%.
            EXTEfx.alFilterf(id, EXTEfx.AL_LOWPASS_GAIN, 0.5f);
            EXTEfx.alFilterf(id, EXTEfx.AL_LOWPASS_GAINHF, 0.05f);

            // One check covers every filter call above.
            int error = AL10.alGetError();
            if (error != AL10.AL_NO_ERROR) {
                filtering = false;
                LOGGER.warn("OpenAL error {} making the headphones' low-pass filter; the headphones will cap loudness instead", error);
                return 0;
            }

            filtering = true;
            filter = id;
            return id;
        }
    }
}
