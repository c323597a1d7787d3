// Stand-in for Registrate's AbstractBuilder: name, parent, register callbacks and data callbacks of one entry.
package com.tterrag.registrate.builders;

import com.tterrag.registrate.AbstractRegistrate;
import com.tterrag.registrate.providers.DataGenContext;
import com.tterrag.registrate.providers.ProviderType;
import com.tterrag.registrate.providers.RegistrateProvider;
import com.tterrag.registrate.util.entry.RegistryEntry;
import com.tterrag.registrate.util.nullness.NonNullBiConsumer;
import com.tterrag.registrate.util.nullness.NonNullConsumer;
import com.tterrag.registrate.util.nullness.NonNullSupplier;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public abstract class AbstractBuilder<R, T extends R, P, S extends AbstractBuilder<R, T, P, S>> implements Builder<R, T, P, S> {
    private final AbstractRegistrate<?> owner;
    private final P parent;
    private final String name;
    private final ResourceKey<? extends Registry<R>> registryKey;
    private final List<NonNullConsumer<? super T>> callbacks = new ArrayList<>();
    private final List<TagKey<R>> tags = new ArrayList<>();
    private RegistryEntry<R, T> entry;

    protected AbstractBuilder(AbstractRegistrate<?> owner, P parent, String name, ResourceKey<? extends Registry<R>> registryKey) {
        this.owner = owner;
        this.parent = parent;
        this.name = name;
        this.registryKey = registryKey;
    }

    @Override
    public AbstractRegistrate<?> getOwner() {
        return owner;
    }

    @Override
    public P getParent() {
        return parent;
    }

    @Override
    public String getName() {
        return name;
    }

    public ResourceKey<? extends Registry<R>> getRegistryKey() {
        return registryKey;
    }

    public ResourceLocation getId() {
        return ResourceLocation.fromNamespaceAndPath(owner.getModid(), name);
    }

    @SuppressWarnings("unchecked")
    protected S self() {
        return (S) this;
    }

    /** Runs once the entry exists, right after its registration event. */
    public S onRegister(NonNullConsumer<? super T> callback) {
        callbacks.add(callback);
        return self();
    }

    @SafeVarargs
    public final S tag(TagKey<R>... tags) {
        this.tags.addAll(List.of(tags));
        return self();
    }

    /** Keeps a data generator callback for this entry, run when that provider generates. */
    public <D extends RegistrateProvider> S setData(ProviderType<D> type, NonNullBiConsumer<DataGenContext<R, T>, D> cons) {
        DataGenContext<R, T> context = new DataGenContext<>(this::getEntryValue, name, getId());
        owner.addEntryDataGenerator(type, registryKey, name, provider -> cons.accept(context, provider));
        return self();
    }

    /** Makes the entry's value; called when the registry event for its registry fires. */
    protected abstract T createEntry();

    /** The entry object handed back when the entry is filed. */
    protected abstract RegistryEntry<R, T> createEntryWrapper(ResourceKey<R> key);

    protected boolean isFiled() {
        return entry != null;
    }

    /** Files the entry (once) and hands back its holder. */
    protected RegistryEntry<R, T> registerEntry() {
        if (entry == null)
            entry = owner.accept(this, callbacks, tags);
        return entry;
    }

    /** Used by the registrate when it files this builder. */
    public RegistryEntry<R, T> wrap(ResourceKey<R> key) {
        return createEntryWrapper(key);
    }

    /** Used by the registrate when the registry event fires. */
    public T create() {
        return createEntry();
    }

    protected RegistryEntry<R, T> getEntry() {
        // Files the entry if it was not filed yet, where Registrate's builder only looks it up and
        // fails for an entry never built.
        return registerEntry();
    }

    @Override
    public P build() {
        registerEntry();
        return getParent();
    }

    private T getEntryValue() {
        return getEntry().get();
    }

    protected NonNullSupplier<T> asSupplier() {
        return this::getEntryValue;
    }
}
