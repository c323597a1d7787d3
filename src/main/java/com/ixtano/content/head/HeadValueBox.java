/*
 * Puts the fuel metering value box at each face's centre and leaves out the face opposite FACING,
 * where the cylinder sits.
 */
package com.ixtano.content.head;

import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Metering value box on every side except the one towards the cylinder. */
public class HeadValueBox extends ValueBoxTransform.Sided {

	@Override
	protected Vec3 getSouthLocation() {
		// South-face centre in voxels (8, 8, 16); Sided rotates it for the other faces.
		return VecHelper.voxelSpace(8, 8, 16);
	}

	@Override
	protected boolean isSideActive(BlockState state, Direction direction) {
		return direction != state.getValue(CylinderHeadBlock.FACING)
			.getOpposite();
	}

}
