/*
 * Declares the mod's sound events through a NeoForge deferred register. Each public constant is a
 * holder made by the private register(String) helper while the class loads, and
 * register(IEventBus) hands the whole register to the mod event bus so the entries are created
 * when the sound-event registry is filled. Call register(IEventBus) once, during mod construction,
 * before any holder is read.
 */
package com.ixtano.registry;

import com.ixtano.IxtaNo;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class CESounds {

    /**
     * Must stay declared above every holder field. Static fields initialise in text order, so if
     * it came later, register(String) would see SOUNDS as null and class loading would fail with a
     * NullPointerException. The namespace given here is the one the entries are keyed under in the
     * registry.
     */
    private static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "create_engines");

    /**
     * Each holder records only its name when the class loads. The SoundEvent itself exists only
     * after the registry event has run, so calling get() earlier fails.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> CYLINDER_FIRE = register("cylinder_fire");

    public static final DeferredHolder<SoundEvent, SoundEvent> ENGINE_NOTE = register("engine_note");

    // Starter motor sounds
    public static final DeferredHolder<SoundEvent, SoundEvent> STARTER_WHIR    = register("starter_whir");
    public static final DeferredHolder<SoundEvent, SoundEvent> STARTER_ENGAGE  = register("starter_engage");
    public static final DeferredHolder<SoundEvent, SoundEvent> STARTER_RELEASE = register("starter_release");

    public static final DeferredHolder<SoundEvent, SoundEvent> TURBO_WHISTLE = register("turbo_whistle");
    public static final DeferredHolder<SoundEvent, SoundEvent> TURBO_BLOWOFF = register("turbo_blowoff");
    public static final DeferredHolder<SoundEvent, SoundEvent> NITROUS_SPRAY  = register("nitrous_spray");
    public static final DeferredHolder<SoundEvent, SoundEvent> NITROUS_FLOW   = register("nitrous_flow");
    public static final DeferredHolder<SoundEvent, SoundEvent> NITROUS_CUTOFF = register("nitrous_cutoff");
    public static final DeferredHolder<SoundEvent, SoundEvent> SUPERCHARGER_WHINE = register("supercharger_whine");

    public static final DeferredHolder<SoundEvent, SoundEvent> ENGINE_CATCH = register("engine_catch");
    public static final DeferredHolder<SoundEvent, SoundEvent> ENGINE_STALL = register("engine_stall");
    public static final DeferredHolder<SoundEvent, SoundEvent> ENGINE_SETTLE = register("engine_settle");

    public static final DeferredHolder<SoundEvent, SoundEvent> ENGINE_CATCH_HARD = register("engine_catch_hard");
    public static final DeferredHolder<SoundEvent, SoundEvent> ENGINE_STALL_LUGGED = register("engine_stall_lugged");
    public static final DeferredHolder<SoundEvent, SoundEvent> ENGINE_STALL_STARVED = register("engine_stall_starved");

    public static final DeferredHolder<SoundEvent, SoundEvent> EXHAUST_POP = register("exhaust_pop");
    public static final DeferredHolder<SoundEvent, SoundEvent> EXHAUST_SPIT = register("exhaust_spit");

    public static final DeferredHolder<SoundEvent, SoundEvent> METAL_TICK = register("metal_tick");

    public static final DeferredHolder<SoundEvent, SoundEvent> PREIGNITION_KNOCK = register("preignition_knock");

    public static final DeferredHolder<SoundEvent, SoundEvent> ENGINE_CLATTER = register("engine_clatter");

    public static final DeferredHolder<SoundEvent, SoundEvent> BEARING_SQUEAL = register("bearing_squeal");

    public static final DeferredHolder<SoundEvent, SoundEvent> INTAKE_ROAR = register("intake_roar");

    public static final DeferredHolder<SoundEvent, SoundEvent> SOOT_CATCH = register("soot_catch");

    public static final DeferredHolder<SoundEvent, SoundEvent> FLARE_WHOOSH = register("flare_whoosh");

    public static final DeferredHolder<SoundEvent, SoundEvent> ROD_THROWN = register("rod_thrown");
    public static final DeferredHolder<SoundEvent, SoundEvent> GASKET_BLOW = register("gasket_blow");

    public static final DeferredHolder<SoundEvent, SoundEvent> SEIZE_WARNING = register("seize_warning");
    public static final DeferredHolder<SoundEvent, SoundEvent> PISTON_SEIZE = register("piston_seize");
    public static final DeferredHolder<SoundEvent, SoundEvent> APEX_FAIL = register("apex_fail");
    public static final DeferredHolder<SoundEvent, SoundEvent> HEAD_WARP = register("head_warp");
    public static final DeferredHolder<SoundEvent, SoundEvent> TURBO_FAIL = register("turbo_fail");

    public static final DeferredHolder<SoundEvent, SoundEvent> ADVANCEMENT_STING = register("advancement_sting");

    private CESounds() {}

    /**
     * Builds each sound lazily: the supplier runs only during registration. It creates a
     * variable-range event, whose audible distance grows with the volume it is played at. The same
     * name serves as the registry path and as the argument to IxtaNo.asResource, so each name must
     * be unique within this register.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(IxtaNo.asResource(name)));
    }

    /**
     * Overload of the helper above that takes the mod bus. It subscribes SOUNDS to the
     * registration event; without this call none of the holders ever resolve.
     */
    public static void register(IEventBus modEventBus) {
        SOUNDS.register(modEventBus);
    }
}
