package com.ixtano.content.airflow;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * A part that sits in line on the path between a pipe and the head it feeds.
 */
public interface InlineDuct extends AirflowPort {
    /** @return the port kind on the face towards {@code head}, or {@code null} when not passable */
    @Nullable
    PortKind kindFacingHead(BlockState state, Direction head);
}
