// Stand-in for Create's DirectionalAxisKineticBlock: faces one of six directions and turns about one of the two axes across it.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public abstract class DirectionalAxisKineticBlock extends KineticBlock {
    public static final DirectionProperty FACING = BlockStateProperties.FACING;
    public static final BooleanProperty AXIS_ALONG_FIRST_COORDINATE = BooleanProperty.create("axis_along_first");

    public DirectionalAxisKineticBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH).setValue(AXIS_ALONG_FIRST_COORDINATE, true));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, AXIS_ALONG_FIRST_COORDINATE);
        super.createBlockStateDefinition(builder);
    }

    /** Of the two axes across FACING (in X, Y, Z order), the first or the second. */
    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        Direction.Axis facing = state.getValue(FACING).getAxis();
        boolean first = state.getValue(AXIS_ALONG_FIRST_COORDINATE);
        for (Direction.Axis axis : Direction.Axis.values()) {
            if (axis == facing)
                continue;
            if (first)
                return axis;
            first = true;
        }
        return Direction.Axis.Y;
    }

    /** Faces away from the player; the rotation axis is the horizontal one across the view when it can be. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction facing = context.getNearestLookingDirection().getOpposite();
        if (context.getPlayer() != null && context.getPlayer().isShiftKeyDown())
            facing = facing.getOpposite();
        Direction.Axis wanted = facing.getAxis().isVertical() ? context.getHorizontalDirection().getClockWise().getAxis()
            : (facing.getAxis() == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
        BlockState state = defaultBlockState().setValue(FACING, facing).setValue(AXIS_ALONG_FIRST_COORDINATE, true);
        if (getRotationAxis(state) != wanted)
            state = state.setValue(AXIS_ALONG_FIRST_COORDINATE, false);
        return state;
    }
}
