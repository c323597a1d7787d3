package com.ixtano.content.airflow;

import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Places a value box on each side of a pipe block that has no connection.
 */
class PipeValueBox extends ValueBoxTransform.Sided {

	@Override
	protected Vec3 getSouthLocation() {
		// Centre of the south face.
		return VecHelper.voxelSpace(8, 8, 16);
	}

	@Override
	protected boolean isSideActive(BlockState state, Direction side) {
		// No value box on a connected face.
		return !state.getValue(ManifoldBlock.CONNECTIONS.get(side));
	}

}
