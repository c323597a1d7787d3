// Stand-in for Minecraft's CriteriaTriggers: the game's own triggers this mod names, registered by id.
package net.minecraft.advancements;

import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.advancements.critereon.PlayerTrigger;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public class CriteriaTriggers {
    public static final PlayerTrigger TICK = register("tick", new PlayerTrigger());
    public static final InventoryChangeTrigger INVENTORY_CHANGED = register("inventory_changed", new InventoryChangeTrigger());

    private static <T extends CriterionTrigger<?>> T register(String name, T trigger) {
        return Registry.register(BuiltInRegistries.TRIGGER_TYPES, "minecraft:" + name, trigger);
    }

    /** Makes sure the triggers above are registered. */
    public static void bootstrap() {
    }
}
