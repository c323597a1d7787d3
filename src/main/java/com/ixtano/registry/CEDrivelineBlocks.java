/*
 * Registers the two differential blocks and their items through Registrate in a static
 * initialiser. Calling the empty register method forces the class to load so that registration
 * happens. Both blocks share stone-based properties, a pickaxe-only tag, a directional axis
 * blockstate using the partial base model, and a custom item model.
 */
package com.ixtano.registry;

import com.ixtano.IxtaNo;
import com.ixtano.content.differential.DifferentialBlock;
import com.ixtano.content.differential.SummingDifferentialBlock;
import com.simibubi.create.foundation.data.AssetLookup;
import com.simibubi.create.foundation.data.BlockStateGen;
import com.simibubi.create.foundation.data.ModelGen;
import com.simibubi.create.foundation.data.SharedProperties;
import com.simibubi.create.foundation.data.TagGen;
import com.tterrag.registrate.util.entry.BlockEntry;

import net.minecraft.world.level.material.MapColor;

public final class CEDrivelineBlocks {

    public static final BlockEntry<DifferentialBlock> DIFFERENTIAL;
    public static final BlockEntry<SummingDifferentialBlock> SUMMING_DIFFERENTIAL;

    static {
        // The creative tab is set before the block builders run so that both items are placed in
        // the main tab; the setting carries over to later registrations on the same Registrate.
        IxtaNo.REGISTRATE.setCreativeTab(CECreativeTabs.MAIN);

        // The blockstate lambda ignores state and variant and always uses the partial base model,
        // and rotation comes from the directional axis generator.
        DIFFERENTIAL = IxtaNo.REGISTRATE.block("differential", DifferentialBlock::new)
            .initialProperties(SharedProperties::stone)
            .properties(p -> CEBlockstates.part(p).mapColor(MapColor.PODZOL))
            .transform(TagGen.pickaxeOnly())
            .blockstate((c, p) -> BlockStateGen.directionalAxisBlock(c, p, (s, v) -> AssetLookup.partialBaseModel(c, p)))
            .item().transform(ModelGen.customItemModel())
            .register();

        // Configured the same way as DIFFERENTIAL apart from its id and block class.
        SUMMING_DIFFERENTIAL = IxtaNo.REGISTRATE.block("summing_differential", SummingDifferentialBlock::new)
            .initialProperties(SharedProperties::stone)
            .properties(p -> CEBlockstates.part(p).mapColor(MapColor.PODZOL))
            .transform(TagGen.pickaxeOnly())
            .blockstate((c, p) -> BlockStateGen.directionalAxisBlock(c, p, (s, v) -> AssetLookup.partialBaseModel(c, p)))
            .item().transform(ModelGen.customItemModel())
            .register();
    }

    /** Class loading is the registration. */
    public static void register() {}

    private CEDrivelineBlocks() {}
}
