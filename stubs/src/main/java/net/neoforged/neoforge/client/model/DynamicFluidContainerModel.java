// Stand-in for NeoForge's DynamicFluidContainerModel: a bucket model drawn with the fluid it holds; here its item tint.
package net.neoforged.neoforge.client.model;

import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.fluids.FluidUtil;

/**
 * Only the tint handler is here; NeoForge's class is also the model itself.
 */
public final class DynamicFluidContainerModel {
    private DynamicFluidContainerModel() {
    }

    /** Tints layer 1 (the fluid) with the held fluid's colour; other layers, and empty containers, stay white. */
    public static class Colors implements ItemColor {
        @Override
        public int getColor(ItemStack stack, int tintIndex) {
            if (tintIndex != 1) return 0xFFFFFFFF;
            return FluidUtil.getFluidContained(stack)
                    .map(fluid -> IClientFluidTypeExtensions.of(fluid.getFluidType()).getTintColor(fluid))
                    .orElse(0xFFFFFFFF);
        }
    }
}
