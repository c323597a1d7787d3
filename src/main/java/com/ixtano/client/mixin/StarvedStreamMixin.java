package com.ixtano.client.mixin;

import com.ixtano.client.StarvedStreams;
import com.ixtano.content.EngineNoteSound;
import com.mojang.blaze3d.audio.Channel;

import net.minecraft.client.sounds.AudioStream;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.openal.AL10;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Restarts an engine note's source when its stream ran dry during a hitch rather than being
 * stopped on purpose. {@link StarvedStreams#resume} decides from the source state and the queued
 * buffer count whether the source should play on.
 *
 * <p>The stop flag is volatile because it is written by the thread stopping the channel and read on
 * the audio thread.
 */
@Mixin(Channel.class)
public abstract class StarvedStreamMixin {

    @Unique private static final Logger CREATE_ENGINES$LOGGER = LoggerFactory.getLogger(StarvedStreams.class);

    @Shadow @Final
    public int source;

    // The stream this channel plays from, if it is a streaming channel.
    @Shadow @Nullable
    private AudioStream stream;

    /**
     * Only this class touches the flag, and nothing clears it, so once a channel is stopped or
     * destroyed it is never restarted.
     */
    @Unique private volatile boolean ixtaNo$stopped;

    /**
     * Set at the head of stop and destroy, before the channel's own stop work, so a later
     * updateStream sees the stop as deliberate.
     */
    @Inject(method = {"stop", "destroy"}, at = @At("HEAD"))
    private void ixtaNo$stoppedOnPurpose(CallbackInfo callback) {
        this.ixtaNo$stopped = true;
    }

    /**
     * Runs at the tail, so the state and buffer count read below include what this update queued.
     */
    @Inject(method = "updateStream", at = @At("TAIL"))
    private void ixtaNo$playOnIfStarved(CallbackInfo ci) {
        // Only engine note streams are restarted; every other stream keeps the plain channel
        // behaviour.
        if (!(this.stream instanceof EngineNoteSound.Stream) || this.ixtaNo$stopped) return;

        // A false result leaves the source exactly as the update left it.
        if (!StarvedStreams.resume(true,
                false,
                AL10.alGetSourcei(this.source, AL10.AL_SOURCE_STATE),
                AL10.alGetSourcei(this.source, AL10.AL_BUFFERS_QUEUED))) return;

        AL10.alSourcePlay(this.source);
        CREATE_ENGINES$LOGGER.debug("Engine voice ran dry in a hitch and plays on ({} so far)", StarvedStreams.resumed());
    }
}
