/*
 * Generates sheet blockstates at data-generation time. Each block state gets one variant, built
 * from the neighbour mask and facing that WallSheetJoins derives from that state.
 */
package com.ixtano.registry;

import com.ixtano.content.WallSheetJoins;
import com.tterrag.registrate.providers.DataGenContext;
import com.tterrag.registrate.providers.RegistrateBlockstateProvider;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.neoforged.neoforge.client.model.generators.ConfiguredModel;

/**
 * Blockstates for joined sheets: each state uses the model
 * {@code block/<material>/c<mask>} for its neighbour mask, rotated to its facing.
 */
final class SheetBlockStates {

    private SheetBlockStates() {}

    static <T extends Block> void joined(DataGenContext<Block, T> ctx,
                                          RegistrateBlockstateProvider prov,
                                          String material) {
        prov.getVariantBuilder(ctx.get()).forAllStates(state -> {
            Direction face = state.getValue(DirectionalBlock.FACING);
            int mask = WallSheetJoins.mask(state);
            return ConfiguredModel.builder()
                    .modelFile(prov.models().getExistingFile(
                            prov.modLoc("block/" + material + "/c" + mask)))
                    .rotationX(WallSheetJoins.turnX(face))
                    .rotationY(WallSheetJoins.turnY(face))
                    .build();
        });
    }
}
