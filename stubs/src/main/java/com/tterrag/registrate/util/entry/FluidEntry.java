// Stand-in for Registrate's FluidEntry: the flowing fluid, with its source, block and bucket alongside.
package com.tterrag.registrate.util.entry;

import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;

public class FluidEntry<T extends BaseFlowingFluid> extends RegistryEntry<Fluid, T> {
    private final Supplier<? extends Item> bucket;

    public FluidEntry(ResourceKey<Fluid> key, Supplier<? extends Item> bucket) {
        super(key);
        this.bucket = bucket;
    }

    public Optional<Item> getBucket() {
        return bucket == null ? Optional.empty() : Optional.ofNullable(bucket.get());
    }
}
