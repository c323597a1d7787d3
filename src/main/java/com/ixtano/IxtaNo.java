/*
 * Common entry point that NeoForge constructs with the mod event bus and the mod container. It
 * hooks the shared Registrate to the mod bus and calls each content registry's register method. It
 * then attaches loading-time listeners to the mod bus and gameplay listeners to the global
 * NeoForge bus, and registers the server config file. The static REGISTRATE and asResource are
 * public, so other classes can add entries and build ids under the same namespace.
 */
package com.ixtano;

import com.ixtano.advancement.AdvancementSting;
import com.ixtano.advancement.CEAdvancements;
import com.ixtano.advancement.CETriggers;
import com.ixtano.advancement.LegacyProgress;
import com.ixtano.advancement.Operators;
import com.ixtano.command.CeCommand;
import com.ixtano.config.CEConfig;
import com.ixtano.config.WearModeSync;
import com.ixtano.content.PaintMigration;
import com.ixtano.content.WearRepairRecipes;
import com.ixtano.content.plate.PlateFinish;
import com.ixtano.engine.CamProfileLoader;
import com.ixtano.engine.PartEffectLoader;
import com.ixtano.engine.topology.EngineTopology;
import com.ixtano.registry.CEAirflowBlocks;
import com.ixtano.registry.CEBlockEntities;
import com.ixtano.registry.CEBlocks;
import com.ixtano.registry.CECompat;
import com.ixtano.registry.CEComponents;
import com.ixtano.registry.CEControlBlocks;
import com.ixtano.registry.CECrankBlocks;
import com.ixtano.registry.CECreativeTabs;
import com.ixtano.registry.CEDataMaps;
import com.ixtano.registry.CEDisplaySources;
import com.ixtano.registry.CEDrivelineBlocks;
import com.ixtano.registry.CEFluids;
import com.ixtano.registry.CEItems;
import com.ixtano.registry.CELang;
import com.ixtano.registry.CENitrousBlocks;
import com.ixtano.registry.CEParticles;
import com.ixtano.registry.CERecipes;
import com.ixtano.registry.CERefineryBlocks;
import com.ixtano.registry.CESounds;
import com.mojang.logging.LogUtils;
import com.simibubi.create.foundation.data.CreateRegistrate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(IxtaNo.MOD_ID)
public class IxtaNo {

    public static final String MOD_ID = "create_engines";

    public static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Created statically so it exists before the constructor runs; the cast picks the ResourceKey
     * overload of defaultCreativeTab, and null gives it no default tab key.
     */
    public static final CreateRegistrate REGISTRATE = CreateRegistrate.create(MOD_ID).defaultCreativeTab((ResourceKey<CreativeModeTab>) null);

    public IxtaNo(IEventBus modEventBus, ModContainer modContainer) {
        // Hooks Registrate to the mod bus first so the entries queued by the register calls below
        // are submitted when the bus fires its registry events.
        REGISTRATE.registerEventListeners(modEventBus);

        CECreativeTabs.register(modEventBus);

        // Registries that take modEventBus attach their own listeners to that bus; the ones with
        // no argument rely on static registration.
        CETriggers.register(modEventBus);
        CEDisplaySources.register();

        CEBlocks.register();
        CECrankBlocks.register();
        CEControlBlocks.register();
        CENitrousBlocks.register();
        CERefineryBlocks.register();
        CEAirflowBlocks.register();
        CEDrivelineBlocks.register();
        CEItems.register();
        CEFluids.register();
        CEBlockEntities.register();
        CERecipes.register(modEventBus);
        CEComponents.register(modEventBus);
        CESounds.register(modEventBus);
        CEParticles.register(modEventBus);
        CELang.register();
        CEAdvancements.register();

        // Mod-bus listeners fire during loading, such as common setup and config load or reload.
        modEventBus.addListener(CECompat::onCommonSetup);
        modEventBus.addListener(CEDataMaps::register);
        modEventBus.addListener(com.ixtano.registry.CEBlockEntities::registerCapabilities);
        modEventBus.addListener(CEConfig::onConfig);
        modEventBus.addListener(AdvancementSting::register);
        // A SERVER-type config is loaded per world on the server side, and CEConfig::onConfig
        // above receives its load events.
        modContainer.registerConfig(ModConfig.Type.SERVER, CEConfig.SPEC, "create_engines-v2-server.toml");

        // NeoForge infers each listener's event type from the parameter of the referenced method,
        // so one addListener call is enough for each handler.
        NeoForge.EVENT_BUS.addListener(PartEffectLoader::onAddListeners);
        NeoForge.EVENT_BUS.addListener(CamProfileLoader::onAddListeners);
        NeoForge.EVENT_BUS.addListener(WearRepairRecipes::onDeployer);
        NeoForge.EVENT_BUS.addListener(CeCommand::register);
        NeoForge.EVENT_BUS.addListener(CeCommand::onServerStarted);
        NeoForge.EVENT_BUS.addListener(PaintMigration::onChunkLoad);
        // Topology is kept current by level ticks and by block placement and breaking, and
        // EngineTopology gets the level unload event as well.
        NeoForge.EVENT_BUS.addListener(EngineTopology::onLevelTick);
        NeoForge.EVENT_BUS.addListener(EngineTopology::onLevelUnload);
        NeoForge.EVENT_BUS.addListener(EngineTopology::onBlockPlaced);
        NeoForge.EVENT_BUS.addListener(EngineTopology::onBlockBroken);
        NeoForge.EVENT_BUS.addListener(AdvancementSting::onEarned);
        NeoForge.EVENT_BUS.addListener(WearModeSync::onServerTick);
        NeoForge.EVENT_BUS.addListener(WearModeSync::onLogin);
        NeoForge.EVENT_BUS.addListener(LegacyProgress::onLogin);
        NeoForge.EVENT_BUS.addListener(Operators::onBlockPlaced);
        NeoForge.EVENT_BUS.addListener(Operators::onBlockUsed);
        NeoForge.EVENT_BUS.addListener(PlateFinish::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(Operators::onBlockBroken);
    }

    /**
     * Builds an id in this mod's namespace, so asResource("gear") gives create_engines:gear;
     * fromNamespaceAndPath throws if the path has characters not allowed in a resource location.
     */
    public static net.minecraft.resources.ResourceLocation asResource(String path) {
        return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }
}
