/*
 * Makes every sensor pipe a redstone source whose strength is whatever its block entity last set,
 * and ties the removal of the block entity to the block's.
 */
package com.ixtano.content.airflow;

import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** A pipe with a sensor in it: it puts out the redstone signal its block entity sets. */
public abstract class SensorBlock<T extends SensorBlockEntity> extends ManifoldBlock implements IBE<T> {

    protected SensorBlock(BlockBehaviour.Properties properties, PortKind kind) {
        super(properties, kind);
    }

    @Override
    protected boolean isSignalSource(BlockState state) {
        return true;
    }

    @Override
    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // The same strength goes out on every side, and 0 when no block entity of type T is found
        // at the position.
        return getBlockEntityOptional(level, pos).map(SensorBlockEntity::signal).orElse(0);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moving) {
        // IBE.onRemove drops the block entity when the block itself changes, before
        // ManifoldBlock's own removal runs.
        IBE.onRemove(state, level, pos, newState);
        super.onRemove(state, level, pos, newState, moving);
    }
}
