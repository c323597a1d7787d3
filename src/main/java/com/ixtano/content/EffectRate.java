package com.ixtano.content;

import com.ixtano.config.CEClientConfig;

import net.minecraft.world.level.Level;

/**
 * Rate-limits an effect to a minimum tick gap between emissions: the interval divided by the
 * configured effect density, at least one tick.
 */
public final class EffectRate {

    public static final int SMOKE_INTERVAL = 2;
    public static final int BANG_INTERVAL = 3;

    private final int interval;
    /**
     * Half of MIN_VALUE keeps now - last from overflowing, so the first call always passes.
     */
    private long last = Long.MIN_VALUE / 2;

    public EffectRate(int interval) {
        this.interval = interval;
    }

    public boolean allow(Level level) {
        long now = level.getGameTime();
        // For example, the bang interval of 3 at density 1 waits 3 ticks. No density can make the
        // gap shorter than one tick.
        if (now - last < Math.max(1L, Math.round(interval / CEClientConfig.effectDensity())))
            return false;
        last = now;
        return true;
    }
}
