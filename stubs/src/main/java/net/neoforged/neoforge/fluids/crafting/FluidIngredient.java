// Stand-in for NeoForge's FluidIngredient: matches one fluid, or the fluids of one tag.
package net.neoforged.neoforge.fluids.crafting;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

import org.jetbrains.annotations.Nullable;

/**
 * Only a single fluid or a single tag can be expressed in this stub, which is a final class;
 * NeoForge's FluidIngredient is abstract, with further kinds such as empty, compound,
 * intersection, difference and data-component ingredients, and custom ingredient types.
 */
public final class FluidIngredient implements Predicate<FluidStack> {
    private record Fields(Optional<Fluid> fluid, Optional<ResourceLocation> tag) {
    }

    /** {"fluid": id} or {"tag": id}. */
    public static final MapCodec<FluidIngredient> MAP_CODEC = RecordCodecBuilder.<Fields>mapCodec(i -> i.group(
                    BuiltInRegistries.FLUID.byNameCodec().optionalFieldOf("fluid").forGetter(Fields::fluid),
                    ResourceLocation.CODEC.optionalFieldOf("tag").forGetter(Fields::tag))
            .apply(i, Fields::new))
            .flatXmap(f -> f.fluid().isPresent() == f.tag().isPresent()
                            ? DataResult.<FluidIngredient>error(() -> "A fluid ingredient needs exactly one of \"fluid\" and \"tag\"")
                            : DataResult.success(f.fluid().map(FluidIngredient::of)
                                    .orElseGet(() -> tag(TagKey.create(Registries.FLUID, f.tag().get())))),
                    ing -> DataResult.success(new Fields(Optional.ofNullable(ing.fluid),
                            Optional.ofNullable(ing.tag).map(TagKey::location))));

    @Nullable
    private final Fluid fluid;
    @Nullable
    private final TagKey<Fluid> tag;

    private FluidIngredient(@Nullable Fluid fluid, @Nullable TagKey<Fluid> tag) {
        this.fluid = fluid;
        this.tag = tag;
    }

    public static FluidIngredient of(Fluid fluid) {
        return new FluidIngredient(fluid, null);
    }

    public static FluidIngredient tag(TagKey<Fluid> tag) {
        return new FluidIngredient(null, tag);
    }

    @Nullable
    public Fluid fluid() {
        return fluid;
    }

    @Nullable
    public TagKey<Fluid> tagKey() {
        return tag;
    }

    @Override
    public boolean test(FluidStack stack) {
        if (stack.isEmpty()) return false;
        return fluid != null ? stack.getFluid().isSame(fluid) : stack.getFluid().builtInRegistryHolder().is(tag);
    }

    /** The fluids matched, one stack of the given amount each. */
    public FluidStack[] getStacks(int amount) {
        List<FluidStack> stacks = new ArrayList<>();
        if (fluid != null) {
            stacks.add(new FluidStack(fluid, amount));
        } else {
            for (Holder<Fluid> holder : BuiltInRegistries.FLUID.getTagOrEmpty(tag)) stacks.add(new FluidStack(holder.value(), amount));
        }
        return stacks.toArray(new FluidStack[0]);
    }

    @Override
    public String toString() {
        return fluid != null ? String.valueOf(BuiltInRegistries.FLUID.getKey(fluid)) : "#" + tag.location();
    }
}
