// Stand-in for NeoForge's SimpleFluidContent: an unchangeable fluid stack, for keeping in a data component.
package net.neoforged.neoforge.fluids;

import com.mojang.serialization.Codec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.material.Fluid;

public final class SimpleFluidContent {
    public static final SimpleFluidContent EMPTY = new SimpleFluidContent(FluidStack.EMPTY);

    /**
     * This codec is built on FluidStack.CODEC, whose amount must be at least 1, so EMPTY fails to
     * encode in this stub. NeoForge builds it on FluidStack.OPTIONAL_CODEC, which accepts empty
     * stacks.
     */
    public static final Codec<SimpleFluidContent> CODEC = FluidStack.CODEC.xmap(SimpleFluidContent::new, c -> c.fluid);

    public static final StreamCodec<RegistryFriendlyByteBuf, SimpleFluidContent> STREAM_CODEC =
            FluidStack.STREAM_CODEC.map(SimpleFluidContent::new, c -> c.fluid);

    private final FluidStack fluid;

    private SimpleFluidContent(FluidStack fluid) {
        this.fluid = fluid;
    }

    public static SimpleFluidContent copyOf(FluidStack fluid) {
        return fluid.isEmpty() ? EMPTY : new SimpleFluidContent(fluid.copy());
    }

    public FluidStack copy() {
        return fluid.copy();
    }

    public boolean isEmpty() {
        return fluid.isEmpty();
    }

    public Fluid getFluid() {
        return fluid.getFluid();
    }

    public int getAmount() {
        return fluid.getAmount();
    }

    public boolean matches(FluidStack other) {
        return FluidStack.matches(fluid, other);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SimpleFluidContent other && FluidStack.matches(fluid, other.fluid);
    }

    @Override
    public int hashCode() {
        return 31 * System.identityHashCode(fluid.getFluid()) + fluid.getAmount();
    }

    @Override
    public String toString() {
        return "SimpleFluidContent{" + fluid + "}";
    }
}
