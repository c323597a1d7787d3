/*
 * Registers this mod's custom advancement trigger type under the create_engines namespace with a
 * deferred register; register must attach it to the mod event bus before EVENT can be resolved.
 */
package com.ixtano.advancement;

import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Registration of the mod's custom advancement trigger types. */
public final class CETriggers {

    private static final DeferredRegister<CriterionTrigger<?>> TRIGGERS =
            DeferredRegister.create(Registries.TRIGGER_TYPE, "create_engines");

    /**
     * Resolves to the trigger registered as event; Achievements.award fires it with a Milestone.
     */
    public static final DeferredHolder<CriterionTrigger<?>, EventTrigger> EVENT =
            TRIGGERS.register("event", EventTrigger::new);

    private CETriggers() {}

    public static void register(IEventBus modEventBus) {
        TRIGGERS.register(modEventBus);
    }
}
