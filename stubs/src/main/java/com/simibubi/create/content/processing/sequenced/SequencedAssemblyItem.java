// Stand-in for Create's SequencedAssemblyItem: an unfinished item partway through a sequenced assembly.
package com.simibubi.create.content.processing.sequenced;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

/**
 * No progress bar here; Create's item shows its assembly progress as a durability-style bar.
 */
public class SequencedAssemblyItem extends Item {
    /** What the assembly turns into when done; null when not known. */
    private final ItemLike result;

    /**
     * Two constructors, so {@code SequencedAssemblyItem::new} is an inexact method reference and
     * a registrate {@code item(name, SequencedAssemblyItem::new)} chain yields ItemEntry&lt;Item&gt;,
     * as the mod's registrations expect.
     */
    public SequencedAssemblyItem(Properties properties) {
        this(properties, null);
    }

    public SequencedAssemblyItem(Properties properties, ItemLike result) {
        super(properties.stacksTo(1));
        this.result = result;
    }

    public ItemLike getResult() {
        return result;
    }
}
