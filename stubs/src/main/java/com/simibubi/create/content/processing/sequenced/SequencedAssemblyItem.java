// Stand-in for Create's SequencedAssemblyItem: an unfinished item partway through a sequenced assembly.
package com.simibubi.create.content.processing.sequenced;

import net.minecraft.world.item.Item;

public class SequencedAssemblyItem extends Item {

    public SequencedAssemblyItem(Properties properties) {
        super(properties.stacksTo(1));
    }
}
