/*
 * Declares the mod's advancement tree as an ordered list of rows, which the static initializer
 * fills at class load, and turns that list into language entries and generated advancement data.
 * The helpers row, has, on and capstone each append one Row. has wraps an inventory check, on
 * waits for a Milestone event from CETriggers, and capstone carries a list of milestones in place
 * of a single criterion. register hooks the lang entries, the reward loot table and the
 * advancement generator into the Registrate. generate then walks the rows in order, so each parent
 * must come before its children. Icons and criteria are suppliers, resolved only when the
 * generator runs.
 */
package com.ixtano.advancement;

import com.ixtano.IxtaNo;
import com.ixtano.registry.CEBlocks;
import com.ixtano.registry.CECasingBlocks;
import com.ixtano.registry.CEFluids;
import com.ixtano.registry.CEItems;
import com.simibubi.create.AllBlocks;
import com.tterrag.registrate.providers.ProviderType;
import com.tterrag.registrate.providers.RegistrateAdvancementProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementRewards;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.advancements.critereon.PlayerTrigger;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetNameFunction;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;

import org.jetbrains.annotations.Nullable;

/**
 * The advancement tree. Tree structure, triggers, display data and translations are all
 * derived from the rows declared here.
 */
public final class CEAdvancements {

    /** Background texture of the advancement tab, set on the root entry. */
    private static final ResourceLocation BACKGROUND = IxtaNo
            .asResource("textures/gui/advancements/tread_plate.png");

    /** The id of the entry every other advancement descends from. */
    public static final String ROOT = "root";

    /**
     * One node. {@code requires} set means "a capstone": an AND over milestones, completing
     * the moment the last one does.
     */
    private record Row(
            String id,
            @Nullable String parent,
            Supplier<ItemLike> icon,
            AdvancementType type,
            @Nullable Supplier<Criterion<?>> criterion,
            List<Milestone> requires,
            String title,
            String description) {}

    /**
     * Declaration order matters. generate resolves each parent from the holders it has already
     * built, and ids() and count() report rows in this order. Only the static initializer below
     * appends to this list.
     */
    private static final List<Row> ROWS = new ArrayList<>();

    /** Leaves that still show a toast but are not announced in chat. */
    private static final Set<String> QUIET = Set.of(
            "first_light/crankshaft", "first_light/cylinder", "first_light/starter",
            "first_light/warmed_up", "first_light/sump", "builder/camshaft", "builder/pipework",
            "builder/bank_builder", "builder/engine_casing",
            "power/blow_off", "fuel/thinned_oil", "fuel/fouled_plug",
            "tuning/engine_display", "driveline/alternator", "driveline/flywheel",
            "service/preheated", "fuel/spark_plug",
            "driveline/transmission");

    /** The loot table paid out when Chief Engineer is completed. */
    public static final ResourceKey<LootTable> CHIEF_ENGINEER_REWARD = ResourceKey.create(Registries.LOOT_TABLE,
            IxtaNo.asResource("advancement/chief_engineer"));

    static {
        // This is the only row with a null parent, which makes it the tab's root in generate. The
        // tick trigger with an empty player predicate is met on the player's first tick, so this
        // row completes as soon as a player is in the world.
        row("root", null, () -> CEBlocks.CRANK_THROW.get(), AdvancementType.TASK,
                () -> CriteriaTriggers.TICK.createCriterion(new PlayerTrigger.TriggerInstance(Optional.empty())),
                "Create: Engine Engineer", "Burn something on purpose and put the torque to work.");

        // The front matter: the parts, a single build, a run.
        has("first_light/crankshaft", "root", () -> CEBlocks.CRANKSHAFT.get(), "Bottom End",
                "Craft a Crankshaft, the spine every engine is built on.");
        // Chained under the crankshaft row rather than root. Both this row and the crankshaft use
        // has(), so each is met by holding the block, not by running an engine.
        has("first_light/cylinder", "first_light/crankshaft", () -> CEBlocks.CYLINDER.get(), "Bore Ambition",
                "Craft a Cylinder, then add a piston and connecting rod.");
        // From here on, on() rows complete through a criterion built from CETriggers.EVENT waiting
        // for the named Milestone. The ItemLike supplier only provides the icon.
        on("first_light/starter", "first_light/cylinder", () -> CEBlocks.STARTER.get(), AdvancementType.TASK,
                Milestone.CRANKING, "Turn the Key", "Crank an engine over with a Starter.");
        // GOAL changes only the frame drawn. Completion still rests on the single ENGINE_RUNNING
        // criterion.
        on("first_light/alive", "first_light/starter", () -> CEBlocks.CYLINDER.get(), AdvancementType.GOAL,
                Milestone.ENGINE_RUNNING, "It's Alive!", "Get an engine running on its own power.");
        // WARMED_UP is also listed in the service track, so the same event counts toward this row
        // and toward Service Record.
        on("first_light/warmed_up", "first_light/alive", () -> CEBlocks.CYLINDER.get(), AdvancementType.TASK,
                Milestone.WARMED_UP, "Operating Temperature",
                "Run an engine until its block has warmed through. A cold engine drags until it has.");
        // SUMP_OILING appears in the service track too, giving this milestone a second use as a
        // Service Record criterion.
        on("first_light/sump", "first_light/alive", () -> CEBlocks.SUMP.get(), AdvancementType.TASK,
                Milestone.SUMP_OILING, "Oil Pan",
                "Run an engine kept oiled from an Oil Sump set against its crankshaft or head.");
        // stalled and flooded are not in QUIET, so unlike the quiet first_light leaves they are
        // announced in chat when earned.
        on("first_light/stalled", "first_light/alive", () -> CEBlocks.STARTER.get(), AdvancementType.TASK,
                Milestone.STALLED, "Stall Out", "Let a turning engine die.");
        // Hangs off starter rather than alive, so its parent is the cranking step, not a running
        // engine.
        on("first_light/flooded", "first_light/starter", () -> CEBlocks.AIR_INTAKE.get(), AdvancementType.TASK,
                Milestone.FLOODED, "That's Not Air",
                "Crank an engine that sits underwater, or opens its air intake or exhaust outlet there. Nothing burns down there.");

        // Building properly.
        on("builder/camshaft", "first_light/cylinder", () -> CEBlocks.CAMSHAFT.get(), AdvancementType.TASK,
                Milestone.CAMSHAFT_TIMED, "Timing Is Everything",
                "Run an engine whose valves are opened by a Camshaft, geared to half the crank's speed.");
        // pipework sits under camshaft and is itself the parent of both the heat exchanger and
        // turbocharger rows, so those branches start from here.
        on("builder/pipework", "builder/camshaft", () -> CEBlocks.INTAKE_MANIFOLD.get(), AdvancementType.TASK,
                Milestone.PIPED_ENGINE, "Breathing Room",
                "Run an engine that takes air in and lets exhaust out through piped manifolds.");
        // The cylinder-count chain nests four, eight, twelve and sixteen, each under the tier
        // before it. Only TWELVE_CYLINDERS is a Master Builder requirement; sixteen is that
        // capstone's parent.
        on("builder/four_cylinders", "first_light/alive", () -> CEBlocks.CRANK_THROW.get(), AdvancementType.TASK,
                Milestone.FOUR_CYLINDERS, "Four on the Floor",
                "Run an engine with four firing cylinders.");
        // Eight sits under four. The frame rises from TASK to GOAL here, and to CHALLENGE at
        // twelve and sixteen.
        on("builder/eight_cylinders", "builder/four_cylinders", () -> CEBlocks.CRANK_THROW.get(), AdvancementType.GOAL,
                Milestone.EIGHT_CYLINDERS, "Eight Is Enough",
                "Run an engine with eight firing cylinders.");
        // CHALLENGE is the same frame capstone() assigns, but this row still completes from its
        // one milestone.
        on("builder/twelve_cylinders", "builder/eight_cylinders", () -> CEBlocks.CRANK_THROW.get(), AdvancementType.CHALLENGE,
                Milestone.TWELVE_CYLINDERS, "Twelve Angry Pistons",
                "Run an engine with twelve firing cylinders.");
        // The end of the cylinder chain. Master Builder is parented here even though
        // SIXTEEN_CYLINDERS is not among its criteria.
        on("builder/sixteen_cylinders", "builder/twelve_cylinders", () -> CEBlocks.CRANK_THROW.get(), AdvancementType.CHALLENGE,
                Milestone.SIXTEEN_CYLINDERS, "Hypercar Money",
                "Run an engine with sixteen firing cylinders.");
        // COUPLED_CRANKS is one of the builder track's milestones as well.
        on("builder/coupled_cranks", "builder/four_cylinders", () -> CEBlocks.CRANKSHAFT.get(), AdvancementType.GOAL,
                Milestone.COUPLED_CRANKS, "In Step",
                "Run an engine of four or more cylinders whose crankshafts are geared together one to one, so they turn as one.");
        // VEE_ENGINE and, on the next row, FLAT_ENGINE both also count toward Master Builder. Both
        // rows use the Bank Builder item as their icon.
        on("builder/vee_engine", "builder/four_cylinders", () -> CEItems.BANK_BUILDER.get(), AdvancementType.GOAL,
                Milestone.VEE_ENGINE, "Vee for Victory",
                "Run an engine of four or more cylinders with two banks on the same crank throws, a quarter turn apart.");
        // Parented to four_cylinders like the vee row, so the two sit side by side in the tree.
        on("builder/flat_engine", "builder/four_cylinders", () -> CEItems.BANK_BUILDER.get(), AdvancementType.GOAL,
                Milestone.FLAT_ENGINE, "Boxer Rebellion",
                "Run an engine of four or more cylinders with opposed banks on the same crank throws.");
        // Parented to builder/camshaft, not to the cylinder-count chain. VALLEY_CAM is a
        // builder-track milestone.
        on("builder/valley_cam", "builder/camshaft", () -> CEBlocks.CAM_LOBE.get(), AdvancementType.GOAL,
                Milestone.VALLEY_CAM, "Cam in the Valley",
                "Run an engine where one cam lobe times cylinders on different banks of the same crank throw.");
        // ROTARY_ENGINE completes the builder track's list of rows shown here; the rotor icon
        // comes from CEItems rather than CEBlocks.
        on("builder/rotary_engine", "first_light/alive", () -> CEItems.ROTOR.get(), AdvancementType.GOAL,
                Milestone.ROTARY_ENGINE, "Valve? What Valve?",
                "Run an engine on an Engine Rotor, which turns on its eccentric at a third of the shaft's speed and has neither valves nor a camshaft. It needs a spark plug.");
        // Hangs off the crankshaft row. BANK_BUILT appears in no track list, so this row feeds no
        // capstone.
        on("builder/bank_builder", "first_light/crankshaft", () -> CEItems.BANK_BUILDER.get(), AdvancementType.TASK,
                Milestone.BANK_BUILT, "Assembly Line",
                "Use a Bank Builder on a crankshaft to lay out its cylinders and heads in one click.");
        // CLAD is in no track list either, so this is a standalone leaf.
        on("builder/engine_casing", "first_light/alive", () -> CECasingBlocks.ENGINE_CASING.get(), AdvancementType.TASK,
                Milestone.CLAD, "Under the Hood",
                "Run an engine with four or more blocks of Engine Casing built round its cylinders.");

        // Fuel, and recovering exhaust heat.
        on("fuel/diesel", "first_light/cylinder", () -> CEFluids.DIESEL.getBucket().orElseThrow(), AdvancementType.TASK,
                Milestone.DIESEL_BURNED, "Rudolf's Recipe",
                "Run an engine on Diesel, which lights readily under compression.");
        // The icon supplier calls orElseThrow on the fluid's bucket Optional, so an absent bucket
        // throws when generate draws the icon, not at class load. The other fluid icons follow the
        // same pattern.
        on("fuel/gasoline", "fuel/diesel", () -> CEFluids.GASOLINE.getBucket().orElseThrow(), AdvancementType.TASK,
                Milestone.GASOLINE_BURNED, "Refined Taste",
                "Run an engine on Gasoline. It will not light by compression, so it needs a spark.");
        // spark_plug is the parent of ethanol, fouled_plug and driveline/alternator, so three
        // branches depend on it. It is also in QUIET.
        on("fuel/spark_plug", "fuel/diesel", () -> CEItems.SPARK_PLUG.get(), AdvancementType.TASK,
                Milestone.SPARK_ENGINE, "Spark of Genius",
                "Run an engine whose fuel is lit by a Spark Plug, with a Battery to supply the sparks.");
        // ETHANOL_BURNED is a fuel-track milestone, as are GASOLINE_BURNED above and DUAL_FUEL
        // below.
        on("fuel/ethanol", "fuel/spark_plug", () -> CEFluids.ETHANOL.getBucket().orElseThrow(), AdvancementType.TASK,
                Milestone.ETHANOL_BURNED, "Home Brew",
                "Run a spark engine on Ethanol, fermented from crops and distilled in a heated basin. Its autoignition point is so high that boost will not light it early.");
        // ETHANOL_BOOSTED counts toward no capstone; it is a GOAL leaf under ethanol.
        on("fuel/ethanol_boost", "fuel/ethanol", () -> CEFluids.ETHANOL.getBucket().orElseThrow(), AdvancementType.GOAL,
                Milestone.ETHANOL_BOOSTED, "Cool Under Pressure",
                "Run a boosted engine on Ethanol with its charge squeezed past the heat where gasoline would light itself early and lose power. Ethanol waits for the plug, and its boiling cools the charge.");
        // dual_fuel is also the parent of the Closed Loop capstone.
        on("fuel/dual_fuel", "fuel/gasoline", () -> CEFluids.GASOLINE.getBucket().orElseThrow(), AdvancementType.GOAL,
                Milestone.DUAL_FUEL, "Pilot Light",
                "Pipe diesel into an oil pan's pilot tank and light gasoline or ethanol in an engine with no spark plug.");
        // Parented to builder/pipework, crossing into another track's branch. A parent link may
        // point to any row declared earlier in the list.
        on("fuel/heat_exchanger", "builder/pipework", () -> CEBlocks.HEAT_EXCHANGER.get(), AdvancementType.TASK,
                Milestone.HEAT_RECOVERED, "Waste Not",
                "Run an engine whose exhaust runs through an Exhaust Heat Exchanger hot enough to cook heated basin recipes, with the basin on top of it.");
        // The icon comes from Create's AllBlocks, but the completion still uses this mod's own
        // COMBINED_CYCLE milestone.
        on("fuel/combined_cycle", "fuel/heat_exchanger", () -> AllBlocks.STEAM_ENGINE.get(), AdvancementType.GOAL,
                Milestone.COMBINED_CYCLE, "Combined Cycle",
                "Heat a boiler from an engine's exhaust: set a fluid tank over a hot Exhaust Heat Exchanger and run a Create steam engine off it.");
        // smoke_signals hangs off alive and is the parent of thinned_oil.
        on("fuel/smoke_signals", "first_light/alive", () -> CEBlocks.EXHAUST_OUTLET.get(), AdvancementType.TASK,
                Milestone.SMOKE_SIGNALS, "Smoke Signals",
                "Run so rich that fuel pours out of the exhaust as black smoke.");
        // Sits beside ethanol under spark_plug. It is quiet in chat.
        on("fuel/fouled_plug", "fuel/spark_plug", () -> CEItems.SPARK_PLUG.get(), AdvancementType.TASK,
                Milestone.FOULED_PLUG, "Fouled Up",
                "Run a spark engine so rich that soot builds up on its plug.");
        // Chained under smoke_signals, so it completes the rich-running branch.
        on("fuel/thinned_oil", "fuel/smoke_signals", () -> CEFluids.ENGINE_OIL.getBucket().orElseThrow(),
                AdvancementType.TASK, Milestone.THINNED_OIL, "Gas in the Oil",
                "Run rich for so long that unburned fuel thins the engine oil.");

        // Turning it into useful work.
        on("power/heavy_duty", "first_light/alive", () -> CEBlocks.ALTERNATOR.get(), AdvancementType.GOAL,
                Milestone.HEAVY_DUTY, "Heavy Duty",
                "Run an engine rated for 16384 stress units or more: as much as a Create steam engine.");
        // REDLINE is one of the power track's milestones.
        on("power/redline", "first_light/alive", () -> CEBlocks.CAMSHAFT.get(), AdvancementType.GOAL,
                Milestone.REDLINE, "Redline",
                "Turn a running engine faster than 240 RPM, close to the limit Create allows.");
        // steam_beater and steam_titan chain under heavy_duty. The power track requires STEAM_HERD
        // rather than either of them, and steam_titan serves as Power Plant's parent.
        on("power/steam_beater", "power/heavy_duty", () -> CEBlocks.CRANKSHAFT.get(), AdvancementType.CHALLENGE,
                Milestone.STEAM_BEATER, "Steam Is for Kettles",
                "Run an engine rated for 65536 stress units or more: four Create steam engines' worth from one crankshaft.");
        // The deepest power row and the parent of the Power Plant capstone.
        on("power/steam_titan", "power/steam_beater", () -> CEBlocks.CRANKSHAFT.get(), AdvancementType.CHALLENGE,
                Milestone.STEAM_TITAN, "Titan of Industry",
                "Rate an engine for as much stress as sixteen Create steam engines.");
        // OVERLOADED is not listed in any track.
        on("power/overloaded", "power/heavy_duty", () -> CEBlocks.TRANSMISSION.get(), AdvancementType.TASK,
                Milestone.OVERLOADED, "Overworked", "Ask an engine for more torque than it is rated for.");
        // Parented to builder/pipework, so the whole boost branch (big boost, blow-off, twin
        // turbo, anti-lag, supercharger) sits under it.
        on("power/turbocharger", "builder/pipework", () -> CEBlocks.TURBOCHARGER.get(), AdvancementType.TASK,
                Milestone.BOOST, "Forced Induction",
                "Spool a Turbocharger up to 0.3 bar of boost. Put it in both the exhaust run and the intake run.");
        // BIG_BOOST is a power-track milestone.
        on("power/big_boost", "power/turbocharger", () -> CEBlocks.TURBOCHARGER.get(), AdvancementType.GOAL,
                Milestone.BIG_BOOST, "Big Boost", "Spool a turbocharger up to a full bar of boost.");
        // blow_off is in QUIET, so it toasts but is not announced in chat.
        on("power/blow_off", "power/turbocharger", () -> CEBlocks.TURBOCHARGER.get(), AdvancementType.TASK,
                Milestone.BLOW_OFF, "Psssht", "Dump a turbocharger's boost with a redstone signal.");
        // TWIN_TURBO belongs to no track list.
        on("power/twin_turbo", "power/turbocharger", () -> CEBlocks.TURBOCHARGER.get(), AdvancementType.GOAL,
                Milestone.TWIN_TURBO, "Two Lungs",
                "Run two turbochargers side by side on the same cylinders, each making at least 0.2 bar, so they share the air.");
        // ANTI_LAG is a power-track milestone.
        on("power/anti_lag", "power/turbocharger", () -> CEBlocks.TURBOCHARGER.get(), AdvancementType.GOAL,
                Milestone.ANTI_LAG, "Bang Bang",
                "Set a turbocharger's anti-lag and keep it spooled off the throttle by burning fuel in the exhaust.");
        // The supercharger row is the parent of twincharged.
        on("power/supercharger", "power/turbocharger", () -> CEBlocks.SUPERCHARGER.get(), AdvancementType.TASK,
                Milestone.SUPERCHARGED, "Blown Away",
                "Run a Supercharger at 0.3 bar of boost on a running engine: drive its shaft and put it in the intake run for boost with no lag.");
        // TWINCHARGED is a power-track milestone with a CHALLENGE frame.
        on("power/twincharged", "power/supercharger", () -> CEBlocks.SUPERCHARGER.get(), AdvancementType.CHALLENGE,
                Milestone.TWINCHARGED, "Twincharged",
                "Run a turbocharger and a supercharger on the same cylinders, each making at least 0.2 bar.");
        // PRECISION_ENGINE is a power-track milestone. It is parented under heavy_duty, not under
        // the boost branch.
        on("power/precision_engine", "power/heavy_duty", () -> CEBlocks.PRECISION_CYLINDER.get(), AdvancementType.GOAL,
                Milestone.PRECISION_ENGINE, "Blueprinted",
                "Run an engine of four or more cylinders built entirely from precision parts.");

        // Tuning.
        on("tuning/dialed_in", "first_light/alive", () -> CEBlocks.CYLINDER_HEAD.get(), AdvancementType.GOAL,
                Milestone.DIALED_IN, "Dialed In",
                "Run an engine above 100 RPM with every firing cylinder on a balanced air-fuel mixture.");
        // GOVERNED is one of the tuning track's milestones.
        on("tuning/governed", "tuning/dialed_in", () -> CEBlocks.GOVERNOR.get(), AdvancementType.GOAL,
                Milestone.GOVERNED, "Cruise Control",
                "Let a Governor hold a loaded engine on its setting for ten seconds.");

        // Instruments: the engine's numbers, read by a player at a distance.
        on("tuning/engine_display", "first_light/alive", () -> AllBlocks.DISPLAY_LINK.get(), AdvancementType.TASK,
                Milestone.ENGINE_DISPLAYED, "Instrument Panel",
                "Point a Display Link at a running engine's crankshaft and show its figures on a Display Board or nixie tubes.");
        // STAMPEDE is a display-branch leaf in no track list.
        on("tuning/stampede", "tuning/engine_display", () -> AllBlocks.DISPLAY_LINK.get(), AdvancementType.GOAL,
                Milestone.STAMPEDE, "Stampede",
                "Show an engine delivering 1,600 horsepower or more on a Display Link.");

        // dyno_run is the parent of the Fine Tuner capstone.
        on("tuning/dyno_run", "tuning/engine_display", () -> CEBlocks.DYNO.get(), AdvancementType.TASK,
                Milestone.DYNO_RUN, "On the Rollers",
                "Read a running engine's torque and power curves with a Dynamometer set against it.");

        // Driveline.
        on("driveline/transmission", "first_light/crankshaft", () -> CEBlocks.TRANSMISSION.get(), AdvancementType.TASK,
                Milestone.SHIFTED, "Gear Up", "Change gear on a Transmission that is carrying drive.");
        // EVERY_GEAR is a driveline-track milestone and the parent of Full Driveline.
        on("driveline/every_gear", "driveline/transmission", () -> CEBlocks.TRANSMISSION.get(), AdvancementType.GOAL,
                Milestone.EVERY_GEAR, "Gearhead", "Shift a loaded transmission through all thirteen gears and reverse.");
        // Parented to fuel/spark_plug rather than another driveline row.
        on("driveline/alternator", "fuel/spark_plug", () -> CEBlocks.ALTERNATOR.get(), AdvancementType.TASK,
                Milestone.ALTERNATOR_CHARGING, "Keeping the Lights On",
                "Turn an Alternator's shaft to put charge back into a Battery.");
        // FLYWHEEL_SMOOTH counts toward Full Driveline.
        on("driveline/flywheel", "first_light/alive", () -> CEBlocks.CAST_FLYWHEEL.get(), AdvancementType.TASK,
                Milestone.FLYWHEEL_SMOOTH, "Carried Through",
                "Run an engine with a flywheel on its crankshaft's line that turns smoothly enough to keep its full rating.");

        // Maintenance.
        on("service/oil_kept_fresh", "first_light/sump", () -> CEFluids.ENGINE_OIL.getBucket().orElseThrow(),
                AdvancementType.GOAL, Milestone.OIL_KEPT_FRESH, "Always Fresh",
                "Run an engine at speed while an oil exchange keeps the oil nearly new.");
        // COOL_RUNNING is a service-track milestone, hung under warmed_up.
        on("service/cool_running", "first_light/warmed_up", () -> CEFluids.COOLANT.getBucket().orElseThrow(),
                AdvancementType.GOAL, Milestone.COOL_RUNNING, "Cool Running",
                "Run an engine at speed cool enough to earn the whole cooling bonus.");
        // A vanilla item, wrapped in a lambda so it fits the same Supplier<ItemLike> shape as the
        // registry icons. PREHEATED is in the service track.
        on("service/preheated", "first_light/warmed_up", () -> Items.BLAZE_POWDER, AdvancementType.TASK,
                Milestone.PREHEATED, "Block Heater",
                "Start an engine whose block a heat source has already warmed: put a Blaze Burner against its heat exchanger and leave it a while.");

        // Capstones: one per track.
        List<Milestone> builderTrack = List.of(Milestone.TWELVE_CYLINDERS, Milestone.STIFF_CRANK,
                Milestone.COUPLED_CRANKS, Milestone.VEE_ENGINE, Milestone.FLAT_ENGINE, Milestone.EVEN_FIRING,
                Milestone.VALLEY_CAM, Milestone.ROTARY_ENGINE);
        // Each list is the criteria set of one capstone. Several of these milestones, such as
        // STIFF_CRANK, EVEN_FIRING, STEAM_HERD and VARIABLE_DRIVE, have no on() row in this tree,
        // so they exist here only as capstone criteria.
        List<Milestone> powerTrack = List.of(Milestone.STEAM_HERD, Milestone.REDLINE, Milestone.BIG_BOOST,
                Milestone.TWINCHARGED, Milestone.PRECISION_ENGINE, Milestone.ANTI_LAG, Milestone.VARIABLE_DRIVE);
        // MAF_TRIM, MAF_ENRICH, FUEL_TUNED and TOOL_TIMED have no rows of their own; DIALED_IN and
        // GOVERNED do.
        List<Milestone> tuningTrack = List.of(Milestone.DIALED_IN, Milestone.MAF_TRIM, Milestone.MAF_ENRICH,
                Milestone.GOVERNED, Milestone.FUEL_TUNED, Milestone.TOOL_TIMED);
        // CHARGED_BATTERY and GOVERNOR_COMMANDED are criteria only here. FLYWHEEL_SMOOTH and
        // EVERY_GEAR also complete their own rows.
        List<Milestone> drivelineTrack = List.of(Milestone.EVERY_GEAR, Milestone.CHARGED_BATTERY,
                Milestone.FLYWHEEL_SMOOTH, Milestone.GOVERNOR_COMMANDED);
        // SUPERHEAT_RECOVERED and WASTE_OIL_BURNED appear only as capstone criteria.
        List<Milestone> fuelTrack = List.of(Milestone.GASOLINE_BURNED, Milestone.ETHANOL_BURNED,
                Milestone.SUPERHEAT_RECOVERED, Milestone.DUAL_FUEL, Milestone.WASTE_OIL_BURNED);
        // OIL_FILTERED and HARD_START have no rows of their own. The other five milestones also
        // complete standalone service or first_light rows.
        List<Milestone> serviceTrack = List.of(Milestone.OIL_KEPT_FRESH, Milestone.OIL_FILTERED,
                Milestone.SUMP_OILING, Milestone.WARMED_UP, Milestone.COOL_RUNNING, Milestone.PREHEATED,
                Milestone.HARD_START);

        // Each capstone hangs under the tip of its own track rather than under root. Its criteria
        // are the list passed in, not its parent's milestone.
        capstone("builder/master_builder", "builder/sixteen_cylinders", () -> CEBlocks.CRANK_THROW.get(), builderTrack,
                "Master Builder",
                "Finish the builder's track: a twelve with a stiff crank, coupled cranks, a vee, a flat, even firing, a valley cam and a Wankel.");
        // Parented to steam_titan. The power track itself asks for STEAM_HERD, not STEAM_TITAN.
        capstone("power/power_plant", "power/steam_titan", () -> CEBlocks.TURBOCHARGER.get(), powerTrack, "Power Plant",
                "Finish the power track: eight steam engines' worth, redline, big boost, twincharging, precision parts, anti-lag and a variable-drive supercharger on its overdrive.");
        // The MAF sensor supplies only the icon. This capstone is parented under the dyno row.
        capstone("tuning/fine_tuner", "tuning/dyno_run", () -> CEBlocks.MAF_SENSOR.get(), tuningTrack, "Fine Tuner",
                "Finish the tuning track: a balanced mixture, MAF trimming and enrichment, a governor holding speed, a fuel tune and a timed engine.");
        // Parented to every_gear, whose milestone is also the first criterion in its list.
        capstone("driveline/full_driveline", "driveline/every_gear", () -> CEBlocks.TRANSMISSION.get(), drivelineTrack,
                "Full Driveline",
                "Finish the driveline track: every gear, a charged battery, a flywheel smoothing the engine and a governor under redstone.");
        // Parented to dual_fuel, whose milestone is one of the five criteria here.
        capstone("fuel/closed_loop", "fuel/dual_fuel", () -> CEFluids.ETHANOL.getBucket().orElseThrow(), fuelTrack, "Closed Loop",
                "Finish the fuel track: burn gasoline, ethanol and waste oil, superheat from the exhaust and light a dual-fuel engine.");
        // Parented to oil_kept_fresh, which is also the first service-track milestone.
        capstone("service/service_record", "service/oil_kept_fresh", () -> CEItems.OIL_FILTER.get(), serviceTrack,
                "Service Record",
                "Finish the service track: an oil pan keeping the oil fresh, a filter, a warm block, an engine running cool, a block heater and a stone-cold start on a slow fuel.");

        // And the whole tree.
        List<Milestone> everything = new ArrayList<>();
        // Concatenates the six tracks in order. No milestone appears in two lists, so Chief
        // Engineer gets 8+7+6+4+5+7 = 37 distinct criteria.
        for (List<Milestone> track : List.of(builderTrack, powerTrack, tuningTrack, drivelineTrack, fuelTrack, serviceTrack)) {
            everything.addAll(track);
        }
        // Parented to root, not to any capstone. generate matches the id chief_engineer to attach
        // the reward loot table.
        capstone("chief_engineer", "root", () -> CEBlocks.DYNO.get(), everything, "Chief Engineer",
                "Finish every track: builder, power, tuning, driveline, fuel and service.");
    }

    /**
     * No instances exist. All state is static and is filled when the class initializes.
     */
    private CEAdvancements() {}

    /** A node completed by a single criterion. */
    private static void row(String id, @Nullable String parent, Supplier<ItemLike> icon, AdvancementType type,
                            Supplier<Criterion<?>> criterion, String title, String description) {
        // Single-criterion rows carry an empty requires list, and generate uses that emptiness to
        // choose row.criterion().
        ROWS.add(new Row(id, parent, icon, type, criterion, List.of(), title, description));
    }

    /** A challenge completed once every listed milestone has been reached. */
    private static void capstone(String id, String parent, Supplier<ItemLike> icon, List<Milestone> needs,
                                 String title, String description) {
        // Capstones store a null criterion and depend on needs being non-empty, because generate
        // reads the criterion whenever requires is empty. The frame is always CHALLENGE.
        ROWS.add(new Row(id, parent, icon, AdvancementType.CHALLENGE, null, needs, title, description));
    }

    /** A build step: the player holds the part. */
    private static void has(String id, String parent, Supplier<ItemLike> item, String title, String description) {
        // The item supplier is read inside the criterion lambda as well, so the inventory check,
        // like the icon, is built only when generate calls criterion().get().
        row(id, parent, item, AdvancementType.TASK,
                () -> InventoryChangeTrigger.TriggerInstance.hasItems(item.get()), title, description);
    }

    /** A result step: the engine reached the milestone. */
    private static void on(String id, String parent, Supplier<ItemLike> icon, AdvancementType type,
                           Milestone milestone, String title, String description) {
        // The milestone is captured by the lambda, so a fresh criterion is created each time
        // generate calls get().
        row(id, parent, icon, type,
                () -> CETriggers.EVENT.get().waitingFor(milestone), title, description);
    }

    /**
     * Shared by register and generate so the lang keys and the translatable components always
     * match.
     */
    public static String titleKey(String id) {
        // For example, "first_light/alive" becomes "advancement.create_engines.first_light.alive".
        // The description key is the same string with ".desc" appended.
        return "advancement.create_engines." + id.replace('/', '.');
    }

    /** Lang keys and both data generators. */
    public static void register() {
        // Calling register runs the static initializer first, so ROWS is complete before this loop
        // starts.
        for (Row row : ROWS) {
            // Two entries per row, title and description. With the 65 rows declared above, that is
            // 130 raw lang entries.
            IxtaNo.REGISTRATE.addRawLang(titleKey(row.id()), row.title());
            IxtaNo.REGISTRATE.addRawLang(titleKey(row.id()) + ".desc", row.description());
        }

        // The loot table paid out by the Chief Engineer reward.
        IxtaNo.REGISTRATE.addDataGenerator(ProviderType.LOOT, provider ->
            provider.addLootAction(LootContextParamSets.ADVANCEMENT_REWARD,
                    tables -> tables.accept(CHIEF_ENGINEER_REWARD, LootTable.lootTable()
                            .withPool(LootPool.lootPool().setRolls(ConstantValue.exactly(1))
                                    .add(LootItem.lootTableItem(CEBlocks.MAKER_PLATE.get())
                                            .apply(SetNameFunction.setName(Component.literal("Chief Engineer"),
                                                    SetNameFunction.Target.CUSTOM_NAME)))))));

        // Only the method reference is registered here. generate runs later, when the Registrate
        // runs its advancement data provider.
        IxtaNo.REGISTRATE.addDataGenerator(ProviderType.ADVANCEMENT, CEAdvancements::generate);
    }

    /**
     * Builds and saves one advancement per row, in list order, and threads each saved holder
     * forward for its children.
     */
    private static void generate(RegistrateAdvancementProvider provider) {
        // Maps each row id to the holder returned by save, so later rows can name it as their
        // parent.
        Map<String, AdvancementHolder> built = new HashMap<>();

        for (Row row : ROWS) {
            // A null parent marks the root. That choice drives the background texture and the
            // toast and chat flags below.
            boolean root = row.parent() == null;

            Advancement.Builder builder = Advancement.Builder.advancement();
            if (!root) {
                // HashMap.get returns null when the parent id has not been saved yet, so a parent
                // must be declared before any child that names it.
                builder.parent(built.get(row.parent()));
            }

            // The root gets the background and neither toast nor chat. Every other row toasts, and
            // chats unless its id is in QUIET; for example, "fuel/thinned_oil" toasts but stays
            // silent in chat. No row is hidden.
            builder.display(row.icon().get(),
                    Component.translatable(titleKey(row.id())),
                    Component.translatable(titleKey(row.id()) + ".desc"),
                    root ? BACKGROUND : null,
                    row.type(),
                    !root,                       // toast on completion
                    !root && !isQuiet(row.id()), // announce in chat
                    false);                      // hidden

            // Chief Engineer pays out.
            if (row.id().equals("chief_engineer")) {
                // Attaches the single-roll loot table defined in register. Its id must match the
                // key used there.
                builder.rewards(AdvancementRewards.Builder.loot(CHIEF_ENGINEER_REWARD));
            }

            // An empty requires list means a row built by row(), so its one supplier is invoked.
            // The row id doubles as the criterion name.
            if (row.requires().isEmpty()) {
                builder.addCriterion(row.id(), row.criterion().get());
            } else {
                for (Milestone needed : row.requires()) {
                    // Capstone criteria are named by milestone id. Each waits on the same event as
                    // that milestone's own row, but is tracked separately within this advancement.
                    builder.addCriterion(needed.id(), CETriggers.EVENT.get().waitingFor(needed));
                }
            }

            // Saves under the create_engines namespace with the row id as the path, such as
            // "create_engines:power/redline". The returned holder is stored for later children.
            built.put(row.id(), builder.save(provider, "create_engines:" + row.id()));
        }
    }

    public static boolean isQuiet(String id) {
        // Used by generate to decide chat announcements. An id not in the set, including an
        // unknown one, is treated as announced.
        return QUIET.contains(id);
    }

    public static List<String> ids() {
        // Returns ids in declaration order, which is also the order generate saves them in.
        return ROWS.stream().map(Row::id).toList();
    }

    /** The number of advancements in the tree. */
    public static int count() {
        // With the rows declared in the static initializer, this is 65: one root, 57 on() or has()
        // rows, six track capstones and Chief Engineer.
        return ROWS.size();
    }
}
