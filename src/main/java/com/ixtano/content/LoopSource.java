package com.ixtano.content;

import com.ixtano.config.CEClientConfig;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** A block entity whose running state drives a persistent looping stream. */
public interface LoopSource {
    /** Whether the block entity is gone. */
    boolean isRemoved();

    /** Running level, 0–1. */
    float loopLevel();

    /** Playback-rate multiplier while running. */
    float loopPitch();

    /** Share of the gap to the wanted level that the gain closes each tick while climbing. */
    default float loopSpinUp() {
        // Unless overridden, the gain climbs and falls at the same 0.06 a tick.
        return 0.06f;
    }

    /** Share of the gap to the wanted level that the gain closes each tick while falling. */
    default float loopSpinDown() {
        return 0.06f;
    }

    /** Whether the level coasts down on its own once running stops. */
    default boolean loopCoasts() {
        return false;
    }

    /** Where the loop plays from, or null for the default. */
    default @Nullable Vec3 loopAt() {
        return null;
    }

    /** Peak gain. Defaults to the configured boost volume. */
    default float loopVolume() {
        // Read from the client config on each call, so a config change applies to loops already
        // playing.
        return CEClientConfig.boostVolume();
    }
}
