// Stand-in for Create's BlockStateGen: variant blockstates turned by the usual block properties.
package com.simibubi.create.foundation.data;

import com.tterrag.registrate.providers.DataGenContext;
import com.tterrag.registrate.providers.RegistrateBlockstateProvider;

import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.client.model.generators.ConfiguredModel;
import net.neoforged.neoforge.client.model.generators.ModelFile;

public final class BlockStateGen {
    private BlockStateGen() {
    }

    /** One model, unturned, for every state. */
    public static <T extends Block> void simpleBlock(DataGenContext<Block, T> ctx, RegistrateBlockstateProvider prov,
            Function<BlockState, ModelFile> modelFunc) {
        prov.getVariantBuilder(ctx.getEntry()).forAllStates(state -> ConfiguredModel.builder()
            .modelFile(modelFunc.apply(state)).build());
    }

    /** Turned to AXIS; the model stands along Y. */
    public static <T extends Block> void axisBlock(DataGenContext<Block, T> ctx, RegistrateBlockstateProvider prov,
            Function<BlockState, ModelFile> modelFunc) {
        prov.getVariantBuilder(ctx.getEntry()).forAllStatesExcept(state -> {
            Direction.Axis axis = state.getValue(BlockStateProperties.AXIS);
            return ConfiguredModel.builder().modelFile(modelFunc.apply(state))
                .rotationX(axis == Direction.Axis.Y ? 0 : 90)
                .rotationY(axis == Direction.Axis.X ? 90 : 0).build();
        }, BlockStateProperties.WATERLOGGED);
    }

    /** Turned to FACING; the model faces up. */
    public static <T extends Block> void directionalBlockIgnoresWaterlogged(DataGenContext<Block, T> ctx,
            RegistrateBlockstateProvider prov, Function<BlockState, ModelFile> modelFunc) {
        prov.getVariantBuilder(ctx.getEntry()).forAllStatesExcept(state -> {
            Direction facing = state.getValue(BlockStateProperties.FACING);
            return ConfiguredModel.builder().modelFile(modelFunc.apply(state))
                .rotationX(facing == Direction.DOWN ? 180 : facing.getAxis().isHorizontal() ? 90 : 0)
                .rotationY(facing.getAxis().isVertical() ? 0 : ((int) facing.toYRot() + 180) % 360).build();
        }, BlockStateProperties.WATERLOGGED);
    }

    /** Turned to FACING and its cross axis; the function is told whether the block faces up or down. */
    public static <T extends Block> void directionalAxisBlock(DataGenContext<Block, T> ctx, RegistrateBlockstateProvider prov,
            BiFunction<BlockState, Boolean, ModelFile> modelFunc) {
        prov.getVariantBuilder(ctx.getEntry()).forAllStates(state -> {
            Direction facing = state.getValue(BlockStateProperties.FACING);
            // Here vertical means the block faces up or down. In Create it is true only for a
            // horizontal facing whose shaft axis stands upright, and the rotations there are
            // worked out differently.
            boolean vertical = facing.getAxis().isVertical();
            boolean alongFirst = state.getValue(com.simibubi.create.content.kinetics.base.DirectionalAxisKineticBlock.AXIS_ALONG_FIRST_COORDINATE);
            int yRot = vertical ? (alongFirst ? 90 : 0) : ((int) facing.toYRot() + 180) % 360;
            return ConfiguredModel.builder().modelFile(modelFunc.apply(state, vertical))
                .rotationX(facing == Direction.DOWN ? 180 : vertical ? 0 : 90)
                .rotationY(yRot).build();
        });
    }
}
