// Stand-in for Create's PumpBlock: moves fluid along FACING through connected pipes, driven by a cog or shaft at its side.
package com.simibubi.create.content.fluids.pump;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class PumpBlock extends DirectionalKineticBlock implements IBE<PumpBlockEntity> {

    public PumpBlock(Properties properties) {
        super(properties);
    }

    /** Across the flow: vertical pumps turn about X, horizontal ones about the other horizontal axis. */
    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        Direction.Axis flow = state.getValue(FACING).getAxis();
        return flow == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
    }

    @Override
    public boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face) {
        return face.getAxis() == getRotationAxis(state);
    }

    @Override
    public boolean hasIntegratedCogwheel(LevelReader world, BlockPos pos, BlockState state) {
        return true;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<PumpBlockEntity> getBlockEntityClass() {
        return PumpBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends PumpBlockEntity> getBlockEntityType() {
        return AllBlockEntityTypes.MECHANICAL_PUMP.get();
    }
}
