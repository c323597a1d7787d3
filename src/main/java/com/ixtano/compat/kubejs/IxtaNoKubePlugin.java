package com.ixtano.compat.kubejs;

import com.ixtano.api.EngineMilestoneEvent;
import com.ixtano.api.EngineStateChangeEvent;

import dev.latvian.mods.kubejs.event.EventGroupRegistry;
import dev.latvian.mods.kubejs.plugin.KubeJSPlugin;
import dev.latvian.mods.kubejs.script.BindingRegistry;

import net.neoforged.neoforge.common.NeoForge;

/**
 * Registers the event group with KubeJS, exposes {@link IxtaNoBinding} to scripts, and
 * forwards the API's bus events across.
 */
public class IxtaNoKubePlugin implements KubeJSPlugin {
    @Override
    public void init() {
        // Listeners are added once here. Adding them again would post each engine event to scripts
        // twice.
        NeoForge.EVENT_BUS.addListener(IxtaNoKubePlugin::onStateChanged);
        NeoForge.EVENT_BUS.addListener(IxtaNoKubePlugin::onMilestone);
    }

    @Override
    public void registerEvents(EventGroupRegistry registry) {
        registry.register(IxtaNoEvents.GROUP);
    }

    @Override
    public void registerBindings(BindingRegistry bindings) {
        // Scripts see this class under the global name IxtaNo.
        bindings.add("IxtaNo", IxtaNoBinding.class);
    }

    private static void onStateChanged(EngineStateChangeEvent event) {
        // The wrapper is built only when a script listens, so an unwatched event costs just this
        // check.
        if (IxtaNoEvents.STATE_CHANGED.hasListeners()) {
            IxtaNoEvents.STATE_CHANGED.post(new EngineStateKubeEvent(event));
        }
    }

    private static void onMilestone(EngineMilestoneEvent event) {
        if (IxtaNoEvents.MILESTONE.hasListeners()) {
            IxtaNoEvents.MILESTONE.post(new EngineMilestoneKubeEvent(event));
        }
    }
}
