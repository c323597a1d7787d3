/*
 * Registers Ponder tutorial scenes for the mod's blocks, items and fluid buckets by binding groups
 * of components to storyboards, each pairing a structure name string with a scene-building method
 * from the scene classes. registerScenes first derives a second helper keyed by registry entries,
 * so most registrations pass entry constants directly. A few parts and every bucket are named by
 * resource id through the original ResourceLocation helper instead. A component listed in several
 * forComponents calls, or given chained addStoryBoard steps, collects every scene attached to it.
 */
package com.ixtano.ponder;

import com.ixtano.IxtaNo;
import com.ixtano.registry.CEAirflowBlocks;
import com.ixtano.registry.CEBlocks;
import com.ixtano.registry.CECasingBlocks;
import com.ixtano.registry.CEControlBlocks;
import com.ixtano.registry.CECrankBlocks;
import com.ixtano.registry.CEDrivelineBlocks;
import com.ixtano.registry.CEItems;
import com.ixtano.registry.CENitrousBlocks;
import com.ixtano.registry.CERefineryBlocks;
import com.tterrag.registrate.util.entry.ItemProviderEntry;

import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Supplies Ponder with this mod's namespace and its full scene registration in one pass.
 */
public class CEPonderPlugin implements PonderPlugin {

    /**
     * Ponder groups the scenes registered below under this namespace string.
     */
    @Override
    public String getModId() {
        return "create_engines";
    }

    /**
     * The suppression hides removal warnings raised by the Ponder registration API calls in this
     * method.
     */
    @Override
    @SuppressWarnings("removal")
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        // The key function turns each registry entry into its ResourceLocation through the
        // holder's id, so entry constants can be passed straight to forComponents; the lowercase
        // helper stays in use for components named only by id.
        PonderSceneRegistrationHelper<ItemProviderEntry<?, ?>> HELPER = helper.withKeyFunction(DeferredHolder::getId);

        // The same four crank parts are registered twice so that each of them carries both the
        // crankshaft scene and the coupled-cranks scene.
        HELPER.forComponents(CEBlocks.CRANKSHAFT, CEBlocks.CRANK_THROW, CECrankBlocks.LIGHT_CRANK_THROW, CECrankBlocks.HEAVY_CRANK_THROW)
                .addStoryBoard("crankshaft", CrankScenes::crankshaft);
                
        HELPER.forComponents(CEBlocks.CRANKSHAFT, CEBlocks.CRANK_THROW, CECrankBlocks.LIGHT_CRANK_THROW, CECrankBlocks.HEAVY_CRANK_THROW)
                .addStoryBoard("coupled_cranks", DrivelineScenes::coupledCranks);

        // The fuel injector gets the mixture scene here, and further down the cylinder head gets
        // the same scene in a separate call.
        HELPER.forComponents(CEItems.FUEL_INJECTOR)
                .addStoryBoard("mixture", AirFuelScenes::mixture);
        // The cylinder scene covers the whole assembly, so every part that goes into a cylinder,
        // injector included, opens it.
        HELPER.forComponents(
                CEBlocks.CYLINDER, CEBlocks.CYLINDER_HEAD, CEItems.PISTON,
                CEItems.CONNECTING_ROD, CEItems.LIGHT_CONNECTING_ROD, CEItems.HEAVY_CONNECTING_ROD,
                CEItems.FUEL_INJECTOR
        ).addStoryBoard("cylinder", CrankScenes::cylinder);


        // The camshaft and cam lobe each end up with two scenes: the camshaft walkthrough and the
        // firing-order scene.
        HELPER.forComponents(CEBlocks.CAMSHAFT, CEBlocks.CAM_LOBE)
                .addStoryBoard("camshaft", CrankScenes::camshaft);
        HELPER.forComponents(CEBlocks.CAMSHAFT, CEBlocks.CAM_LOBE)
                .addStoryBoard("firing_order", CrankScenes::firingOrder);

        HELPER.forComponents(CEBlocks.CAM_LOBE, CEBlocks.CYLINDER, CEBlocks.CYLINDER_HEAD, CEBlocks.CRANK_THROW)
                .addStoryBoard("compact_v", CrankScenes::compactV);

        // The "airflow" structure name is reused by several scene methods here and further down,
        // each building its own scene on it.
        HELPER.forComponents(CEBlocks.INTAKE_MANIFOLD, CEBlocks.EXHAUST_MANIFOLD,
                CEBlocks.AIR_INTAKE, CEBlocks.EXHAUST_OUTLET)
                .addStoryBoard("airflow", AirFuelScenes::airflow);
        HELPER.forComponents(CEBlocks.AIR_FILTER)
                .addStoryBoard("airflow", AirFilterScenes::airFilter);
        HELPER.forComponents(CEAirflowBlocks.HI_FLOW_INTAKE_MANIFOLD, CEAirflowBlocks.HI_FLOW_EXHAUST_MANIFOLD)
                .addStoryBoard("airflow", HiFlowScenes::hiFlow);
        HELPER.forComponents(CEDrivelineBlocks.DIFFERENTIAL)
                .addStoryBoard("differential", DifferentialScenes::differential);
        HELPER.forComponents(CEDrivelineBlocks.SUMMING_DIFFERENTIAL)
                .addStoryBoard("summing_differential", DifferentialScenes::summing);

        HELPER.forComponents(CEBlocks.THROTTLE)
                .addStoryBoard("throttle", AirFuelScenes::throttle);
        HELPER.forComponents(CEBlocks.MAF_SENSOR)
                .addStoryBoard("maf_sensor", AirFuelScenes::mafSensor);
        HELPER.forComponents(CEBlocks.GOVERNOR)
                .addStoryBoard("governor", DrivelineScenes::governor);
        // The variable governor, compression brake and brake rocker all use the "governor"
        // structure while running the control scenes rather than the governor scene.
        HELPER.forComponents(CEControlBlocks.VARIABLE_GOVERNOR)
                .addStoryBoard("governor", ControlScenes::variableGovernor);
        HELPER.forComponents(CEControlBlocks.COMPRESSION_BRAKE)
                .addStoryBoard("governor", ControlScenes::compressionBrake);
        // The brake rocker is named by resource id through the unwrapped helper and shares the
        // compression brake scene.
        helper.forComponents(IxtaNo.asResource("brake_rocker"))
                .addStoryBoard("governor", ControlScenes::compressionBrake);
        HELPER.forComponents(CEControlBlocks.EXHAUST_BRAKE)
                .addStoryBoard("rotor", ControlScenes::exhaustBrake);
        // The butterfly valve is likewise named by id and reuses the exhaust brake scene on the
        // "rotor" structure.
        helper.forComponents(IxtaNo.asResource("butterfly_valve"))
                .addStoryBoard("rotor", ControlScenes::exhaustBrake);
        HELPER.forComponents(CEItems.TIMING_TOOL)
                .addStoryBoard("timing_tool", ToolScenes::timingTool);
        HELPER.forComponents(
                CEBlocks.PRECISION_CYLINDER, CEBlocks.PRECISION_CYLINDER_HEAD,
                CEItems.FORGED_PISTON, CEItems.PRECISION_INJECTOR
        ).addStoryBoard("precision_parts", ToolScenes::precisionParts);
        // Piston and rotor variants share one compression-and-rings scene; PISTON and
        // FORGED_PISTON also appear in the cylinder, precision parts and wear registrations, so
        // each shows several scenes.
        HELPER.forComponents(
                CEItems.HIGH_COMPRESSION_PISTON, CEItems.LOW_COMPRESSION_PISTON, CEItems.PISTON_RING,
                CEItems.HIGH_COMPRESSION_ROTOR, CEItems.LOW_COMPRESSION_ROTOR,
                CEItems.LIGHTWEIGHT_ROTOR, CEItems.PRECISION_ROTOR,
                CEItems.FORGED_PISTON, CEItems.ROTOR, CEItems.PISTON
        ).addStoryBoard("precision_parts", PistonScenes::compressionAndRings);

        HELPER.forComponents(CEBlocks.CYLINDER_HEAD)
                .addStoryBoard("mixture", AirFuelScenes::mixture);

        // The lubrication scene is reached from both engine blocks and the engine oil bucket
        // registered just after.
        HELPER.forComponents(CEBlocks.CYLINDER_HEAD, CEBlocks.CRANKSHAFT, CEBlocks.CRANK_THROW)
                .addStoryBoard("lubrication", StartingOilScenes::lubrication);
        helper.forComponents(IxtaNo.asResource("engine_oil_bucket"))
                .addStoryBoard("lubrication", StartingOilScenes::lubrication);
        HELPER.forComponents(CEBlocks.BATTERY, CEBlocks.ALTERNATOR, CEItems.SPARK_PLUG)
                .addStoryBoard("spark", AirFuelScenes::spark);
        HELPER.forComponents(CEBlocks.BATTERY, CEBlocks.DRY_CELL, CEBlocks.LARGE_BATTERY)
                .addStoryBoard("spark", BatteryScenes::batterySizes);
        HELPER.forComponents(CEItems.INJECTOR_ASSIST, CEItems.IGNITION_COIL, CEBlocks.CYLINDER_HEAD)
                .addStoryBoard("spark", BatteryScenes::electricParts);
        HELPER.forComponents(CEBlocks.STARTER)
                .addStoryBoard("starter", StartingOilScenes::starter);
        HELPER.forComponents(CEBlocks.HEAVY_STARTER)
                .addStoryBoard("starter", StartingOilScenes::heavyStarter);
        // Both troubleshooting scenes reuse the "spark" structure and are reached from core engine
        // blocks such as the starter, battery and crankshaft.
        HELPER.forComponents(CEBlocks.STARTER, CEBlocks.BATTERY, CEBlocks.CYLINDER_HEAD, CEBlocks.AIR_INTAKE)
                .addStoryBoard("spark", TroubleshootingScenes::whyWontItStart);
        HELPER.forComponents(CEBlocks.CRANKSHAFT, CEBlocks.CYLINDER, CEBlocks.EXHAUST_OUTLET)
                .addStoryBoard("spark", TroubleshootingScenes::runningBadly);

        HELPER.forComponents(CEBlocks.TURBOCHARGER)
                .addStoryBoard("turbocharger", InductionScenes::turbocharger);
        // The supercharger scene is given to the supercharger family and, in a separate call, to
        // the turbocharger as well.
        HELPER.forComponents(CEBlocks.SUPERCHARGER, CEBlocks.VARIABLE_SUPERCHARGER, CEBlocks.INTERCOOLER)
                .addStoryBoard("supercharger", InductionScenes::supercharger);
        HELPER.forComponents(CEBlocks.TURBOCHARGER)
                .addStoryBoard("supercharger", InductionScenes::supercharger);
        // The vaporiser and the condenser group each carry both nitrous scenes, but the two
        // chained steps are registered in opposite order for them.
        HELPER.forComponents(CENitrousBlocks.NITROUS_VAPORISER)
                .addStoryBoard("airflow", NitrousScenes::vaporiser)
                .addStoryBoard("refinery", NitrousScenes::chain);
        HELPER.forComponents(CENitrousBlocks.COMPRESSION_CONDENSER, CEItems.NITRE, CEItems.COMPOST_CAKE)
                .addStoryBoard("refinery", NitrousScenes::chain)
                .addStoryBoard("airflow", NitrousScenes::vaporiser);
        // The loop appends "_bucket" to each fluid name, producing ids such as
        // nitrous_oxide_bucket, and gives each bucket both nitrous scenes.
        for (String fluid : new String[]{"nitrous_oxide", "nitre_solution"}) {
            helper.forComponents(IxtaNo.asResource(fluid + "_bucket"))
                    .addStoryBoard("refinery", NitrousScenes::chain)
                    .addStoryBoard("airflow", NitrousScenes::vaporiser);
        }
        // The catalyst section carries two scenes on the same "refinery" structure: methanol
        // synthesis followed by the general refinery scene.
        HELPER.forComponents(CERefineryBlocks.CATALYST_SECTION)
                .addStoryBoard("refinery", MethanolScenes::synthesis)
                .addStoryBoard("refinery", RefineryScenes::refinery);
        // Methanol appears here and again in the fuel loop below, so methanol_bucket collects four
        // scenes in total: synthesis, choosing a fuel, refinery and fuels.
        for (String fluid : new String[]{"wood_liquor", "methanol"}) {
            helper.forComponents(IxtaNo.asResource(fluid + "_bucket"))
                    .addStoryBoard("refinery", MethanolScenes::synthesis);
        }
        HELPER.forComponents(CEBlocks.TRANSMISSION)
                .addStoryBoard("transmission", DrivelineScenes::transmission);
        HELPER.forComponents(CEBlocks.ROTOR_HOUSING, CEItems.ROTOR, CEItems.APEX_SEALS)
                .addStoryBoard("rotor", DrivelineScenes::rotor);
        // The radiator scene is reachable from three places: the radiator block, the coolant
        // bucket and the sump.
        HELPER.forComponents(CEBlocks.RADIATOR)
                .addStoryBoard("radiator", InductionScenes::radiator);
        helper.forComponents(IxtaNo.asResource("coolant_bucket"))
                .addStoryBoard("radiator", InductionScenes::radiator);
        HELPER.forComponents(CEBlocks.SUMP, CEItems.OIL_FILTER)
                .addStoryBoard("sump", StartingOilScenes::sump);
        // The sump carries its own sump scene and also this radiator scene.
        HELPER.forComponents(CEBlocks.SUMP)
                .addStoryBoard("radiator", InductionScenes::radiator);
        HELPER.forComponents(CEBlocks.CAST_FLYWHEEL, CEBlocks.DUAL_MASS_FLYWHEEL)
                .addStoryBoard("flywheel", DrivelineScenes::flywheel);
        HELPER.forComponents(CEItems.BANK_BUILDER)
                .addStoryBoard("bank_builder", ToolScenes::bankBuilder);
        HELPER.forComponents(CEBlocks.DYNO)
                .addStoryBoard("dyno", ToolScenes::dyno);
        HELPER.forComponents(CEBlocks.MAKER_PLATE)
                .addStoryBoard("maker_plate", ToolScenes::makerPlate);
        HELPER.forComponents(CEBlocks.BLACK_BOX)
                .addStoryBoard("black_box", ToolScenes::blackBox);
        // With this call the turbocharger accumulates the turbocharger, supercharger, turbo tuning
        // and moving-engine scenes.
        HELPER.forComponents(CEBlocks.VARIABLE_TURBOCHARGER, CEBlocks.TURBOCHARGER)
                .addStoryBoard("turbo_tuning", InductionScenes::turboTuning);
        HELPER.forComponents(CEBlocks.MUFFLER)
                .addStoryBoard("muffler", ExhaustCasingScenes::muffler);
        HELPER.forComponents(CEBlocks.RAIN_CAP)
                .addStoryBoard("rain_cap", ExhaustCasingScenes::rainCap);
        // Headphones reuse the "rain_cap" structure with their own scene method.
        HELPER.forComponents(CEItems.HEADPHONES)
                .addStoryBoard("rain_cap", HeadphonesScenes::headphones);
        // Consumable and wearing parts, including every gasket type and both service kits, open
        // the wear-and-tear scene.
        HELPER.forComponents(
                CEItems.SERVICE_KIT, CEItems.CREATIVE_SERVICE_KIT,
                CEItems.STOCK_GASKET, CEItems.CARDBOARD_GASKET,
                CEItems.RUBBER_GASKET, CEItems.COPPER_GASKET,
                CEItems.PISTON, CEItems.FORGED_PISTON,
                CEItems.CONNECTING_ROD, CEItems.LIGHT_CONNECTING_ROD, CEItems.HEAVY_CONNECTING_ROD,
                CEItems.HIGH_COMPRESSION_PISTON, CEItems.LOW_COMPRESSION_PISTON,
                CEItems.APEX_SEALS
        ).addStoryBoard("rain_cap", WearScenes::wearAndTear);
        // The moving-engine scene is attached to the larger rotating parts: crankshaft, both
        // flywheels, turbocharger and rotor housing.
        HELPER.forComponents(
                CEBlocks.CRANKSHAFT, CEBlocks.CAST_FLYWHEEL, CEBlocks.DUAL_MASS_FLYWHEEL,
                CEBlocks.TURBOCHARGER, CEBlocks.ROTOR_HOUSING
        ).addStoryBoard("rain_cap", AeronauticsScenes::movingEngine);
        HELPER.forComponents(CECasingBlocks.ENGINE_CASING)
                .addStoryBoard("engine_casing", ExhaustCasingScenes::engineCasing);
        HELPER.forComponents(
                CEBlocks.CRANKSHAFT, CEBlocks.CRANK_THROW, CEBlocks.ROTOR_HOUSING
        ).addStoryBoard("engine_readouts", ToolScenes::engineReadouts);
        // The heat exchanger gets both its own scene and the fuels scene.
        HELPER.forComponents(CEBlocks.HEAT_EXCHANGER)
                .addStoryBoard("heat_exchanger", InductionScenes::heatExchanger);
        HELPER.forComponents(CEBlocks.HEAT_EXCHANGER)
                .addStoryBoard("fuels", AirFuelScenes::fuels);
        HELPER.forComponents(CEBlocks.REBOILER, CEBlocks.COLUMN_SECTION, CEBlocks.CONDENSER, CEBlocks.FLARE_STACK)
                .addStoryBoard("refinery", RefineryScenes::refinery);
        HELPER.forComponents(CEBlocks.REBOILER, CEBlocks.COLUMN_SECTION, CEBlocks.CONDENSER)
                .addStoryBoard("refinery_lean", RefineryScenes::refineryLean);
        HELPER.forComponents(CEBlocks.SOOT_TRAP, CEItems.SOOT)
                .addStoryBoard("soot_trap", RefineryScenes::sootTrap);
        HELPER.forComponents(CEItems.JERRY_CAN)
                .addStoryBoard("jerry_can", RefineryScenes::jerryCan);
        HELPER.forComponents(CEItems.BLUEPRINT, CEBlocks.FRAMED_BLUEPRINT)
                .addStoryBoard("blueprint", BlueprintScenes::blueprint);
        // Each fuel name becomes a bucket id, for example diesel becomes diesel_bucket, and that
        // bucket receives three scenes: choosing a fuel, the refinery and the fuels scene.
        for (String fuel : new String[]{"plant_oil", "diesel", "gasoline", "kerosene", "ethanol", "methanol"}) {
            helper.forComponents(IxtaNo.asResource(fuel + "_bucket"))
                    .addStoryBoard("rain_cap", FuelScenes::choosingAFuel)
                    .addStoryBoard("refinery", RefineryScenes::refinery)
                    .addStoryBoard("fuels", AirFuelScenes::fuels);
        }
        // These fluids only get the fuels scene from this loop; coolant_bucket also keeps the
        // radiator scene registered earlier.
        for (String fluid : new String[]{"sugar_mash", "glycerin", "used_oil", "coolant"}) {
            helper.forComponents(IxtaNo.asResource(fluid + "_bucket"))
                    .addStoryBoard("fuels", AirFuelScenes::fuels);
        }
    }
}
