package com.ixtano.compat.curios;

import com.mojang.logging.LogUtils;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

/**
 * Soft dependency on Curios: with it, "worn" also means any of the wearer's curio slots.
 *
 * <p>Two guards: an installed check, and a one-way broken latch for the case where the question itself throws.</p>
 */
public final class CuriosCompat {

    public static final String MOD_ID = "curios";

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Latched once asking Curios has failed; stays set for the session. */
    private static boolean broken;

    private CuriosCompat() {
    }

    public static boolean installed() {
        // A latched failure answers as though Curios were absent. ModList.get() is null-checked
        // before use.
        return !broken && ModList.get() != null && ModList.get().isLoaded(MOD_ID);
    }

    /** Whether the wearer has this item in any curio slot. False when Curios is absent or asking it has failed. */
    public static boolean wears(LivingEntity wearer, Item item) {
        if (!installed()) {
            return false;
        }
        try {
            return CuriosBridge.wears(wearer, item);
        } catch (LinkageError | RuntimeException e) {
            broken = true;
            LOGGER.warn("Curios did not answer what is worn; the headphones will count only in the head slot this session", e);
            return false;
        }
    }
}
