// Stand-in for NeoForge's IFluidHandlerItem: a fluid handler held by an item stack.
package net.neoforged.neoforge.fluids.capability;

import net.minecraft.world.item.ItemStack;

public interface IFluidHandlerItem extends IFluidHandler {
    /** The stack after the fills and drains so far. */
    ItemStack getContainer();
}
