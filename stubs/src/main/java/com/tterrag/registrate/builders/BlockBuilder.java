// Stand-in for Registrate's BlockBuilder: builds one block, with its item, lang, loot and blockstate callbacks.
package com.tterrag.registrate.builders;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.providers.DataGenContext;
import com.tterrag.registrate.providers.ProviderType;
import com.tterrag.registrate.providers.RegistrateBlockstateProvider;
import com.tterrag.registrate.providers.RegistrateLangProvider;
import com.tterrag.registrate.providers.loot.RegistrateBlockLootTables;
import com.tterrag.registrate.util.entry.BlockEntry;
import com.tterrag.registrate.util.entry.RegistryEntry;
import com.tterrag.registrate.util.nullness.NonNullBiConsumer;
import com.tterrag.registrate.util.nullness.NonNullBiFunction;
import com.tterrag.registrate.util.nullness.NonNullFunction;
import com.tterrag.registrate.util.nullness.NonNullSupplier;
import com.tterrag.registrate.util.nullness.NonNullUnaryOperator;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class BlockBuilder<T extends Block, P> extends AbstractBuilder<Block, T, P, BlockBuilder<T, P>> {
    private final NonNullFunction<BlockBehaviour.Properties, T> factory;
    private NonNullSupplier<BlockBehaviour.Properties> initialProperties = BlockBehaviour.Properties::of;
    private final List<NonNullUnaryOperator<BlockBehaviour.Properties>> properties = new ArrayList<>();

    public BlockBuilder(AbstractRegistrate<?> owner, P parent, String name, NonNullFunction<BlockBehaviour.Properties, T> factory) {
        super(owner, parent, name, Registries.BLOCK);
        this.factory = factory;
        // No default blockstate is set, unlike Registrate's builder, which starts with a plain
        // cube model; a block with no blockstate() call gets none generated here.
        lang(RegistrateLangProvider.toEnglishName(name));
        loot((tables, block) -> tables.dropSelf(block));
    }

    /** Starts from a copy of another block's properties. */
    public BlockBuilder<T, P> initialProperties(NonNullSupplier<? extends Block> block) {
        initialProperties = () -> BlockBehaviour.Properties.ofFullCopy(block.get());
        return this;
    }

    public BlockBuilder<T, P> properties(NonNullUnaryOperator<BlockBehaviour.Properties> func) {
        properties.add(func);
        return this;
    }

    public BlockBuilder<T, P> lang(String name) {
        String key = "block." + getOwner().getModid() + "." + getName();
        return setData(ProviderType.LANG, (ctx, prov) -> prov.add(key, name));
    }

    public BlockBuilder<T, P> blockstate(NonNullBiConsumer<DataGenContext<Block, T>, RegistrateBlockstateProvider> cons) {
        return setData(ProviderType.BLOCKSTATE, cons);
    }

    public BlockBuilder<T, P> loot(NonNullBiConsumer<RegistrateBlockLootTables, T> cons) {
        return setData(ProviderType.LOOT, (ctx, prov) -> cons.accept(prov.getBlockLootTables(), ctx.getEntry()));
    }

    /** A plain BlockItem of the same name. */
    public ItemBuilder<BlockItem, BlockBuilder<T, P>> item() {
        return item(BlockItem::new);
    }

    public <I extends Item> ItemBuilder<I, BlockBuilder<T, P>> item(NonNullBiFunction<? super T, Item.Properties, ? extends I> factory) {
        NonNullSupplier<T> block = asSupplier();
        return new ItemBuilder<>(getOwner(), this, getName(), p -> factory.apply(block.get(), p), true);
    }

    @Override
    protected T createEntry() {
        BlockBehaviour.Properties props = initialProperties.get();
        for (NonNullUnaryOperator<BlockBehaviour.Properties> func : properties)
            props = func.apply(props);
        return factory.apply(props);
    }

    @Override
    protected RegistryEntry<Block, T> createEntryWrapper(ResourceKey<Block> key) {
        return new BlockEntry<>(key);
    }

    public BlockEntry<T> register() {
        return (BlockEntry<T>) registerEntry();
    }
}
