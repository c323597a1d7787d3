package com.ixtano.client;

import com.ixtano.content.effects.RainCapFlap;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * The client's {@link RainCapFlap} for each rain cap, keyed by position.
 */
public final class RainCaps {

    /**
     * Keyed by the packed position only, so the same position in two levels shares one flap.
     */
    private static final Map<Long, RainCapFlap> FLAPS = new HashMap<>();

    private RainCaps() {}

    /** Pulses the flap for {@code cap} at the level's game time, creating it if needed. */
    public static void pulse(Level level, BlockPos cap) {
        // A flap exists only after its first pulse.
        FLAPS.computeIfAbsent(cap.asLong(), key -> new RainCapFlap()).pulse(level.getGameTime());
    }

    /** How far the flap for {@code cap} is turned, at {@code now}. Zero for one never pulsed. */
    public static float degrees(BlockPos cap, double now) {
        RainCapFlap flap = FLAPS.get(cap.asLong());
        // A cap that was never pulsed, or was forgotten, reads as 0 degrees.
        return flap == null ? 0 : (float) flap.degrees(now);
    }

    /** Forgets every flap. */
    public static void clear() {
        FLAPS.clear();
    }

    /** Forgets the flap for one cap. */
    public static void forget(BlockPos cap) {
        FLAPS.remove(cap.asLong());
    }
}
