// Stand-in for Registrate's ItemBuilder: builds one item, with its lang and model callbacks.
package com.tterrag.registrate.builders;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.providers.DataGenContext;
import com.tterrag.registrate.providers.ProviderType;
import com.tterrag.registrate.providers.RegistrateItemModelProvider;
import com.tterrag.registrate.providers.RegistrateLangProvider;
import com.tterrag.registrate.util.entry.ItemEntry;
import com.tterrag.registrate.util.entry.RegistryEntry;
import com.tterrag.registrate.util.nullness.NonNullBiConsumer;
import com.tterrag.registrate.util.nullness.NonNullFunction;
import com.tterrag.registrate.util.nullness.NonNullUnaryOperator;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

public class ItemBuilder<T extends Item, P> extends AbstractBuilder<Item, T, P, ItemBuilder<T, P>> {
    private final NonNullFunction<Item.Properties, T> factory;
    private final List<NonNullUnaryOperator<Item.Properties>> properties = new ArrayList<>();

    /** A block's item takes its name from the block, so it gets no lang entry of its own. */
    public ItemBuilder(AbstractRegistrate<?> owner, P parent, String name, NonNullFunction<Item.Properties, T> factory, boolean blockItem) {
        super(owner, parent, name, Registries.ITEM);
        this.factory = factory;
        if (!blockItem)
            lang(RegistrateLangProvider.toEnglishName(name));
    }

    public ItemBuilder<T, P> properties(NonNullUnaryOperator<Item.Properties> func) {
        properties.add(func);
        return this;
    }

    public ItemBuilder<T, P> lang(String name) {
        String key = "item." + getOwner().getModid() + "." + getName();
        return setData(ProviderType.LANG, (ctx, prov) -> prov.add(key, name));
    }

    public ItemBuilder<T, P> model(NonNullBiConsumer<DataGenContext<Item, T>, RegistrateItemModelProvider> cons) {
        return setData(ProviderType.ITEM_MODEL, cons);
    }

    @Override
    protected T createEntry() {
        Item.Properties props = new Item.Properties();
        for (NonNullUnaryOperator<Item.Properties> func : properties)
            props = func.apply(props);
        return factory.apply(props);
    }

    @Override
    protected RegistryEntry<Item, T> createEntryWrapper(ResourceKey<Item> key) {
        return new ItemEntry<>(key);
    }

    public ItemEntry<T> register() {
        return (ItemEntry<T>) registerEntry();
    }
}
