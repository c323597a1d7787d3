/*
 * Declares the server settings for the engine simulation, keeps a registry of them keyed by dotted
 * path, and copies a chosen subset into static simulation state whenever the file loads or
 * reloads. A static initializer builds the spec one section at a time and registers each value
 * under its path through value(). It then builds SPEC, gathers every path's default and hands them
 * to ConfigRegroup. At run time onConfig ignores events for other specs and carries older settings
 * over on the first load. It then calls applyTuning, which writes the Tuning fields, refreshes the
 * balance settings, drops cached dials and bumps a revision counter that readers can poll to
 * notice a new apply.
 */
package com.ixtano.config;

import com.ixtano.content.blueprint.EngineDials;
import com.ixtano.engine.sim.Tuning;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Server config: the V2 tunables.
 */
public final class CEConfig {
    /**
     * The file name for this spec. Nothing in this class reads it. The carry-over in onConfig
     * reads the older name create_engines-server.toml instead.
     */
    public static final String FILE = "create_engines-v2-server.toml";
    /**
     * Assigned once, near the end of the static block, after every section has been popped.
     * onConfig compares an event's spec to it by identity to tell this file from any other config.
     */
    public static final ModConfigSpec SPEC;
    /**
     * Handles for values the simulation reads elsewhere. applyTuning copies none of this group
     * into Tuning, so their current setting is only what get() returns from the handle itself.
     */
    public static final ModConfigSpec.DoubleValue STRESS_PER_TORQUE, JOURNAL_INERTIA, THROW_INERTIA, FLYWHEEL_INERTIA,
            CAST_FLYWHEEL_INERTIA,
            DUAL_MASS_PRIMARY_INERTIA, DUAL_MASS_SECONDARY_INERTIA, DUAL_MASS_RESONANCE, BEARING_FRICTION;

    /**
     * None of these integer limits is copied into Tuning. Each stays readable only through its
     * handle or the path map.
     */
    public static final ModConfigSpec.IntValue MAX_CRANK_SEGMENTS, MAX_MANIFOLD_BLOCKS, MAX_COUPLED_LINES,
            MAX_COUPLING_WALK, MAX_BANK_BATTERIES, THROTTLE_IDLE_MIN, THROTTLE_IDLE_MAX,
            THROTTLE_WIDE_MIN, THROTTLE_WIDE_MAX;
    /**
     * applyTuning copies every value in this group into Tuning except ALTERNATOR_ENERGY and
     * RPM_SCALE. Those two stay on their handles.
     */
    public static final ModConfigSpec.DoubleValue FUEL_CONSUMPTION, PRECISION_BONUS, BOOST_STRENGTH, ROTARY_POWER,
            HEAT_RECOVERY,
            COOLING_BONUS, OVERHEAT_PENALTY, HEAT_PER_FUEL, TORSIONAL_FLEX, REV_RESPONSE, ALTERNATOR_ENERGY, RPM_SCALE;
    /**
     * applyTuning copies every switch in this group into the Tuning field of the matching name.
     * Note that HEAT_RECOVERY_ENABLED lives at the key heat.heatRecovery, while HEAT_RECOVERY is
     * the scale at heat.heatRecoveryOutput.
     */
    public static final ModConfigSpec.BooleanValue FORCED_INDUCTION, SPARK_FOULING, OIL_DILUTION, OIL_AGEING,
            ENGINE_TEMPERATURE, BATTERY_COLD, CRANKING_DRAW, PILOT_INJECTION, ROTARY_ENGINES, HEAT_RECOVERY_ENABLED,
            ALTITUDE_THINNING, SABLE_AIR_PRESSURE, BIOME_INTAKE_AIR, FUEL_FIRE, FUEL_FIRE_BY_VOLATILITY,
            METER_ALL_HEADS;

    /**
     * Copied into Tuning.wearMode by applyTuning, like WEAR_RATE and the three altitude values
     * below.
     */
    public static final ModConfigSpec.BooleanValue WEAR_MODE;
    public static final ModConfigSpec.DoubleValue WEAR_RATE;
    public static final ModConfigSpec.DoubleValue ALTITUDE_START, ALTITUDE_SCALE, ALTITUDE_FLOOR;
    /**
     * Neither pollution switch, nor the rates, cap and ceiling that follow, is copied into Tuning.
     * They are read from these handles.
     */
    public static final ModConfigSpec.BooleanValue POLLUTION, POLLUTED_INTAKE;
    public static final ModConfigSpec.DoubleValue POLLUTION_RATE,
            CARBON_RATE, SULFUR_RATE;
    public static final ModConfigSpec.IntValue POLLUTION_AREA_CAP;
    public static final ModConfigSpec.DoubleValue POLLUTION_ENGINE_CEILING;
    /**
     * Defined directly on the builder rather than through value(), so it has no BY_PATH entry and
     * values() never shows it. It is passed to the carry-over on its own, and its default is added
     * to the regroup defaults by hand.
     */
    private static final ModConfigSpec.BooleanValue CARRIED_OVER;
    /**
     * Insertion order matches definition order, and the defaults handed to ConfigRegroup follow
     * that order. This initializer sits above the static block, so the map already exists when
     * value() runs there, because static initializers run in textual order.
     */
    private static final Map<String, ModConfigSpec.ConfigValue<?>> BY_PATH = new LinkedHashMap<>();
    /**
     * Final, yet assigned only as the last step of the static block. Any call to applyTuning
     * therefore finds it set, since class initialization finishes first.
     */
    private static final AtomicInteger REVISION;

    /**
     * Static holder with no instances.
     */
    private CEConfig() {
    }

    /**
     * Registers a handle under its dotted path and returns the same handle, so one expression can
     * both register and assign a field. A repeated path replaces the earlier handle but keeps the
     * earlier position in the map. The path is a separate string from the pushed section and the
     * defined key, and nothing checks that they agree, so renaming one means renaming the other by
     * hand.
     */
    private static <T extends ModConfigSpec.ConfigValue<?>> T value(String path, T value) {
        BY_PATH.put(path, value);
        return value;
    }

    /**
     * Runs for every config event of the mod. Only loads and reloads of this spec reach
     * applyTuning.
     */
    public static void onConfig(final ModConfigEvent event) {
        // Events for the mod's other config files carry a different spec. Leaving here keeps their
        // reloads from reapplying this tuning.
        if (event.getConfig().getSpec() != SPEC) {
            return;
        }
        // On unload nothing is written, so Tuning and the revision keep whatever the last apply
        // set.
        if (event instanceof ModConfigEvent.Unloading) {
            return;
        }
        // Only the first load tries to carry settings over from the older file, passing the path
        // map and the carriedOver flag. A reload skips straight to applyTuning.
        if (event instanceof ModConfigEvent.Loading) {
            ConfigFiles.carryOver(event.getConfig(), "create_engines-server.toml", ConfigCarryOver.SERVER, BY_PATH,
                    CARRIED_OVER);
        }
        // Reached on Loading after the carry-over, and on any other event subtype such as
        // Reloading.
        applyTuning();
    }

    /** Registered config values by path. */
    public static Map<String, ModConfigSpec.ConfigValue<?>> values() {
        // A read-only view of the live map rather than a snapshot. Callers cannot add or remove
        // entries, and entries put later are still seen through it. This is the only way outside
        // code reaches the values registered without a field, such as power.roughnessPenalty.
        return Collections.unmodifiableMap(BY_PATH);
    }

    /**
     * Push config into the static {@link Tuning} the sim reads, and invalidate the cached engine dials.
     */
    public static void applyTuning() {
        // Each get() reads the handle's current value, already bounded by its defined range. These
        // writes are plain assignments to static fields, so a thread reading Tuning mid-apply can
        // see a mix of old and new values.
        Tuning.fuelConsumption = FUEL_CONSUMPTION.get();
        Tuning.precisionBonus = PRECISION_BONUS.get();
        Tuning.boostStrength = BOOST_STRENGTH.get();
        Tuning.rotaryPower = ROTARY_POWER.get();
        Tuning.heatRecovery = HEAT_RECOVERY.get();
        Tuning.coolingBonus = COOLING_BONUS.get();
        Tuning.overheatPenalty = OVERHEAT_PENALTY.get();
        Tuning.heatPerFuel = HEAT_PER_FUEL.get();
        Tuning.torsionalFlex = TORSIONAL_FLEX.get();
        Tuning.revResponse = REV_RESPONSE.get();
        Tuning.forcedInduction = FORCED_INDUCTION.get();
        Tuning.sparkFouling = SPARK_FOULING.get();
        Tuning.oilDilution = OIL_DILUTION.get();
        Tuning.oilAgeing = OIL_AGEING.get();
        Tuning.engineTemperature = ENGINE_TEMPERATURE.get();
        Tuning.batteryCold = BATTERY_COLD.get();
        Tuning.crankingDraw = CRANKING_DRAW.get();
        Tuning.pilotInjection = PILOT_INJECTION.get();
        Tuning.rotaryEngines = ROTARY_ENGINES.get();
        Tuning.heatRecoveryEnabled = HEAT_RECOVERY_ENABLED.get();
        Tuning.altitudeThinning = ALTITUDE_THINNING.get();
        Tuning.sableAirPressure = SABLE_AIR_PRESSURE.get();
        Tuning.biomeIntakeAir = BIOME_INTAKE_AIR.get();
        Tuning.fuelFire = FUEL_FIRE.get();
        Tuning.fuelFireByVolatility = FUEL_FIRE_BY_VOLATILITY.get();
        Tuning.meterAllHeads = METER_ALL_HEADS.get();
        Tuning.wearMode = WEAR_MODE.get();
        Tuning.wearRate = WEAR_RATE.get();
        Tuning.altitudeStart = ALTITUDE_START.get();
        Tuning.altitudeScale = ALTITUDE_SCALE.get();
        Tuning.altitudeFloor = ALTITUDE_FLOOR.get();
        // Runs after every Tuning field is written, so anything it reads from Tuning sees the new
        // settings.
        CEBalanceConfig.apply();
        // Comes after the Tuning and balance writes, so dials rebuilt after this point are built
        // under the new settings.
        EngineDials.invalidate();
        // The atomic increment comes last and has volatile semantics. A thread that reads the new
        // number through revision() also sees every Tuning write and the invalidation made above
        // it. The counter starts at 0 and wraps to a negative number past Integer.MAX_VALUE, so
        // compare for inequality rather than order.
        REVISION.incrementAndGet();
    }

    /**
     * Bumps whenever tuning is (re)applied.
     */
    public static int revision() {
        // A caller can keep the number it last saw and redo its cached work whenever this returns
        // a different one.
        return REVISION.get();
    }

    static {
        // Each push opens a TOML table and each pop closes it. Every section here is pushed and
        // popped before the next begins, so each path has exactly two parts: section, then key.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // The builder attaches these lines as the comment on the meta table, which holds only the
        // carry-over flag.
        b.comment(
                "WHERE TO FIND THINGS",
                "  [power]      stress, rpmScale, precision parts, rotary engines",
                "  [crankshaft] rev response, flywheel weight, long crank penalty",
                "  [fuel]       fuel use, metering, pilot injection, refinery, spilled fuel",
                "  [induction]  turbochargers, superchargers, boost, intercoolers",
                "  [heat]       temperature, cooling, overheating, radiators, heat exchanger",
                "  [oil]        oil use, ageing, dilution, dry running",
                "  [electrical] spark plugs, batteries, starters, alternators",
                "  [exhaust]    soot and pollution",
                "  [altitude]   thin air high up",
                "  [wear]       the opt-in wear mode and every wear rate",
                "  [limits]     largest builds, throttle dial ranges",
                "A switch turned off never destroys blocks: the machines just stop doing that job.",
                "carriedOver below is set once the older file has been read. Leave it alone.").push("meta");
        // Set once create_engines-server.toml has been carried over.
        CARRIED_OVER = b.define("carriedOver", false);
        // Closes meta before power opens. A missing pop would nest the following tables inside it
        // and change every path.
        b.pop();
        b.comment(
                "Engine strength and shaft speed: how much stress an engine gives and what its parts are worth.").push(
                "power");
        // Read from its handle rather than copied into Tuning. A file value outside 1.0 to 10000.0
        // is not accepted as is by the spec.
        STRESS_PER_TORQUE = value("power.stressPerTorque", b
                .comment("Stress Capacity (SU per RPM) produced by one unit of simulated engine torque.",
                        "A crude single cylinder makes roughly 0.4 units at moderate speed.",
                        "Calibrated so a tuned straight-12 on gasoline (about 60k SU at its best speed) is several times a",
                        "Create steam engine (16k SU), which it costs far more to build and fuel.")
                .defineInRange("stressPerTorque", 78.7, 1.0, 10000.0));
        // The path key power.precisionBonus must match the pushed section power plus the key
        // precisionBonus. The same pattern holds for every value() call below.
        PRECISION_BONUS = value("power.precisionBonus", b.comment(
                        "How far each precision part (cylinder, head, forged piston, injector) moves a",
                        "cylinder away from the crude one. 0 makes them cosmetic, 2 doubles their effect.",
                        "It scales the high and low compression pistons and rotors the same way.")
                .defineInRange("precisionBonus", 1.0, 0.0, 2.0));
        // Registered with no field, so code reaches it only as
        // values().get("power.roughnessPenalty").
        value("power.roughnessPenalty", b
                .comment("The rating an engine loses for uneven running. 0 rates rough engines as smooth ones.")
                .defineInRange("roughnessPenalty", 1.0, 0.0, 2.0));
        // Bounded from a quarter to eight times. The comment's own example: 10k SU at 256 RPM
        // stays 10k SU at 512 RPM at a scale of 2, which means the SU per RPM is halved from 39 to
        // about 19.5.
        RPM_SCALE = value("power.rpmScale", b.comment(
                        "Turns every engine's shaft this many times as fast, with its stress capacity per RPM divided to match: an",
                        "engine giving 10k SU at 256 RPM gives the same 10k SU at 512 RPM at 2. It climbs through the speeds that much",
                        "faster too. The engine itself runs as at 1, on the same fuel. Speeds shown and set on the engine are the shaft's.",
                        "Above 1, Create's maxRotationSpeed needs raising to match (512 for 2 from the default 256): the scale only goes",
                        "as far as that limit divided by 256, and at 256 it does nothing. Machines on the shaft turn faster and so ask",
                        "for more SU, as behind any gearing. The engine's own alternators and superchargers are geared with it instead.")
                .defineInRange("rpmScale", 1.0, 0.25, 8.0));
        ROTARY_ENGINES = value("power.rotaryEngines", b
                .comment("Rotor housings run. Off, they sit inert and say so in the goggles.")
                .define("rotaryEngines", true));
        ROTARY_POWER = value("power.rotaryPower", b.comment(
                        "Scales a Wankel rotor chamber's swept volume, and so its power and thirst.",
                        "Rotary engines are tuned as a niche (compact and smooth but thirsty, weak at low speed);",
                        "raising this shifts that balance.")
                .defineInRange("rotaryPower", 1.0, 0.25, 2.0));
        // Closes power. Each later section ends with its own pop before the next push.
        b.pop();
        b.comment(
                "Crankshaft and flywheels: their weight and friction set how fast engines rev and how smoothly they",
                "run.").push("crankshaft");
        // Copied into Tuning.revResponse. Bounded so engines can be made at most half as quick or
        // four times as quick.
        REV_RESPONSE = value("crankshaft.revResponse", b.comment(
                        "How many times as quickly engines speed up and slow down: at 2 an engine answers its throttle or rack",
                        "about twice as fast, as if everything turning on its crank weighed half as much. It then also runs rougher,",
                        "most of all at idle, so a rough engine is rated for less stress and may want more flywheel. 1 leaves engines",
                        "as they are, below 1 makes them lazier.")
                .defineInRange("revResponse", 1.0, 0.5, 4.0));
        TORSIONAL_FLEX = value("crankshaft.torsionalFlex", b.comment(
                        "Scales the rating an engine loses to a long crankshaft: past 8 throws on one unbroken",
                        "crank line it falls by 2.5 percent a throw at 1.0. A vee or flat has half as many throws as cylinders,",
                        "and cranks geared together one to one are separate lines. 0 turns it off.")
                .defineInRange("torsionalFlex", 1.0, 0.0, 2.0));
        // The inertia, friction and dual-mass values in this section all go without a Tuning copy
        // and are read from their fields.
        JOURNAL_INERTIA = value("crankshaft.journalInertia",
                b.comment("Rotational inertia of a crankshaft journal block.")
                        .defineInRange("journalInertia", 0.15, 0.0, 100.0));
        THROW_INERTIA = value("crankshaft.throwInertia",
                b.comment(
                                "Rotational inertia of a standard crank throw; a lightweight one has half of it, a heavy-duty one twice.")
                        .defineInRange("throwInertia", 0.2, 0.0, 100.0));
        BEARING_FRICTION = value("crankshaft.bearingFriction",
                b.comment("Friction torque per crankshaft block.")
                        .defineInRange("bearingFriction", 0.01, 0.0, 10.0));
        FLYWHEEL_INERTIA = value("crankshaft.flywheelInertia", b.comment(
                        "Rotational inertia a Create Flywheel adds on the crank's shaft, or on shafts and cogwheels turning with it one to one.")
                .defineInRange("flywheelInertia", 2.5, 0.0, 100.0));
        CAST_FLYWHEEL_INERTIA = value("crankshaft.castFlywheelInertia", b.comment(
                        "Rotational inertia a Cast Flywheel adds on the crank's shaft, or on shafts and cogwheels turning with it one to one.")
                .defineInRange("castFlywheelInertia", 1.6, 0.0, 100.0));
        DUAL_MASS_PRIMARY_INERTIA = value("crankshaft.dualMassPrimaryInertia", b.comment(
                        "Rotational inertia of a Dual-Mass Flywheel's primary mass, bolted to the crank.",
                        "It sets rev response, spool and starter load, like any flywheel.")
                .defineInRange("dualMassPrimaryInertia", 0.45, 0.0, 100.0));
        DUAL_MASS_SECONDARY_INERTIA = value("crankshaft.dualMassSecondaryInertia", b.comment(
                        "Rotational inertia of a Dual-Mass Flywheel's secondary mass, behind its spring pack.",
                        "It smooths the speed ripple the network sees but does not slow the crank, and only above the resonance.")
                .defineInRange("dualMassSecondaryInertia", 1.4, 0.0, 100.0));
        // The lower bound of 1.0 keeps the resonance speed positive. Under the stated rule, the
        // secondary mass counts in full from three times the value, so at the default of 48 that
        // is from 144 crank RPM.
        DUAL_MASS_RESONANCE = value("crankshaft.dualMassResonance", b.comment(
                        "Crank speed (RPM) at which a Dual-Mass Flywheel's spring pack resonates.",
                        "The engine itself resonates here whatever power.rpmScale is, so its shaft, which turns that many times faster, does so at the scale times this.",
                        "The secondary mass does nothing at or below it and counts in full from three times it.")
                .defineInRange("dualMassResonance", 48.0, 1.0, 100000.0));
        b.pop();
        b.comment("Fuel use and metering, pilot injection, the refinery and fuel spilled in the world.").push("fuel");
        // The lower bound of 0.05 keeps every engine drawing some fuel, while the upper bound of
        // 20 allows twenty times the burn.
        FUEL_CONSUMPTION = value("fuel.fuelConsumption", b.comment(
                        "Fuel drawn from the tanks for each unit of fuel an engine burns.",
                        "Above 1 makes every engine thirstier, below 1 thriftier; the engine's power is unchanged.")
                .defineInRange("fuelConsumption", 1.0, 0.05, 20.0));
        METER_ALL_HEADS = value("fuel.meterAllHeads", b.comment(
                        "Setting the fuel metering of one cylinder head (or rotor housing) sets every other injector of that engine",
                        "to the same figure. Each head keeps its own dial and can still be changed on its own afterwards; heads held by",
                        "a MAF sensor or a closed fuel rack are left alone. Off, each head is set by hand as before.")
                .define("meterAllHeads", false));
        PILOT_INJECTION = value("fuel.pilotInjection", b.comment(
                        "A compression engine can inject a pilot shot of diesel (from an oil pan's pilot tank)",
                        "to light gasoline or ethanol that compression alone could not.")
                .define("pilotInjection", true));
        // Like the other value() calls whose result is dropped, this entry lives only in the path
        // map and the spec.
        value("fuel.refiningSpeed", b.comment("Feed a refining column passes each tick.")
                .defineInRange("refiningSpeed", 1.0, 0.1, 10.0));
        // Copied into Tuning.fuelFire. The switch after it, copied into
        // Tuning.fuelFireByVolatility, says in its own comment that it depends on this one.
        FUEL_FIRE = value("fuel.fuelFire", b.comment(
                        "Liquid fuel lying in the world burns: fire, lava or burning fuel beside a pool lights it, and it burns off",
                        "in a wave through the pool, leaving fire where it was. Off, fuel on the ground only lies there as before.")
                .define("fuelFire", true));
        FUEL_FIRE_BY_VOLATILITY = value("fuel.fuelFireByVolatility", b.comment(
                        "A spill's fire follows the fuel: gasoline and methanol light surely and burn off in a quick wave, ethanol a little",
                        "slower, and diesel, biodiesel, kerosene and plant oil are slow to catch and spread. Only fuel lying in the world",
                        "is affected, never an engine's tank or a running engine. Off, every spilled fuel burns alike. Needs fuelFire.")
                .define("fuelFireByVolatility", true));
        b.pop();
        b.comment("Turbochargers, superchargers and intercoolers.").push("induction");
        // Copied into Tuning.forcedInduction. The five scaled values after boostStrength in this
        // section are kept only in the path map.
        FORCED_INDUCTION = value("induction.forcedInduction",
                b.comment("Turbochargers and superchargers make boost (and turbines add back-pressure).")
                        .define("forcedInduction", true));
        BOOST_STRENGTH = value("induction.boostStrength", b
                .comment("Scales the boost made by every turbocharger and supercharger.")
                .defineInRange("boostStrength", 1.0, 0.0, 2.0));
        // Registered without a field, as are the induction values below it that are not assigned
        // to a field.
        value("induction.turboResponse", b.comment(
                        "How quickly turbochargers spool up and down: at 2 the wheels act half as heavy.")
                .defineInRange("turboResponse", 1.0, 0.25, 4.0));
        value("induction.turboBackPressure", b.comment("The exhaust back-pressure a turbine puts on its engine.")
                .defineInRange("turboBackPressure", 1.0, 0.0, 3.0));
        value("induction.antiLagFuel", b.comment("Fuel anti-lag burns for the same effect.")
                .defineInRange("antiLagFuel", 1.0, 0.1, 10.0));
        value("induction.intercooling", b.comment("How much of the compressed air's extra heat an Intercooler takes out.")
                .defineInRange("intercooling", 1.0, 0.0, 1.5));
        value("induction.superchargerStress", b.comment("Stress a Supercharger puts on its shaft for the boost it makes.")
                .defineInRange("superchargerStress", 1.0, 0.0, 10.0));
        value("induction.nitrousGain", b.comment(
                        "The extra charge nitrous oxide adds to the cylinders downstream of a Nitrous Vaporiser. 0 makes the gas do nothing.")
                .defineInRange("nitrousGain", 1.0, 0.0, 3.0));
        value("induction.nitrousUse", b.comment(
                        "Liquid nitrous oxide a Nitrous Vaporiser boils off for each firing of a cylinder. 0 makes the liquid last forever.")
                .defineInRange("nitrousUse", 1.0, 0.0, 10.0));
        b.pop();
        b.comment("Warming up, cooling, overheating, radiators and the Exhaust Heat Exchanger.").push("heat");
        ENGINE_TEMPERATURE = value("heat.engineTemperature", b
                .comment("Engines warm up and cool down: a cold engine drags, a cooled one breathes better.")
                .define("engineTemperature", true));
        // Copied into Tuning.heatPerFuel. A value of 0 is allowed, unlike coolantUse or
        // radiatorStrength, which bottom out at 0.05 and 0.1.
        HEAT_PER_FUEL = value("heat.heatPerFuel", b.comment(
                        "Scales the heat that burning fuel puts into an engine's block, on top of each fuel's own heat_factor:",
                        "above 1 engines run hotter, below 1 cooler. Friction and outside heat sources are not scaled,",
                        "and neither is the exhaust heat an Exhaust Heat Exchanger takes. Needs engineTemperature.")
                .defineInRange("heatPerFuel", 1.0, 0.0, 10.0));
        value("heat.coldFriction", b.comment("The extra friction of a cold engine. Needs engineTemperature.")
                .defineInRange("coldFriction", 1.0, 0.0, 3.0));
        COOLING_BONUS = value("heat.coolingBonus", b.comment(
                        "Scales how much better a well cooled engine breathes: about 6 to 9 percent more",
                        "power at 1.0. 0 removes the bonus. Cold engines drag and uncooled ones earn nothing either way.",
                        "Nothing breaks or wears out from heat outside the wear mode (wearMode).")
                .defineInRange("coolingBonus", 1.0, 0.0, 3.0));
        // Capped at 1.0, unlike most scales here, so the overheating loss can only shrink from its
        // stated quarter of the power, never grow past it.
        OVERHEAT_PENALTY = value("heat.overheatPenalty", b.comment(
                        "Scales the power an overheating engine loses: from 140 degrees each burn gets less done,",
                        "up to the most it loses (about a quarter) at 165 degrees, and it comes back as the engine cools. Nothing breaks or stops.",
                        "0 turns the loss off.")
                .defineInRange("overheatPenalty", 1.0, 0.0, 1.0));
        value("heat.coolantUse", b.comment("Coolant used to carry off the same heat, and boiled off by a radiator.")
                .defineInRange("coolantUse", 1.0, 0.05, 10.0));
        value("heat.radiatorStrength", b.comment("Heat a Radiator sheds.")
                .defineInRange("radiatorStrength", 1.0, 0.1, 10.0));
        // The switch for the exchanger. The TOML key heatRecovery belongs to this field, not to
        // HEAT_RECOVERY.
        HEAT_RECOVERY_ENABLED = value("heat.heatRecovery",
                b.comment("Exhaust Heat Exchangers take heat from the exhaust and warm basins.")
                        .define("heatRecovery", true));
        // The exchanger's output scale, stored in HEAT_RECOVERY and copied into
        // Tuning.heatRecovery. Its lower bound of 0.1 keeps some output whenever the switch above
        // is on.
        HEAT_RECOVERY = value("heat.heatRecoveryOutput", b.comment(
                        "Scales the heat an Exhaust Heat Exchanger takes from an engine's exhaust.",
                        "Create's basins need a heated or superheated source below them, and the exchanger gets there",
                        "only with enough exhaust heat, so lower values need a bigger engine.")
                .defineInRange("heatRecoveryOutput", 1.0, 0.1, 10.0));
        b.pop();
        b.comment(
                "Engine oil: how fast it is used, ages and thins, and what running short of it costs.").push("oil");
        value("oil.oilUse", b.comment("Engine oil used for each turn of each moving part.")
                .defineInRange("oilUse", 1.0, 0.05, 10.0));
        value("oil.dryFriction", b.comment(
                        "The extra friction of an engine short of oil. 0 lets a dry engine turn as freely as an oiled one.")
                .defineInRange("dryFriction", 1.0, 0.0, 3.0));
        // Copied into Tuning.oilAgeing. The rate after it is registered without a field.
        OIL_AGEING = value("oil.oilAgeing", b.comment(
                        "Engine oil goes off with use and drags a little more until it is changed.",
                        "Off, oil stays new for ever and the oil exchange setting does nothing useful.")
                .define("oilAgeing", true));
        value("oil.oilAgeRate", b.comment("How fast engine oil goes off with use. Needs oilAgeing.")
                .defineInRange("oilAgeRate", 1.0, 0.0, 10.0));
        OIL_DILUTION = value("oil.oilDilution",
                b.comment("Unburned fuel thins an engine's oil when it runs rich.")
                        .define("oilDilution", true));
        value("oil.oilDilutionRate", b
                .comment("How fast unburned fuel thins the oil of a rich-running engine. Needs oilDilution.")
                .defineInRange("oilDilutionRate", 1.0, 0.0, 10.0));
        b.pop();
        b.comment("Spark plugs, batteries, starting and alternators.").push("electrical");
        SPARK_FOULING = value("electrical.sparkFouling",
                b.comment("A spark plug fouls with soot when its engine runs rich.")
                        .define("sparkFouling", true));
        value("electrical.sparkFoulingRate", b
                .comment("How fast a spark plug fouls on a rich mixture. Needs sparkFouling.")
                .defineInRange("sparkFoulingRate", 1.0, 0.0, 10.0));
        value("electrical.sparkCost", b.comment("Battery charge one spark takes.")
                .defineInRange("sparkCost", 1.0, 0.1, 10.0));
        // Copied into Tuning.batteryCold. Its loss scale, batteryColdLoss, is kept only in the
        // path map.
        BATTERY_COLD = value("electrical.batteryCold", b.comment(
                        "A battery in a cold biome gives less of its charge, and a cold engine makes each spark cost more of it.",
                        "A heat source beside the battery, or a warm engine, takes the cold away. Off, charge is the same in any weather.")
                .define("batteryCold", true));
        value("electrical.batteryColdLoss",
                b.comment("The share of its charge the cold keeps back from a battery. Needs batteryCold.")
                        .defineInRange("batteryColdLoss", 1.0, 0.0, 2.0));
        CRANKING_DRAW = value("electrical.crankingDraw", b.comment(
                        "A starter draws charge from the engine's batteries while it turns a spark engine over, and turns it more slowly",
                        "as they run down. Compression engines, and spark engines with no battery, are not affected. Off, cranking is free.")
                .define("crankingDraw", true));
        value("electrical.crankingDrawRate", b
                .comment("Battery charge a starter draws while it turns a spark engine over. Needs crankingDraw.")
                .defineInRange("crankingDrawRate", 1.0, 0.0, 10.0));
        value("electrical.electricStarterSpeed", b
                .comment("The speed a starter turns an engine at on battery power alone, against the usual 48 RPM.")
                .defineInRange("electricStarterSpeed", 1.0, 0.5, 3.0));
        value("electrical.starterStress", b.comment("Stress a starter's input shaft feels while it turns an engine over.")
                .defineInRange("starterStress", 1.0, 0.0, 10.0));
        value("electrical.alternatorCharge", b.comment(
                        "Battery charge an Alternator makes at the same shaft speed. Forge Energy output is set by",
                        "alternatorEnergy.")
                .defineInRange("alternatorCharge", 1.0, 0.0, 10.0));
        value("electrical.alternatorStress", b
                .comment("Stress an Alternator puts on its shaft while it charges or supplies.")
                .defineInRange("alternatorStress", 1.0, 0.0, 10.0));
        // Not copied into Tuning. By the stated figures, a shaft at 64 RPM with the default of 2
        // yields 128 FE a tick and carries 128 stress units.
        ALTERNATOR_ENERGY = value("electrical.alternatorEnergy", b.comment(
                        "Forge Energy an Alternator makes each tick for every RPM of its shaft, while something is",
                        "drawing it. It puts 2 stress units on the shaft for each RPM while it does, so the default of 2 makes",
                        "one stress unit worth about one FE a tick. 0 turns FE output off; spark charging is unaffected.")
                .defineInRange("alternatorEnergy", 2.0, 0.0, 100.0));
        b.pop();
        b.comment("What leaves the exhaust: soot, and air pollution with Pollution of the Realms installed.").push(
                "exhaust");
        value("exhaust.sootYield", b
                .comment("Soot a Soot Trap gathers from the same unburned fuel. 0 gathers none.")
                .defineInRange("sootYield", 1.0, 0.0, 10.0));
        // Kept on its handle, not in Tuning. The rate, carbon, sulfur, cap and ceiling values
        // below are likewise kept on their handles.
        POLLUTION = value("exhaust.pollution", b.comment(
                        "With Pollution of the Realms installed, engines put carbon and sulfur into the air through an open",
                        "exhaust outlet in proportion to the fuel they burn. Without that mod this does nothing. Off, they",
                        "stay clean. Nothing is read back by this setting: see pollutedIntake for that.")
                .define("pollution", true));
        // Defaults to 0.25 within 0 to 10. At the defaults, an engine that would release 8 steps
        // of a gas releases 2, and carbonRate or sulfurRate then multiplies that per gas.
        POLLUTION_RATE =
                value("exhaust.pollutionRate",
                        b.comment("Scales how much gas an engine puts out. 1 is the full amount the engine would release; the default is a quarter of that. 0 is the same as turning pollution off.")
                                .defineInRange("pollutionRate", 0.25, 0.0, 10.0));
        CARBON_RATE =
                value("exhaust.carbonRate",
                        b.comment("Scales the carbon an engine puts out, on top of pollutionRate. 0 means no carbon, only sulfur.")
                                .defineInRange("carbonRate", 1.0, 0.0, 10.0));
        SULFUR_RATE =
                value("exhaust.sulfurRate", b
                        .comment("Scales the sulfur an engine puts out, on top of pollutionRate. 0 means no sulfur, only carbon.")
                        .defineInRange("sulfurRate", 1.0, 0.0, 10.0));
        // An IntValue whose default of 0 means off. The 7 by 7 by 7 cube is 343 blocks holding up
        // to 3 steps of a gas each, or 1029 steps, so the suggested 150 is about 15 percent of one
        // gas's room.
        POLLUTION_AREA_CAP = value("exhaust.pollutionAreaCap", b.comment(
                        "An outlet stops releasing while the air in the 7 by 7 by 7 block cube in front of it already holds this many",
                        "steps of gas (carbon and sulfur together; one block holds 3 of a gas at most). It starts again as the gas",
                        "thins or spreads, so a factory stays hazy rather than growing unlivable. 0, the default, turns the cap off; 150 is a",
                        "starting guess (about 15 percent of the cube's capacity), not a tuned figure. Each outlet reads its air every 3",
                        "seconds and counts what it has released since.")
                .defineInRange("pollutionAreaCap", 0, 0, 100000));
        // A double, unlike the integer area cap. A default of 0.0 leaves the per-engine ceiling
        // off.
        POLLUTION_ENGINE_CEILING = value("exhaust.pollutionEngineCeiling", b.comment(
                        "The most steps of each gas one engine may release per minute of running, however much it burns. 0 turns the",
                        "ceiling off.")
                .defineInRange("pollutionEngineCeiling", 0.0, 0.0, 100000.0));
        // Off by default and kept on its handle. Its stated fallback of 150 steps applies when
        // pollutionAreaCap is left at 0.
        POLLUTED_INTAKE = value("exhaust.pollutedIntake", b.comment(
                        "With Pollution of the Realms installed, engines breathe the air at their intakes: carbon and sulfur there cost them",
                        "up to 8 percent of their air density, which a running engine feels about two and a half times over. The air counts as",
                        "its dirtiest at pollutionAreaCap steps of gas in the 7 by 7 by 7 cube in front of an intake, or 150 with no cap set.",
                        "An Air Filter in the intake takes most of the loss back. Off, the default, engines run the same in any air.")
                .define("pollutedIntake", false));
        b.pop();
        b.comment("The thinner air high up.").push("altitude");
        // Copied into Tuning.altitudeThinning, along with the Sable switch and the three curve
        // values below.
        ALTITUDE_THINNING = value("altitude.altitudeThinning", b.comment(
                        "The air thins with height: past sea level an engine's intake charge falls, a little at first and",
                        "more steeply near the build limit, so a naturally aspirated engine loses power as it climbs and a",
                        "turbocharger or supercharger earns its place. Boost stages offset it. Off, the air is the same at every",
                        "height. Nothing else about an engine changes, and it never destroys anything.")
                .define("altitudeThinning", true));
        SABLE_AIR_PRESSURE = value("altitude.sableAirPressure", b.comment(
                        "With Sable (Create Aeronautics) installed, the air an engine breathes is Sable's own air pressure at the",
                        "engine's height, so it follows the dimension's pressure curve, datapacks included. Off, or without Sable,",
                        "the height curve below is used instead.")
                .define("sableAirPressure", true));
        // The lower bound of -64 lets the thick-air band start below sea level.
        ALTITUDE_START = value("altitude.altitudeStart",
                b.comment(
                                "The height in blocks up to which the air is as thick as at sea level. Used when Sable's pressure is not.")
                        .defineInRange("altitudeStart", 128.0, -64.0, 100000.0));
        // The minimum of 1 block keeps the scale positive. By the comment's own rule, at the
        // default of 1200 the air is down to about 37 percent after 1200 blocks of climb above
        // altitudeStart.
        ALTITUDE_SCALE = value("altitude.altitudeScale",
                b.comment("Blocks of climb over which the air thins by a factor of e. Smaller is steeper. Used when Sable's pressure is not.")
                        .defineInRange("altitudeScale", 1200.0, 1.0, 100000.0));
        // Bounded from 0.01 to 1.0, so an engine is never given less than 1 percent of sea-level
        // air. At 1.0 the air never thins at all.
        ALTITUDE_FLOOR = value("altitude.altitudeFloor", b.comment(
                        "The thinnest air an engine is given, as a share of sea level, whichever source says it. Raise it to keep",
                        "engines running high up, lower it to starve them; the default 0.25 is about the ceiling of a World War II piston engine.")
                .defineInRange("altitudeFloor", 0.25, 0.01, 1.0));
        // Copied into Tuning.biomeIntakeAir and off by default.
        BIOME_INTAKE_AIR = value("altitude.biomeIntakeAir", b.comment(
                        "The air at an engine's intakes is as warm as the biome there. Temperate biomes change nothing. Cold air packs",
                        "more air into each cylinder (about 11 percent more on a snowy plain); hot air in a desert or the Nether packs",
                        "less (about 6 percent less) and brings a boosted spark engine nearer to pre-ignition, which an intercooler mostly",
                        "takes back. An engine with a MAF Sensor fuels the air it gets, so it gains in the cold and loses in the heat; on a",
                        "fixed fuel shot, cold makes the mixture leaner and heat richer. It multiplies with the thinner air high up. Off,",
                        "the default, the air is temperate everywhere.")
                .define("biomeIntakeAir", false));
        b.pop();
        b.comment(
                "The opt-in wear and tear mode (wearMode). Nothing else in this section does anything while the mode",
                "is off.").push("wear");
        // Copied into Tuning.wearMode, along with wearRate. The per-part rates, failure chance and
        // seize rate in this section are kept only in the path map.
        WEAR_MODE = value("wear.wearMode", b.comment(
                        "Wear and tear. On, pistons, connecting rods and head gaskets wear with use (faster with speed, heat, boost and",
                        "no oil), a worn piston or gasket costs power, and a badly worn rod can be thrown or a gasket blown, which stops",
                        "that cylinder until the part is replaced. A spark engine that knocks (boost lighting the charge early) wears its",
                        "pistons faster, and can be heard. A rotor housing's apex seals wear the same way and a failed set stops",
                        "the rotor. Batteries wear too: deep discharge, and drawing on them in the cold, slowly reduce what they hold, but",
                        "never to nothing. Light wear is set right with a Service Kit. Off, nothing wears, no gasket is needed, and every",
                        "engine runs exactly as it did before the mode existed (a gasket fitted to a head still seals it, on or off).")
                .define("wearMode", false));
        // Bounded from 0 to 10. At 0.5, wear that would build up over one hour of running takes
        // two.
        WEAR_RATE = value("wear.wearRate", b.comment(
                        "Scales how fast parts wear in the wear mode (wearMode): 2 wears them twice as fast, 0.5 half as fast,",
                        "and 0 stops wear building up. It does not change the chance that an already worn part fails, or",
                        "what heat and running dry break. Speed is measured against the engine's own limit (Create's",
                        "maxRotationSpeed and rpmScale), so raising that limit does not by itself wear engines out sooner.")
                .defineInRange("wearRate", 1.0, 0.0, 10.0));
        value("wear.pistonWear", b.comment("How fast pistons wear in the wear mode, on top of wearRate. 0 stops it.")
                .defineInRange("pistonWear", 1.0, 0.0, 10.0));
        value("wear.rodWear", b.comment("How fast connecting rods wear in the wear mode, on top of wearRate. 0 stops it.")
                .defineInRange("rodWear", 1.0, 0.0, 10.0));
        value("wear.gasketWear", b.comment("How fast head gaskets wear in the wear mode, on top of wearRate. 0 stops it.")
                .defineInRange("gasketWear", 1.0, 0.0, 10.0));
        value("wear.sealWear",
                b.comment("How fast a rotor's apex seals wear in the wear mode, on top of wearRate. 0 stops it.")
                        .defineInRange("sealWear", 1.0, 0.0, 10.0));
        value("wear.turboWear", b.comment("How fast turbochargers wear in the wear mode, on top of wearRate. 0 stops it.")
                .defineInRange("turboWear", 1.0, 0.0, 10.0));
        value("wear.plugWear", b.comment("How fast spark plugs wear in the wear mode, on top of wearRate. 0 stops it.")
                .defineInRange("plugWear", 1.0, 0.0, 10.0));
        value("wear.knockWear", b.comment(
                        "The extra piston wear a knocking engine takes in the wear mode. 0 makes knock harmless to pistons.")
                .defineInRange("knockWear", 1.0, 0.0, 10.0));
        value("wear.batteryWear", b.comment(
                        "How fast drawing charge wears a battery in the wear mode, on top of wearRate. 0 stops it.")
                .defineInRange("batteryWear", 1.0, 0.0, 10.0));
        // Unlike the wear rates, this scales the chance that an already worn part fails. 0 removes
        // failures entirely.
        value("wear.failureChance", b.comment(
                        "The chance that a badly worn rod, gasket, apex seal set or turbo fails. 0 means worn parts never",
                        "fail.")
                .defineInRange("failureChance", 1.0, 0.0, 10.0));
        value("wear.seizeRate", b.comment(
                        "How fast a cylinder running dry (or far too hot) works towards seizing in the wear mode. 0 means",
                        "pistons never seize.")
                .defineInRange("seizeRate", 1.0, 0.0, 10.0));
        b.pop();
        b.comment(
                "How far the engine scanner looks, and what a Throttle Body's dials offer. Bigger builds need bigger",
                "limits and cost more to scan.").push("limits");
        // The integer limits in this section are read from their handles. Their upper bounds cap
        // how far a scan can be pushed from the file.
        MAX_CRANK_SEGMENTS = value("limits.maxCrankSegments",
                b.comment("Longest crankshaft line the engine scanner will follow.")
                        .defineInRange("maxCrankSegments", 64, 1, 1024));
        MAX_MANIFOLD_BLOCKS = value("limits.maxManifoldBlocks",
                b.comment("Largest intake or exhaust manifold network the scanner will follow.")
                        .defineInRange("maxManifoldBlocks", 256, 1, 4096));
        // A value of 1 still passes the range check, and the comment gives it its own meaning:
        // coupling off.
        MAX_COUPLED_LINES = value("limits.maxCoupledLines", b.comment(
                        "Most crankshafts that can be geared together, one to one, into a single engine.",
                        "1 turns coupled crankshafts off: each crank line is then an engine of its own.")
                .defineInRange("maxCoupledLines", 8, 1, 64));
        MAX_COUPLING_WALK = value("limits.maxCouplingWalk", b.comment(
                        "Most kinetic blocks the scanner looks through, from a crankshaft, for other",
                        "crankshafts geared to it.")
                .defineInRange("maxCouplingWalk", 512, 1, 8192));
        MAX_BANK_BATTERIES = value("limits.maxBankBatteries", b.comment(
                        "Most touching batteries that act as one bank. A bigger bank acts as more than one.")
                .defineInRange("maxBankBatteries", 4096, 1, 32768));
        // The allowed range of 5 to 100 does not by itself force multiples of 5. Also, the range
        // does not stop the idle minimum from being set above the idle maximum.
        THROTTLE_IDLE_MIN = value("limits.throttleIdleMin", b
                .comment("Smallest idle stop a Throttle Body's value box offers, as a percent open (a multiple of 5).",
                        "Raise it to stop players closing the valve down to a crack.")
                .defineInRange("throttleIdleMin", 5, 5, 100));
        THROTTLE_IDLE_MAX = value("limits.throttleIdleMax", b
                .comment("Largest idle stop a Throttle Body's value box offers, as a percent open (a multiple of 5).",
                        "Never below throttleIdleMin: if it is, the minimum is used.")
                .defineInRange("throttleIdleMax", 100, 5, 100));
        // The wide pair cannot invert. This minimum tops out at 100 and the maximum below starts
        // at 100, so the minimum is never above the maximum.
        THROTTLE_WIDE_MIN = value("limits.throttleWideMin", b.comment(
                        "Smallest wide-open bore a Throttle Body's value box offers, as a percent of the plain intake (a multiple of 5).",
                        "100 is the plain intake; lower lets a throttle body pinch the intake even at full signal.")
                .defineInRange("throttleWideMin", 100, 5, 100));
        // Bounded at 150, matching the stated simulation limit, so a file cannot offer a larger
        // bore.
        THROTTLE_WIDE_MAX = value("limits.throttleWideMax", b.comment(
                        "Largest wide-open bore a Throttle Body's value box offers, as a percent of the plain intake (a multiple of 5).",
                        "150 is the most the simulation allows; lower it to forbid oversized bores. Never below throttleWideMin.")
                .defineInRange("throttleWideMax", 150, 100, 150));
        // Closes limits, the last section. Every push above has now been matched, which the build
        // below relies on.
        b.pop();
        // Called after every value of this spec has been put in the map, and before the spec is
        // built and the defaults are gathered below. Anything it puts in the map is therefore
        // included in those defaults.
        CEBalanceConfig.collect(BY_PATH);
        // Freezes the spec. No value can be defined on this builder after this point.
        SPEC = b.build();
        // Hand ConfigRegroup each value's path and default.
        Map<String, Object> defaults = new LinkedHashMap<>();
        // Added by hand because carriedOver never went through value(). Putting it first places it
        // ahead of every registered path in the ordered map.
        defaults.put("meta.carriedOver", false);
        // getDefault() returns each handle's declared default, not its current file value. The map
        // therefore pairs each path with the value it would have in a new file, in definition
        // order.
        BY_PATH.forEach((path, value) -> defaults.put(path, value.getDefault()));
        // Handed the finished spec and the defaults, so it sees every path registered above,
        // including any added by the balance config.
        ConfigRegroup.watch(SPEC, defaults);
        // Created last, starting at 0. The first load's applyTuning moves it to 1.
        REVISION = new AtomicInteger();
    }

}
