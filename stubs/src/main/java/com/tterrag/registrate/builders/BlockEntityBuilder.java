// Stand-in for Registrate's BlockEntityBuilder: builds one block entity type over its valid blocks, with its renderer.
package com.tterrag.registrate.builders;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.util.entry.BlockEntityEntry;
import com.tterrag.registrate.util.entry.RegistryEntry;
import com.tterrag.registrate.util.nullness.NonNullFunction;
import com.tterrag.registrate.util.nullness.NonNullSupplier;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityBuilder<T extends BlockEntity, P> extends AbstractBuilder<BlockEntityType<?>, BlockEntityType<T>, P, BlockEntityBuilder<T, P>> {

    @FunctionalInterface
    public interface BlockEntityFactory<T extends BlockEntity> {
        T create(BlockEntityType<T> type, BlockPos pos, BlockState state);
    }

    private final BlockEntityFactory<T> factory;
    private final List<NonNullSupplier<? extends Block>> validBlocks = new ArrayList<>();
    private NonNullSupplier<NonNullFunction<BlockEntityRendererProvider.Context, BlockEntityRenderer<? super T>>> renderer;

    public BlockEntityBuilder(AbstractRegistrate<?> owner, P parent, String name, BlockEntityFactory<T> factory) {
        super(owner, parent, name, Registries.BLOCK_ENTITY_TYPE);
        this.factory = factory;
    }

    @SafeVarargs
    public final BlockEntityBuilder<T, P> validBlocks(NonNullSupplier<? extends Block>... blocks) {
        validBlocks.addAll(List.of(blocks));
        return this;
    }

    public BlockEntityBuilder<T, P> validBlock(NonNullSupplier<? extends Block> block) {
        validBlocks.add(block);
        return this;
    }

    /** The renderer is made on the client when renderers are registered. */
    public BlockEntityBuilder<T, P> renderer(NonNullSupplier<NonNullFunction<BlockEntityRendererProvider.Context, BlockEntityRenderer<? super T>>> renderer) {
        this.renderer = renderer;
        return this;
    }

    /** The renderer factory given to {@link #renderer}, or null. */
    public NonNullSupplier<NonNullFunction<BlockEntityRendererProvider.Context, BlockEntityRenderer<? super T>>> getRenderer() {
        return renderer;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected BlockEntityType<T> createEntry() {
        Block[] blocks = validBlocks.stream().map(NonNullSupplier::get).toArray(Block[]::new);
        BlockEntityType<T>[] self = new BlockEntityType[1];
        self[0] = BlockEntityType.Builder.<T>of((pos, state) -> factory.create(self[0], pos, state), blocks).build(null);
        return self[0];
    }

    @Override
    protected RegistryEntry<BlockEntityType<?>, BlockEntityType<T>> createEntryWrapper(ResourceKey<BlockEntityType<?>> key) {
        return new BlockEntityEntry<>(key);
    }

    public BlockEntityEntry<T> register() {
        return (BlockEntityEntry<T>) registerEntry();
    }

    @Override
    protected RegistryEntry<BlockEntityType<?>, BlockEntityType<T>> registerEntry() {
        boolean first = !isFiled();
        RegistryEntry<BlockEntityType<?>, BlockEntityType<T>> entry = super.registerEntry();
        if (first && renderer != null)
            getOwner().addRenderer((BlockEntityEntry<T>) entry, renderer);
        return entry;
    }
}
