// Stand-in for Registrate's RegistryEntry: a holder whose value is set when its registration event fires.
package com.tterrag.registrate.util.entry;

import com.tterrag.registrate.util.nullness.NonNullSupplier;

import net.minecraft.resources.ResourceKey;
import net.neoforged.neoforge.registries.DeferredHolder;

public class RegistryEntry<R, T extends R> extends DeferredHolder<R, T> implements NonNullSupplier<T> {
    private T value;

    public RegistryEntry(ResourceKey<R> key) {
        super(key);
    }

    /** Called by the registrate once the entry has been created. */
    public void bind(T value) {
        this.value = value;
    }

    public boolean isPresent() {
        return value != null;
    }

    @Override
    public T get() {
        // Unlike Registrate, which reads the registry, the value here comes only from bind.
        if (value == null)
            throw new NullPointerException("Registry entry not present yet: " + getId());
        return value;
    }
}
