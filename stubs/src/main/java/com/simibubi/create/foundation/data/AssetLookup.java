// Stand-in for Create's AssetLookup: where a block's own models live (block/<name>/...).
package com.simibubi.create.foundation.data;

import com.tterrag.registrate.providers.DataGenContext;
import com.tterrag.registrate.providers.RegistrateBlockstateProvider;
import com.tterrag.registrate.providers.RegistrateItemModelProvider;

import java.util.StringJoiner;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.client.model.generators.ItemModelBuilder;
import net.neoforged.neoforge.client.model.generators.ModelFile;

public final class AssetLookup {
    private AssetLookup() {
    }

    /** block/<name>/block, or block/<name>/block_<suffixes joined by _> when any suffix is given. */
    public static ModelFile partialBaseModel(DataGenContext<?, ?> ctx, RegistrateBlockstateProvider prov, String... suffix) {
        StringJoiner joined = new StringJoiner("_");
        for (String s : suffix)
            joined.add(s);
        String path = "block/" + ctx.getName() + "/block" + (joined.length() == 0 ? "" : "_" + joined);
        return prov.models().getExistingFile(prov.modLoc(path));
    }

    /** The block's standalone model, block/<name>. */
    public static ModelFile standardModel(DataGenContext<Block, ?> ctx, RegistrateBlockstateProvider prov) {
        return prov.models().getExistingFile(prov.modLoc("block/" + ctx.getName()));
    }

    /** The item takes the model block/<name>/item. */
    public static <I extends BlockItem> ItemModelBuilder customItemModel(DataGenContext<Item, I> ctx, RegistrateItemModelProvider prov) {
        return prov.withExistingParent(ctx.getName(), prov.modLoc("block/" + ctx.getName() + "/item"));
    }
}
