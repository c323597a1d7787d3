// Stand-in for Minecraft's player Inventory: 36 main slots, 4 armour, 1 off hand.
package net.minecraft.world.entity.player;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    private static final int MAIN_SIZE = 36, ARMOR_START = 36, OFFHAND = 40;

    public final Player player;
    private final ItemStack[] slots = new ItemStack[41];
    public int selected;

    public Inventory(Player player) {
        this.player = player;
        java.util.Arrays.fill(slots, ItemStack.EMPTY);
    }

    public int getContainerSize() { return slots.length; }

    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        slots[slot] = stack;
        changed(stack);
    }

    /** Lets "has item" advancements see what a server player now carries. */
    private void changed(ItemStack stack) {
        if (player instanceof ServerPlayer serverPlayer && !stack.isEmpty())
            CriteriaTriggers.INVENTORY_CHANGED.trigger(serverPlayer, this, stack);
    }

    /** The slot an equipment slot lives in. */
    static int slotOf(EquipmentSlot slot, int selected) {
        return switch (slot) {
            case MAINHAND -> selected;
            case OFFHAND -> OFFHAND;
            case FEET -> ARMOR_START;
            case LEGS -> ARMOR_START + 1;
            case CHEST -> ARMOR_START + 2;
            case HEAD -> ARMOR_START + 3;
        };
    }

    /**
     * Puts as much of the stack as fits into the main slots, first onto like stacks, then into
     * empty ones; the stack keeps what did not fit. Creative players take everything.
     * True when nothing is left over.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        // Only main slots 0 to 35 are tried, in order; Minecraft first tops up the selected slot
        // and the off hand.
        for (int i = 0; i < MAIN_SIZE && !stack.isEmpty(); i++) {
            ItemStack here = slots[i];
            if (!here.isEmpty() && ItemStack.isSameItemSameComponents(here, stack)) {
                int moved = Math.min(stack.getCount(), here.getMaxStackSize() - here.getCount());
                if (moved > 0) {
                    here.grow(moved);
                    stack.shrink(moved);
                    changed(here);
                }
            }
        }
        for (int i = 0; i < MAIN_SIZE && !stack.isEmpty(); i++) {
            if (slots[i].isEmpty()) setItem(i, stack.split(stack.getMaxStackSize()));
        }
        if (!stack.isEmpty() && player.getAbilities().instabuild) stack.setCount(0);
        // True only when all of the stack fit; Minecraft's add returns true once any of it went
        // in.
        return stack.isEmpty();
    }

    /** Adds the stack, and drops at the player's feet what does not fit. */
    public void placeItemBackInInventory(ItemStack stack) {
        if (!add(stack) && !stack.isEmpty()) player.drop(stack, false);
    }
}
