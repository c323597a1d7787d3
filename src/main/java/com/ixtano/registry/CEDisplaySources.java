/*
 * Registers this mod's display sources through the shared Registrate instance, with one static
 * field per source. The registrations run when the class is initialised, so the empty register
 * method only has to be called to force that loading at the right time. Five of the entries share
 * EngineFillDisplaySource. Four of those build it with a different EngineReadout accessor, and the
 * temperature entry uses its own subclass.
 */
package com.ixtano.registry;

import com.ixtano.IxtaNo;
import com.ixtano.content.display.BatteryDisplaySource;
import com.ixtano.content.display.EngineBoostDisplaySource;
import com.ixtano.content.display.EngineFaultDisplaySource;
import com.ixtano.content.display.EngineFillDisplaySource;
import com.ixtano.content.display.EngineHorsepowerDisplaySource;
import com.ixtano.content.display.EngineReadout;
import com.ixtano.content.display.EngineSpeedDisplaySource;
import com.ixtano.content.display.EngineStatusDisplaySource;
import com.ixtano.content.display.EngineTemperatureDisplaySource;
import com.ixtano.content.display.EngineTorqueDisplaySource;
import com.ixtano.content.display.SumpDisplaySource;
import com.ixtano.content.display.TransmissionGearDisplaySource;
import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.tterrag.registrate.util.entry.RegistryEntry;

/**
 * The display sources this mod exposes to Create's display links.
 */
public final class CEDisplaySources {

    /**
     * Each string is the registry path under the mod's namespace, so renaming one changes the id
     * that saved display links refer to.
     */
    public static final RegistryEntry<DisplaySource, EngineStatusDisplaySource> ENGINE_STATUS =
        IxtaNo.REGISTRATE.displaySource("engine_status", EngineStatusDisplaySource::new).register();

    public static final RegistryEntry<DisplaySource, EngineSpeedDisplaySource> ENGINE_SPEED =
        IxtaNo.REGISTRATE.displaySource("engine_speed", EngineSpeedDisplaySource::new).register();

    public static final RegistryEntry<DisplaySource, EngineHorsepowerDisplaySource> ENGINE_POWER =
        IxtaNo.REGISTRATE.displaySource("engine_power", EngineHorsepowerDisplaySource::new).register();

    /**
     * The accessor chooses which engine value the shared fill source shows; oil, smoothness and
     * wear below differ only in this argument.
     */
    public static final RegistryEntry<DisplaySource, EngineFillDisplaySource> ENGINE_LOAD =
        IxtaNo.REGISTRATE.displaySource("engine_load", () -> new EngineFillDisplaySource(EngineReadout::load)).register();

    /**
     * The upcast lets this entry be typed as EngineFillDisplaySource like the other fill readouts,
     * while still building the temperature-specific subclass.
     */
    public static final RegistryEntry<DisplaySource, EngineFillDisplaySource> ENGINE_TEMPERATURE =
        IxtaNo.REGISTRATE.displaySource("engine_temperature", () -> (EngineFillDisplaySource) new EngineTemperatureDisplaySource()).register();

    public static final RegistryEntry<DisplaySource, EngineFillDisplaySource> ENGINE_OIL =
        IxtaNo.REGISTRATE.displaySource("engine_oil", () -> new EngineFillDisplaySource(EngineReadout::oil)).register();

    public static final RegistryEntry<DisplaySource, EngineFillDisplaySource> ENGINE_SMOOTHNESS =
        IxtaNo.REGISTRATE.displaySource("engine_smoothness", () -> new EngineFillDisplaySource(EngineReadout::smoothness)).register();

    public static final RegistryEntry<DisplaySource, EngineFillDisplaySource> ENGINE_WEAR =
        IxtaNo.REGISTRATE.displaySource("engine_wear", () -> new EngineFillDisplaySource(EngineReadout::wear)).register();

    /**
     * Sump, boost, torque, battery, fault and gear sources each have a dedicated class built
     * through its no-argument constructor.
     */
    public static final RegistryEntry<DisplaySource, SumpDisplaySource> SUMP_LEVELS =
        IxtaNo.REGISTRATE.displaySource("sump_levels", SumpDisplaySource::new).register();

    public static final RegistryEntry<DisplaySource, EngineBoostDisplaySource> ENGINE_BOOST =
        IxtaNo.REGISTRATE.displaySource("engine_boost", EngineBoostDisplaySource::new).register();

    public static final RegistryEntry<DisplaySource, EngineTorqueDisplaySource> ENGINE_TORQUE =
        IxtaNo.REGISTRATE.displaySource("engine_torque", EngineTorqueDisplaySource::new).register();

    public static final RegistryEntry<DisplaySource, BatteryDisplaySource> BATTERY_CHARGE =
        IxtaNo.REGISTRATE.displaySource("battery_charge", BatteryDisplaySource::new).register();

    public static final RegistryEntry<DisplaySource, EngineFaultDisplaySource> ENGINE_FAULT =
        IxtaNo.REGISTRATE.displaySource("engine_fault", EngineFaultDisplaySource::new).register();

    public static final RegistryEntry<DisplaySource, TransmissionGearDisplaySource> TRANSMISSION_GEAR =
        IxtaNo.REGISTRATE.displaySource("transmission_gear", TransmissionGearDisplaySource::new).register();

    /**
     * Not instantiable; the class only holds static registry entries.
     */
    private CEDisplaySources() {}

    /** Class loading is the registration. */
    public static void register() {}
}
