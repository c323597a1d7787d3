// Stand-in for Create's ModelGen: item model shortcuts for item builders.
package com.simibubi.create.foundation.data;

import com.tterrag.registrate.builders.ItemBuilder;
import com.tterrag.registrate.util.nullness.NonNullFunction;

import net.minecraft.world.item.BlockItem;

public final class ModelGen {
    private ModelGen() {
    }

    /** The block item uses block/<name>/item; goes back to the block builder. */
    public static <I extends BlockItem, P> NonNullFunction<ItemBuilder<I, P>, P> customItemModel() {
        return b -> b.model(AssetLookup::customItemModel).build();
    }
}
