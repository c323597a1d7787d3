/*
 * Wraps a forwarded engine state change so KubeJS scripts can read it; each getter reads the
 * wrapped event on call, and the from and to states reach scripts as lowercased enum constant
 * names.
 */
package com.ixtano.compat.kubejs;

import com.ixtano.api.EngineStateChangeEvent;

import dev.latvian.mods.kubejs.event.KubeEvent;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * What KubeJS hands to {@code IxtaNoEvents.stateChanged(...)}, wrapping the
 * {@link EngineStateChangeEvent} forwarded by {@link IxtaNoKubePlugin}.
 */
public class EngineStateKubeEvent implements KubeEvent {
    private final EngineStateChangeEvent event;

    public EngineStateKubeEvent(EngineStateChangeEvent event) {
        this.event = event;
    }

    public Level getLevel() {
        return event.level();
    }

    /** The engine's primary position. */
    public BlockPos getPos() {
        return event.primary();
    }

    public String getFrom() {
        // Locale.ROOT keeps the lowercasing the same whatever the server's default locale is, so
        // scripts can compare against fixed strings.
        return event.from().name().toLowerCase(Locale.ROOT);
    }

    public String getTo() {
        return event.to().name().toLowerCase(Locale.ROOT);
    }

    /**
     * Read straight from the wrapped event; this class neither derives nor checks it against the
     * from and to states.
     */
    public boolean isStarted() {
        return event.started();
    }

    public boolean isStalled() {
        return event.stalled();
    }
}
