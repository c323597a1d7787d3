// Stand-in for Curios' ICuriosItemHandler: an entity's curio slots.
package top.theillusivec4.curios.api.type.capability;

import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface ICuriosItemHandler {
    /** The stacks in every curio slot. */
    List<ItemStack> getEquippedCurios();

    default boolean isEquipped(Item item) {
        for (ItemStack stack : getEquippedCurios()) {
            if (!stack.isEmpty() && stack.is(item)) return true;
        }
        return false;
    }
}
