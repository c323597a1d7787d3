// Stand-in for NeoForge's DeferredHolder: a registry entry known by id, whose value exists once its registry is filled.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

import org.jetbrains.annotations.Nullable;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    protected final ResourceKey<R> key;
    @Nullable
    private Holder<R> holder;

    protected DeferredHolder(ResourceKey<R> key) {
        this.key = key;
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) {
        return new DeferredHolder<>(key);
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registryKey, ResourceLocation id) {
        return create(ResourceKey.create(registryKey, id));
    }

    /** The value; throws when the registry has not been filled with it yet. */
    @Override
    @SuppressWarnings("unchecked")
    public T get() {
        Holder<R> bound = getDelegate();
        if (bound == null) throw new NullPointerException("Trying to access unbound value: " + key);
        return (T) bound.value();
    }

    @Override
    public R value() {
        return get();
    }

    @Override
    public boolean is(TagKey<R> tag) {
        Holder<R> bound = getDelegate();
        return bound != null && bound.is(tag);
    }

    @Override
    public boolean is(ResourceLocation id) {
        return key.location().equals(id);
    }

    @Override
    public boolean is(ResourceKey<R> other) {
        return key == other;
    }

    @Override
    public Stream<TagKey<R>> tags() {
        Holder<R> bound = getDelegate();
        return bound == null ? Stream.empty() : bound.tags();
    }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() {
        return Optional.of(key);
    }

    @Override
    public <A> A getData(DataMapType<R, A> type) {
        Holder<R> bound = getDelegate();
        return bound == null ? null : bound.getData(type);
    }

    public ResourceLocation getId() {
        return key.location();
    }

    public ResourceKey<R> getKey() {
        return key;
    }

    @Override
    public boolean isBound() {
        return getDelegate() != null;
    }

    /** The registry's own holder for this entry, or null before it is registered. */
    @Nullable
    @SuppressWarnings("unchecked")
    public Holder<R> getDelegate() {
        if (holder == null) {
            // When the registry itself is missing, this stub gives null, where NeoForge's
            // DeferredHolder throws IllegalStateException from get and getDelegate.
            Registry<R> registry = (Registry<R>) BuiltInRegistries.REGISTRY.get(key.registry());
            if (registry != null) holder = registry.getHolder(key).orElse(null);
        }
        return holder;
    }

    @Override
    public boolean equals(Object o) {
        // Only another DeferredHolder with the same key is equal here; NeoForge's DeferredHolder
        // also equals a registry's reference holder with that key.
        return o instanceof DeferredHolder<?, ?> other && other.key == key;
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }

    @Override
    public String toString() {
        return "DeferredHolder{" + key + "}";
    }
}
