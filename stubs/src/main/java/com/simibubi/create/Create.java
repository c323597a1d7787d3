// Stand-in for Create's main class: its registrate, and the start-up the loader would run for Create.
package com.simibubi.create;

import com.simibubi.create.content.kinetics.mixer.MixingRecipe;
import com.simibubi.create.foundation.data.CreateRegistrate;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.registries.RegisterEvent;

public class Create {
    public static final String ID = "create";
    public static final CreateRegistrate REGISTRATE = CreateRegistrate.create(ID);

    /** What loading Create does for this stand-in: its blocks, items and block entities are filed and registered on the bus. */
    public Create(IEventBus modEventBus) {
        // Only blocks, items, block entities, two fluid capabilities and the mixing serializer are
        // set up here, unlike Create, which also registers the rest of its content, its configs
        // and its networking.
        REGISTRATE.registerEventListeners(modEventBus);
        AllBlocks.register();
        AllItems.register();
        AllBlockEntityTypes.register();
        modEventBus.addListener(RegisterCapabilitiesEvent.class, Create::registerCapabilities);
        modEventBus.addListener(RegisterEvent.class, event -> event.register(Registries.RECIPE_SERIALIZER, asResource("mixing"),
            () -> MixingRecipe.SERIALIZER));
        // The shared animation clock advances with each client tick.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Post.class, event -> AnimationTickHolder.tick());
    }

    public static ResourceLocation asResource(String path) {
        return ResourceLocation.fromNamespaceAndPath(ID, path);
    }

    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, AllBlockEntityTypes.FLUID_TANK.get(),
            (be, side) -> be.getFluidCapability());
        event.registerBlockEntity(Capabilities.FluidHandler.BLOCK, AllBlockEntityTypes.BASIN.get(),
            (be, side) -> be.getFluidCapability());
    }
}
