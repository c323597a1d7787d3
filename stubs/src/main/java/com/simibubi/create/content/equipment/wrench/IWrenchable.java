// Stand-in for Create's IWrenchable: what a wrench does to a block (turn it, or pick it up while sneaking).
package com.simibubi.create.content.equipment.wrench;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public interface IWrenchable {

    /** Turns the block about the clicked face. */
    default InteractionResult onWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState rotated = getRotatedBlockState(state, context.getClickedFace());
        if (!rotated.canSurvive(level, pos))
            return InteractionResult.PASS;
        if (rotated != state) {
            // The new state is set directly, with no kinetic handling and no after-wrench hook,
            // unlike Create, which lets the block adjust the state first and swaps kinetic block
            // entities over.
            level.setBlock(pos, rotated, Block.UPDATE_ALL);
            playRotateSound(level, pos);
        }
        return InteractionResult.SUCCESS;
    }

    /** Breaks the block, dropping it unless the player is in creative. */
    default InteractionResult onSneakWrenched(BlockState state, UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        Player player = context.getPlayer();
        if (level.isClientSide)
            return InteractionResult.SUCCESS;
        // The block is broken with its drops left in the world and no break event is fired, unlike
        // Create, which fires the break event and puts the drops straight into the player's
        // inventory.
        level.destroyBlock(pos, player == null || !player.isCreative());
        playRemoveSound(level, pos);
        return InteractionResult.SUCCESS;
    }

    /** The state turned a quarter about the axis of the targeted face. */
    default BlockState getRotatedBlockState(BlockState originalState, Direction targetedFace) {
        Direction.Axis about = targetedFace.getAxis();
        BlockState state = originalState;
        if (state.hasProperty(BlockStateProperties.FACING)) {
            Direction facing = state.getValue(BlockStateProperties.FACING);
            if (facing.getAxis() != about)
                state = state.setValue(BlockStateProperties.FACING, facing.getClockWise(about));
        } else if (state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
            state = state.setValue(BlockStateProperties.HORIZONTAL_FACING,
                state.getValue(BlockStateProperties.HORIZONTAL_FACING).getClockWise());
        } else if (state.hasProperty(BlockStateProperties.AXIS)) {
            Direction.Axis axis = state.getValue(BlockStateProperties.AXIS);
            if (axis != about)
                for (Direction.Axis other : Direction.Axis.values())
                    if (other != about && other != axis)
                        state = state.setValue(BlockStateProperties.AXIS, other);
        }
        return state;
    }

    static void playRotateSound(Level level, BlockPos pos) {
        level.playSound(null, pos, SoundEvents.ITEM_FRAME_ROTATE_ITEM, SoundSource.BLOCKS, 1, 1);
    }

    static void playRemoveSound(Level level, BlockPos pos) {
        level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, .2f, 1f);
    }
}
