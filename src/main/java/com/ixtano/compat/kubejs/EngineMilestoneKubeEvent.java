/*
 * Wraps a forwarded engine milestone so KubeJS scripts can read its level, primary position and
 * milestone name; each getter reads the wrapped event afresh on every call.
 */
package com.ixtano.compat.kubejs;

import com.ixtano.api.EngineMilestoneEvent;

import dev.latvian.mods.kubejs.event.KubeEvent;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * What KubeJS hands to {@code IxtaNoEvents.milestone(...)}, wrapping the forwarded
 * {@link EngineMilestoneEvent}.
 */
public class EngineMilestoneKubeEvent implements KubeEvent {
    private final EngineMilestoneEvent event;

    public EngineMilestoneKubeEvent(EngineMilestoneEvent event) {
        this.event = event;
    }

    public Level getLevel() {
        return event.level();
    }

    public BlockPos getPos() {
        return event.primary();
    }

    /**
     * Returned as the wrapped event holds it, with no case change, unlike the state names scripts
     * get from the state event.
     */
    public String getMilestone() {
        return event.milestone();
    }
}
