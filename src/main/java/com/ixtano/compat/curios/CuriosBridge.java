package com.ixtano.compat.curios;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

import top.theillusivec4.curios.api.CuriosApi;

/** The calls into the Curios API, kept in a class of their own so they load only when asked. */
final class CuriosBridge {

    private CuriosBridge() {
    }

    /** Whether any of the wearer's curio slots holds this item. No curios inventory answers false. */
    static boolean wears(LivingEntity wearer, Item item) {
        // Called from CuriosCompat after its installed check and inside its catch, so a missing or
        // changed Curios API surfaces there.
        return CuriosApi.getCuriosInventory(wearer).map(inventory -> inventory.isEquipped(item)).orElse(false);
    }
}
