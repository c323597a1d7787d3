// Stand-in for Create's CreateRegistrate: Registrate with Create's block entity builder, display sources and client hooks.
package com.simibubi.create.foundation.data;

import com.simibubi.create.CreateClient;
import com.simibubi.create.api.behaviour.display.DisplaySource;
import com.simibubi.create.content.decoration.encasing.CasingConnectivity;
import com.simibubi.create.foundation.block.connected.ConnectedTextureBehaviour;
import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.builders.BlockEntityBuilder;
import com.tterrag.registrate.util.entry.RegistryEntry;
import com.tterrag.registrate.util.nullness.NonNullConsumer;
import com.tterrag.registrate.util.nullness.NonNullSupplier;

import java.util.function.BiConsumer;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.registries.DeferredHolder;

public class CreateRegistrate extends AbstractRegistrate<CreateRegistrate> {
    private DeferredHolder<CreativeModeTab, CreativeModeTab> creativeTab;

    protected CreateRegistrate(String modid) {
        super(modid);
    }

    public static CreateRegistrate create(String modid) {
        return new CreateRegistrate(modid);
    }

    /** The tab the entries declared from now on belong to. */
    public CreateRegistrate setCreativeTab(DeferredHolder<CreativeModeTab, CreativeModeTab> tab) {
        this.creativeTab = tab;
        return this;
    }

    public DeferredHolder<CreativeModeTab, CreativeModeTab> getCreativeTab() {
        return creativeTab;
    }

    @Override
    public <T extends BlockEntity> CreateBlockEntityBuilder<T, CreateRegistrate> blockEntity(String name,
            BlockEntityBuilder.BlockEntityFactory<T> factory) {
        return new CreateBlockEntityBuilder<>(this, self(), name, factory);
    }

    /** A display source entry; the instance is made when registration starts. */
    public <T extends DisplaySource> DisplaySourceBuilder<T> displaySource(String name, NonNullSupplier<T> factory) {
        return new DisplaySourceBuilder<>(name, factory);
    }

    @Override
    protected boolean isCustom(ResourceKey<? extends Registry<?>> type) {
        return type.equals(DisplaySource.REGISTRY_KEY);
    }

    public final class DisplaySourceBuilder<T extends DisplaySource> {
        private final String name;
        private final NonNullSupplier<T> factory;

        DisplaySourceBuilder(String name, NonNullSupplier<T> factory) {
            this.name = name;
            this.factory = factory;
        }

        /** Files the source. */
        public RegistryEntry<DisplaySource, T> register() {
            RegistryEntry<DisplaySource, T> entry = simple(name, DisplaySource.REGISTRY_KEY, factory);
            DisplaySource.REGISTRY.put(entry.getId(), entry);
            return entry;
        }
    }

    /** Gives the block a connected-texture behaviour on the client; the supplier is only asked there. */
    public static <T extends Block> NonNullConsumer<T> connectedTextures(Supplier<ConnectedTextureBehaviour> behavior) {
        // Unlike Create, which runs this registration only on the client, the stub touches
        // CreateClient wherever the block is registered.
        return block -> CreateClient.CT_BEHAVIOURS.put(block, behavior);
    }

    /** Lets the block fill in its casing connectivity rule. */
    public static <T extends Block> NonNullConsumer<T> casingConnectivity(BiConsumer<T, CasingConnectivity> consumer) {
        // As with connected textures, Create does this only on the client, while the stub does it
        // on every side.
        return block -> consumer.accept(block, CreateClient.CASING_CONNECTIVITY);
    }
}
