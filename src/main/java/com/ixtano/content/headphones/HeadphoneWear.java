package com.ixtano.content.headphones;

import com.ixtano.compat.curios.CuriosCompat;
import com.ixtano.registry.CEItems;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

/**
 * Whether an entity is wearing the headphones: in the vanilla head slot, or, when Curios is installed,
 * in a Curios slot.
 */
public final class HeadphoneWear {

    private HeadphoneWear() {
    }

    /**
     * The vanilla head slot is checked first. Curios is asked only when it is installed.
     */
    public static boolean isWorn(final LivingEntity wearer) {
        if (wearer.getItemBySlot(EquipmentSlot.HEAD).is((Item) CEItems.HEADPHONES.get())) return true;
        return CuriosCompat.installed() && CuriosCompat.wears(wearer, (Item) CEItems.HEADPHONES.get());
    }
}
