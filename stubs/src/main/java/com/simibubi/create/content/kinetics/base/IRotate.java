// Stand-in for Create's IRotate: a block that takes part in rotation, with its axis and shaft faces.
package com.simibubi.create.content.kinetics.base;

import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;

public interface IRotate extends IWrenchable {

    /** Whether a shaft leaves this block through the given face. */
    boolean hasShaftTowards(LevelReader world, BlockPos pos, BlockState state, Direction face);

    /** The axis the block's rotation is measured about. */
    Direction.Axis getRotationAxis(BlockState state);

    /** Whether a cogwheel sits in this block and meshes with neighbouring cogs. */
    default boolean hasIntegratedCogwheel(LevelReader world, BlockPos pos, BlockState state) {
        return false;
    }
}
