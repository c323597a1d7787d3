/*
 * Registers two copper-metal machine blocks, the nitrous vaporiser and the compression condenser,
 * through the shared Registrate with identical settings: pickaxe-only tagging, an axis block state
 * drawn from the partial base model, and a custom item model. The entries are built while the
 * class initializes, so they exist only once something loads the class, which calling register()
 * does.
 */
package com.ixtano.registry;

import com.ixtano.IxtaNo;
import com.ixtano.content.condenser.CompressionCondenserBlock;
import com.ixtano.content.vaporiser.NitrousVaporiserBlock;
import com.simibubi.create.foundation.data.AssetLookup;
import com.simibubi.create.foundation.data.BlockStateGen;
import com.simibubi.create.foundation.data.ModelGen;
import com.simibubi.create.foundation.data.SharedProperties;
import com.simibubi.create.foundation.data.TagGen;
import com.tterrag.registrate.util.entry.BlockEntry;

import net.minecraft.world.level.material.MapColor;

public final class CENitrousBlocks {

    static {
        // Static initializers run in textual order, so this tab is set before both builders below
        // run, and both blocks and their items go to the main tab.
        IxtaNo.REGISTRATE.setCreativeTab(CECreativeTabs.MAIN);
    }

    // ---- Nitrous ----
    public static final BlockEntry<NitrousVaporiserBlock> NITROUS_VAPORISER = IxtaNo.REGISTRATE
            .block("nitrous_vaporiser", NitrousVaporiserBlock::new)
            .initialProperties(SharedProperties::copperMetal)
            .properties(p -> CEBlockstates.part(p).mapColor(MapColor.METAL))
            .transform(TagGen.pickaxeOnly())
            .blockstate((c, p) -> BlockStateGen.axisBlock(c, p, s -> AssetLookup.partialBaseModel(c, p)))
            .item().transform(ModelGen.customItemModel()).register();

    public static final BlockEntry<CompressionCondenserBlock> COMPRESSION_CONDENSER = IxtaNo.REGISTRATE
            .block("compression_condenser", CompressionCondenserBlock::new)
            .initialProperties(SharedProperties::copperMetal)
            .properties(p -> CEBlockstates.part(p).mapColor(MapColor.METAL))
            .transform(TagGen.pickaxeOnly())
            .blockstate((c, p) -> BlockStateGen.axisBlock(c, p, s -> AssetLookup.partialBaseModel(c, p)))
            .item().transform(ModelGen.customItemModel()).register();

    /**
     * Empty on purpose: calling it forces class initialization, which runs the static block and
     * both builders.
     */
    public static void register() {
        // Class-loading side effect.
    }

    private CENitrousBlocks() {}
}
