// Stand-in for Create's RotatedPillarKineticBlock: a kinetic block turned along an AXIS property.
package com.simibubi.create.content.kinetics.base;

import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public abstract class RotatedPillarKineticBlock extends KineticBlock {
    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;

    public RotatedPillarKineticBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(AXIS, Direction.Axis.Y));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS);
        super.createBlockStateDefinition(builder);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return state.getValue(AXIS);
    }

    /** Along the clicked face, or the axis a neighbouring shaft points into this block along. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        Direction.Axis preferred = getPreferredAxis(context);
        if (preferred != null && (context.getPlayer() == null || !context.getPlayer().isShiftKeyDown()))
            return defaultBlockState().setValue(AXIS, preferred);
        // With no preferred axis, this stub always takes the clicked face's axis; Create takes the
        // axis the player looks along unless sneaking.
        return defaultBlockState().setValue(AXIS, context.getClickedFace().getAxis());
    }

    /** The single axis along which neighbours offer a shaft into this position, if exactly one. */
    public static Direction.Axis getPreferredAxis(BlockPlaceContext context) {
        Direction.Axis preferred = null;
        for (Direction side : Direction.values()) {
            BlockState state = context.getLevel().getBlockState(context.getClickedPos().relative(side));
            if (state.getBlock() instanceof IRotate rotate
                    && rotate.hasShaftTowards(context.getLevel(), context.getClickedPos().relative(side), state, side.getOpposite())) {
                if (preferred != null && preferred != side.getAxis())
                    return null;
                preferred = side.getAxis();
            }
        }
        return preferred;
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rot) {
        Direction.Axis axis = state.getValue(AXIS);
        if (axis == Direction.Axis.Y || rot == Rotation.NONE || rot == Rotation.CLOCKWISE_180)
            return state;
        return state.setValue(AXIS, axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
    }
}
