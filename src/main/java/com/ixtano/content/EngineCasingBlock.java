/*
 * A casing block whose paint is a PAINT state property, defaulting to NONE in the constructor.
 * Every item use goes to CasingPaint.apply, and its result is returned unchanged. Implementing
 * IWrenchable gives the block the wrench handling of that interface.
 */
package com.ixtano.content;

import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;

/** An engine casing block: a dye paints it, a water bucket washes the paint off. */
public class EngineCasingBlock extends Block implements IWrenchable {
    public static final EnumProperty<CasingPaint> PAINT = EnumProperty.create("paint", CasingPaint.class);

    public EngineCasingBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(PAINT, CasingPaint.NONE));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // PAINT must be added here for the setValue in the constructor to work, since a block
        // state rejects properties its definition lacks.
        builder.add(PAINT);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Unlike the cased shaft and cogwheel, there is no fallback: a pass result from painting
        // is returned as is.
        return CasingPaint.apply(stack, state, level, pos, player);
    }
}
