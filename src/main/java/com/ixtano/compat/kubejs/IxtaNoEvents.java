package com.ixtano.compat.kubejs;

import dev.latvian.mods.kubejs.event.EventGroup;
import dev.latvian.mods.kubejs.event.EventHandler;

/**
 * The scripting event group.
 *
 * <p>The names are user-visible in scripts ({@code IxtaNoEvents.stateChanged(...)}).
 */
public interface IxtaNoEvents {
    EventGroup GROUP = EventGroup.of("IxtaNoEvents");

    /**
     * Both handlers are server-side. Scripts call them by these names, so renaming either breaks
     * existing scripts.
     */
    EventHandler STATE_CHANGED = GROUP.server("stateChanged", () -> EngineStateKubeEvent.class);
    EventHandler MILESTONE = GROUP.server("milestone", () -> EngineMilestoneKubeEvent.class);
}
