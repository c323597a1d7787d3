// Stand-in for Create's AbstractEncasedShaftBlock: a full block with a shaft through it along its axis.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractEncasedShaftBlock extends RotatedPillarKineticBlock {

    public AbstractEncasedShaftBlock(Properties properties) {
        super(properties);
    }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        return face.getAxis() == state.getValue(AXIS);
    }

    /** Lines up with a neighbouring shaft, else with the direction the player looks. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        if (context.getPlayer() != null && context.getPlayer().isShiftKeyDown())
            return super.getStateForPlacement(context);
        Direction.Axis preferred = getPreferredAxis(context);
        return defaultBlockState().setValue(AXIS,
            preferred == null ? context.getNearestLookingDirection().getAxis() : preferred);
    }
}
