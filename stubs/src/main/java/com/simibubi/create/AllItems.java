// Stand-in for Create's AllItems: the Create items the mod names, and the wrench a player uses.
package com.simibubi.create;

import com.simibubi.create.content.equipment.wrench.WrenchItem;
import com.simibubi.create.content.schematics.SchematicItem;
import com.tterrag.registrate.util.entry.ItemEntry;

import net.minecraft.world.item.Item;

public final class AllItems {
    public static final ItemEntry<Item> ZINC_INGOT = Create.REGISTRATE.item("zinc_ingot", Item::new).register();
    public static final ItemEntry<Item> EMPTY_SCHEMATIC = Create.REGISTRATE.item("empty_schematic", Item::new)
        .properties(p -> p.stacksTo(1)).register();
    public static final ItemEntry<SchematicItem> SCHEMATIC = Create.REGISTRATE.item("schematic", SchematicItem::new)
        .properties(p -> p.stacksTo(1)).register();
    public static final ItemEntry<WrenchItem> WRENCH = Create.REGISTRATE.item("wrench", WrenchItem::new)
        .properties(p -> p.stacksTo(1)).register();

    private AllItems() {
    }

    public static void register() {
    }
}
