package com.ixtano.content.airflow;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Anything air can plug into. The block answers whether a pipe of the given
 * kind may attach on a side.
 */
public interface AirflowPort {
    /**
     * The answer depends only on the block state, the face and the pipe kind.
     */
    boolean acceptsPipe(BlockState state, Direction side, PortKind kind);
}
