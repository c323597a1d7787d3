package com.ixtano.content.airflow;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Helpers for how pipes see the blocks around them.
 */
public final class Pipes {

	private Pipes() {}

	public static boolean accepts(BlockState neighbour, Direction side, PortKind kind) {
		// Blocks that are not ports never accept. The side given is the neighbour's own face that
		// points at the pipe.
		return neighbour.getBlock() instanceof AirflowPort port && port.acceptsPipe(neighbour, side, kind);
	}

	/**
	 * Join a just-placed port to the pipes beside it, opening each neighbouring
	 * pipe's face towards it when the port accepts that pipe's kind.
	 */
	public static void attachNeighbours(Level level, BlockPos pos, BlockState state) {
		// This runs on the server only, and the state changes reach clients through the block
		// updates.
		if (level.isClientSide)
			return;

		for (Direction face : Direction.values()) {
			BlockPos at = pos.relative(face);
			BlockState there = level.getBlockState(at);
			if (!(there.getBlock() instanceof ManifoldBlock manifold))
				continue;

			BooleanProperty side = ManifoldBlock.CONNECTIONS.get(face.getOpposite());
			// Faces that are already open are skipped, which avoids a redundant block update.
			if (there.getValue(side))
				continue;

			// Only the neighbouring pipe's face is opened. The port's own state is left as it is.
			if (accepts(state, face, manifold.kind()))
				level.setBlock(at, there.setValue(side, true), 3);
		}
	}

}
