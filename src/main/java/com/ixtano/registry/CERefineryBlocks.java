/*
 * Registers the catalyst section block and generates its multipart block state. For each wear
 * level from 0 to 3 it adds a body part chosen by the active flag. For each lean with a direction
 * it also adds a wedge keyed to the upward lean and a brace keyed to the downward lean. Every part
 * also requires its own wear level, so any state shows one body model and at most one wedge and
 * one brace.
 */
package com.ixtano.registry;

import com.ixtano.IxtaNo;
import com.ixtano.content.refinery.CatalystSectionBlock;
import com.ixtano.content.refinery.ColumnSectionBlock;
import com.simibubi.create.foundation.data.ModelGen;
import com.simibubi.create.foundation.data.SharedProperties;
import com.simibubi.create.foundation.data.TagGen;
import com.tterrag.registrate.util.entry.BlockEntry;

import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.client.model.generators.MultiPartBlockStateBuilder;

/**
 * Catalyst sections. The multipart block state combines the active flag, the lean up/down
 * wedges and braces, and the wear level (0..3), which selects the texture variant.
 */
public final class CERefineryBlocks {

    static {
        // Runs before the field initializer below, so the catalyst section and its item are placed
        // in the main tab.
        IxtaNo.REGISTRATE.setCreativeTab(CECreativeTabs.MAIN);
    }

    /**
     * noOcclusion keeps neighbouring faces from being culled against this block.
     */
    public static final BlockEntry<CatalystSectionBlock> CATALYST_SECTION = IxtaNo.REGISTRATE
            .block("catalyst_section", CatalystSectionBlock::new)
            .initialProperties(SharedProperties::softMetal)
            .properties(p -> p.mapColor(MapColor.COLOR_ORANGE).noOcclusion())
            .transform(TagGen.pickaxeOnly())
            .blockstate((c, p) -> {
                // Multipart rather than variants: every part whose conditions all hold is drawn,
                // which lets body, wedge and brace combine in one state.
                MultiPartBlockStateBuilder parts = p.getMultipartBuilder(c.get());
                for (int wear = 0; wear <= 3; wear++) {
                    // Wear 0 uses the base model names; for example, wear 2 adds _w2, so an active
                    // section loads catalyst_section/active_w2 and an inactive one
                    // catalyst_section/block_w2.
                    String suffix = wear == 0 ? "" : ("_w" + wear);
                    // One body part for each value of the flag. The models must already exist,
                    // because getExistingFile looks them up instead of generating them.
                    for (boolean active : new boolean[] {false, true}) {
                        parts.part()
                                .modelFile(p.models().getExistingFile(
                                        p.modLoc("block/catalyst_section/" + (active ? "active" : "block") + suffix)))
                                .addModel()
                                .condition(ColumnSectionBlock.ACTIVE, active)
                                .condition(CatalystSectionBlock.WEAR, wear)
                                .end();
                    }
                    // For each wear level, every directional lean adds two parts, one for the up
                    // slot and one for the down slot.
                    for (ColumnSectionBlock.Lean lean : ColumnSectionBlock.Lean.values()) {
                        if (lean.direction() == null) {
                            continue; // no direction: no wedge or brace
                        }
                        // The wedge turns toward the lean, the brace away from it.
                        parts.part()
                                .modelFile(p.models().getExistingFile(p.modLoc("block/catalyst_section/wedge" + suffix)))
                                .rotationY(CEBlockstates.southTurn(lean.direction()))
                                .addModel()
                                .condition(ColumnSectionBlock.LEAN_UP, lean)
                                .condition(CatalystSectionBlock.WEAR, wear)
                                .end();
                        // Uses LEAN_DOWN while the wedge uses LEAN_UP, so the two properties act
                        // independently and a state may show a wedge, a brace, both or neither.
                        parts.part()
                                .modelFile(p.models().getExistingFile(p.modLoc("block/catalyst_section/brace" + suffix)))
                                .rotationY(CEBlockstates.southTurn(lean.direction().getOpposite()))
                                .addModel()
                                .condition(ColumnSectionBlock.LEAN_DOWN, lean)
                                .condition(CatalystSectionBlock.WEAR, wear)
                                .end();
                    }
                }
            })
            .item()
            .transform(ModelGen.customItemModel())
            .register();

    public static void register() {
        // Class-loading side effect.
    }

    private CERefineryBlocks() {}
}
