// Stand-in for Create's KineticBlock: a block with a kinetic block entity; a kinetically different new state re-joins the network.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.content.kinetics.RotationPropagator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public abstract class KineticBlock extends Block implements IRotate {

    public KineticBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        if (level.isClientSide || oldState.getBlock() != state.getBlock() || state == oldState)
            return;
        if (areStatesKineticallyEquivalent(level, pos, oldState, state))
            return;
        // Create only flags the block entity here; this stub relinks the network itself.
        if (level.getBlockEntity(pos) instanceof KineticBlockEntity kbe) {
            kbe.setBlockState(state);
            RotationPropagator.handleRemoved(level, pos, kbe);
            RotationPropagator.handleAdded(level, pos, kbe);
        }
    }

    /** Same axis and the same shaft faces: the network need not change. */
    public boolean areStatesKineticallyEquivalent(Level level, BlockPos pos, BlockState oldState, BlockState newState) {
        if (oldState.getBlock() != newState.getBlock())
            return false;
        if (getRotationAxis(oldState) != getRotationAxis(newState))
            return false;
        // Create compares only block and axis; this shaft-face check is the stub's own.
        for (Direction face : Direction.values())
            if (hasShaftTowards(level, pos, oldState, face) != hasShaftTowards(level, pos, newState, face))
                return false;
        return true;
    }
}
