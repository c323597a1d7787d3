// Stand-in for NeoForge's IClientFluidTypeExtensions: how a fluid type looks on the client (textures and tint).
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.material.FluidState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;

public interface IClientFluidTypeExtensions {
    /** Looks of a type that gives none: water's textures, untinted. */
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() {
        @Override
        public ResourceLocation getStillTexture() {
            return ResourceLocation.withDefaultNamespace("block/water_still");
        }

        @Override
        public ResourceLocation getFlowingTexture() {
            return ResourceLocation.withDefaultNamespace("block/water_flow");
        }
    };

    static IClientFluidTypeExtensions of(FluidType type) {
        return type.clientExtensions();
    }

    ResourceLocation getStillTexture();

    ResourceLocation getFlowingTexture();

    /** ARGB; white leaves the texture as it is. */
    default int getTintColor() {
        return 0xFFFFFFFF;
    }

    default int getTintColor(FluidStack stack) {
        return getTintColor();
    }

    default int getTintColor(FluidState state, BlockAndTintGetter getter, BlockPos pos) {
        return getTintColor();
    }
}
