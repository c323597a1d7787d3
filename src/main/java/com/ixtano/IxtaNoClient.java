/*
 * Client-only setup that runs alongside the common entry point. It loads the client config and
 * fills static hook fields on shared classes with client implementations: connected-texture
 * behaviours, blueprint screens, camera rumble reporters and the headphone filter check. It adds
 * colour handlers, particle providers, a block entity renderer and model baking listeners on the
 * mod bus, and render, tooltip, tick and logout handlers on the game bus. It then adds the Ponder
 * plugin and finally registers any development harnesses found on the classpath.
 */
package com.ixtano;

import com.ixtano.client.BlueprintImportScreen;
import com.ixtano.client.BlueprintScreen;
import com.ixtano.client.BuildPreview;
import com.ixtano.client.CameraRumble;
import com.ixtano.client.FramedBlueprintRenderer;
import com.ixtano.client.FuelTooltips;
import com.ixtano.client.HeadphoneMuffle;
import com.ixtano.client.PartTooltips;
import com.ixtano.client.RainCaps;
import com.ixtano.client.ShaftClock;
import com.ixtano.client.SharedCasingModels;
import com.ixtano.client.StyledCasingCTBehaviour;
import com.ixtano.client.StyledCogCTBehaviour;
import com.ixtano.client.particle.DraughtParticle;
import com.ixtano.client.particle.ExhaustFlameParticle;
import com.ixtano.client.particle.GasParticle;
import com.ixtano.client.particle.GlowParticle;
import com.ixtano.client.particle.SparkParticle;
import com.ixtano.client.render.ColdFrost;
import com.ixtano.client.render.NitrousBubbles;
import com.ixtano.config.CEClientConfig;
import com.ixtano.content.CESpriteShifts;
import com.ixtano.content.CasingPaint;
import com.ixtano.content.EngineCasingBlock;
import com.ixtano.content.EngineNoteSound;
import com.ixtano.content.MachineLoopSound;
import com.ixtano.content.PaintedBlockEntity;
import com.ixtano.content.VoiceClock;
import com.ixtano.content.blueprint.BlueprintViewer;
import com.ixtano.content.effects.EngineEffects;
import com.ixtano.content.effects.RumbleReports;
import com.ixtano.content.headphones.HeadphonesItem;
import com.ixtano.content.starter.StarterWhirSound;
import com.ixtano.ponder.CEPonderPlugin;
import com.ixtano.registry.CEPartialModels;
import com.tterrag.registrate.util.entry.RegistryEntry;

import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.model.DynamicFluidContainerModel;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Constructed only on the physical client, in addition to IxtaNo, so the client-only
 * classes referenced here never load on a dedicated server.
 */
@Mod(value = IxtaNo.MOD_ID, dist = Dist.CLIENT)
public class IxtaNoClient {

    public IxtaNoClient(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.CLIENT, CEClientConfig.SPEC, "create_engines-v2-client.toml");
        modEventBus.addListener(CEClientConfig::onConfig);

        // These static slots receive client constructors here, so the client behaviour types are
        // referenced only from this client-only class; both casing slots get the same
        // StyledCasingCTBehaviour constructor.
        CESpriteShifts.STYLED_CASING_BEHAVIOUR = StyledCasingCTBehaviour::new;
        CESpriteShifts.CASING_BEHAVIOUR = StyledCasingCTBehaviour::new;
        CESpriteShifts.COG_BEHAVIOUR = StyledCogCTBehaviour::new;
        CEPartialModels.init();

        // The blueprint viewer's open, copy and import actions are routed to client screens
        // through these static callbacks.
        BlueprintViewer.opener = BlueprintScreen::open;
        BlueprintViewer.copier = BlueprintImportScreen::copy;
        BlueprintViewer.importer = BlueprintImportScreen::open;

        modEventBus.addListener(IxtaNoClient::registerBucketColours);
        modEventBus.addListener(IxtaNoClient::registerParticles);
        modEventBus.addListener(IxtaNoClient::registerRenderers);
        modEventBus.addListener(IxtaNoClient::registerCasingColours);
        modEventBus.addListener(IxtaNoClient::registerColumnColours);
        modEventBus.addListener(SharedCasingModels::onModifyBakingResult);
        // LOWEST priority makes caseParticles run after every other listener for that event at
        // higher priority.
        modEventBus.addListener(net.neoforged.bus.api.EventPriority.LOWEST, SharedCasingModels::caseParticles);
        NeoForge.EVENT_BUS.addListener(FuelTooltips::onTooltip);
        NeoForge.EVENT_BUS.addListener(PartTooltips::onTooltip);
        NeoForge.EVENT_BUS.addListener(BuildPreview::onRender);
        NeoForge.EVENT_BUS.addListener(ShaftClock::onRenderFrame);
        NeoForge.EVENT_BUS.addListener(ColdFrost::onRender);
        NeoForge.EVENT_BUS.addListener(ColdFrost::onClientTick);
        NeoForge.EVENT_BUS.addListener(NitrousBubbles::onRender);
        NeoForge.EVENT_BUS.addListener(NitrousBubbles::onClientTick);
        NeoForge.EVENT_BUS.addListener(CameraRumble::onCameraAngles);
        // Rumble reports are forwarded to the camera shake code through these two static
        // callbacks.
        RumbleReports.member = CameraRumble::member;
        RumbleReports.engine = CameraRumble::engine;
        NeoForge.EVENT_BUS.addListener(IxtaNoClient::onLoggingOut);
        // The lambdas adapt the end-of-tick Post event to no-argument tick methods, so flashes and
        // the voice clock advance once per client tick.
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> EngineEffects.tickFlashes());
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> VoiceClock.tick());
        // HeadphonesItem asks HeadphoneMuffle through this hook whether sound filtering is
        // available.
        HeadphonesItem.filterAvailable = HeadphoneMuffle::filtering;
        modEventBus.addListener(HeadphoneMuffle::onSoundEngineLoad);
        modEventBus.addListener(IxtaNoClient::onClientSetup);
        NeoForge.EVENT_BUS.addListener(HeadphoneMuffle::onPlaySource);
        NeoForge.EVENT_BUS.addListener(HeadphoneMuffle::onPlayStreaming);
        NeoForge.EVENT_BUS.addListener(HeadphoneMuffle::onClientTick);
        NeoForge.EVENT_BUS.addListener(HeadphoneMuffle::onLoggingOut);

        PonderIndex.addPlugin(new CEPonderPlugin());

        // Runs last, after all other client hooks and listeners are in place.
        registerDevelopmentHarnesses();
    }

    /** Optional development harnesses, registered only when present on the classpath. */
    private static final String[] DEVELOPMENT_HARNESSES = {
        "com.ixtano.client.VisualSmokeTest",
        "com.ixtano.client.smoke.SmokeAudit",
        "com.ixtano.client.ShowcaseRun"
    };

    /**
     * A harness class that is absent is skipped silently. A class that is present must have a
     * public static no-argument register method. If that method is missing, or it throws (which
     * arrives wrapped in InvocationTargetException), mod construction fails with
     * IllegalStateException naming the class.
     */
    private static void registerDevelopmentHarnesses() {
        for (String name : DEVELOPMENT_HARNESSES) {
            Class<?> harness;
            try {
                // Class.forName also initializes the class, so its static initializers run before
                // register is looked up.
                harness = Class.forName(name);
            } catch (ClassNotFoundException absent) {
                continue;
            }
            try {
                // invoke(null) works only because register is expected to be static; no instance
                // is created.
                harness.getMethod("register").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("The development harness " + name + " could not register", e);
            }
        }
    }

    /**
     * The Curios client hooks are queued only when Curios is installed; enqueueWork defers them to
     * the main thread after the parallel setup phase.
     */
    private static void onClientSetup(net.neoforged.fml.event.lifecycle.FMLClientSetupEvent event) {
        if (com.ixtano.compat.curios.CuriosCompat.installed())
            event.enqueueWork(com.ixtano.client.compat.CuriosClient::register);
    }

    /**
     * Resets the static client state of sounds, effect flashes, rain caps and camera rumble, so
     * nothing from one session carries into the next world or server.
     */
    private static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        EngineNoteSound.clear();
        EngineEffects.clearFlashes();
        MachineLoopSound.clear();
        StarterWhirSound.clear();
        RainCaps.clear();
        CameraRumble.clear();
    }

    /**
     * Dyed casings tint from the paint in their block state, or from their block
     * entity when the state has no paint property.
     */
    private static void registerCasingColours(RegisterColorHandlersEvent.Block event) {
        // Applies to every tint index: the colour comes from the PAINT property when the state has
        // one, otherwise from the paint stored in the block entity at that position.
        event.register((state, level, pos, tintIndex) -> {
            CasingPaint paint = state.hasProperty(EngineCasingBlock.PAINT)
                ? state.getValue(EngineCasingBlock.PAINT) : PaintedBlockEntity.at(level, pos);
            return paint.tint();
        }, BuiltInRegistries.BLOCK.stream().filter(CasingPaint::isDyed).toArray(Block[]::new));
    }

    /**
     * Only tint index 1 is coloured, from the section's window tint; every other
     * index stays white.
     */
    private static void registerColumnColours(RegisterColorHandlersEvent.Block event) {
        event.register((state, level, pos, tintIndex) -> {
            // Only index 1 is tinted; 0xFFFFFF leaves the other indices untinted.
            if (tintIndex != 1) return 0xFFFFFF;
            // The block state's TINT value is used as a WindowTint ordinal; getValue throws if a
            // registered block lacks the property.
            int colour = com.ixtano.engine.sim.WindowTint.byOrdinal(
                state.getValue(com.ixtano.content.refinery.ColumnSectionBlock.TINT)).colour();
            // Lighten each channel a quarter of the way towards white.
            int r = (colour >> 16) & 0xFF, g = (colour >> 8) & 0xFF, b = colour & 0xFF;
            // Integer division keeps each channel at most 255; for 0x204060 the result is r
            // 32+55=87, g 64+47=111, b 96+39=135, so 0x576F87, and any alpha bits in colour are
            // dropped.
            return ((r + (255 - r) / 4) << 16) | ((g + (255 - g) / 4) << 8) | (b + (255 - b) / 4);
        },
            com.ixtano.registry.CEBlocks.COLUMN_SECTION.get(),
            com.ixtano.registry.CERefineryBlocks.CATALYST_SECTION.get());
    }

    private static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Only the framed blueprint block entity gets a custom renderer here.
        event.registerBlockEntityRenderer(com.ixtano.registry.CEBlockEntities.FRAMED_BLUEPRINT.get(), FramedBlueprintRenderer::new);
    }

    private static void registerParticles(RegisterParticleProvidersEvent event) {
        // Each particle type is bound to a provider built from its sprite set; FUEL_FLAME uses the
        // KindProvider variant of the exhaust flame particle.
        event.registerSpriteSet(com.ixtano.registry.CEParticles.GAS.get(), GasParticle.Provider::new);
        event.registerSpriteSet(com.ixtano.registry.CEParticles.EXHAUST_FLAME.get(), ExhaustFlameParticle.Provider::new);
        event.registerSpriteSet(com.ixtano.registry.CEParticles.FUEL_FLAME.get(), ExhaustFlameParticle.KindProvider::new);
        event.registerSpriteSet(com.ixtano.registry.CEParticles.SPARK.get(), SparkParticle.Provider::new);
        event.registerSpriteSet(com.ixtano.registry.CEParticles.GLOW.get(), GlowParticle.Provider::new);
        event.registerSpriteSet(com.ixtano.registry.CEParticles.DRAUGHT.get(), DraughtParticle.Provider::new);
    }

    private static void registerBucketColours(RegisterColorHandlersEvent.Item event) {
        // Only items registered through this mod's Registrate are checked. Each BucketItem among
        // them gets NeoForge's fluid-container colour handler, which tints the bucket by the fluid
        // it holds.
        for (RegistryEntry<Item, Item> entry : IxtaNo.REGISTRATE.getAll(Registries.ITEM)) {
            if (entry.get() instanceof BucketItem bucket) event.register(new DynamicFluidContainerModel.Colors(), bucket);
        }
    }
}
