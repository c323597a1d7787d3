// Stand-in for Minecraft's Equipable: an item worn in an equipment slot.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public interface Equipable {
    EquipmentSlot getEquipmentSlot();

    Holder<SoundEvent> getEquipSound();

    /** Puts the held stack into the item's slot and takes what was worn there into the hand. */
    default InteractionResultHolder<ItemStack> swapWithEquipmentSlot(Item item, Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        EquipmentSlot slot = getEquipmentSlot();
        ItemStack worn = player.getItemBySlot(slot);
        // Unlike Minecraft, this stub swaps even when the worn stack has curse of binding.
        if (ItemStack.matches(held, worn)) return InteractionResultHolder.fail(held);
        player.setItemSlot(slot, held.copyWithCount(1));
        ItemStack inHand = player.isCreative() ? held : worn.isEmpty() ? held.copyWithCount(held.getCount() - 1) : worn.copy();
        player.setItemInHand(hand, inHand);
        return InteractionResultHolder.sidedSuccess(inHand, level.isClientSide);
    }
}
