package com.ixtano.content.rotor;

import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

/** A value box on every side except the two along the block's axis, at the given height. */
public class RotorValueBox extends ValueBoxTransform.Sided {

	private final double height;

	public RotorValueBox(double height) {
		this.height = height;
	}

	@Override
	protected Vec3 getSouthLocation() {
		// Centre of the south face at the given height in voxels (0 to 16). Sided moves it to each
		// other face.
		return VecHelper.voxelSpace(8, height, 16);
	}

	@Override
	protected boolean isSideActive(BlockState state, Direction direction) {
		// Drops both faces along the axis, leaving four boxes for any axis.
		return direction.getAxis() != state.getValue(BlockStateProperties.AXIS);
	}
}
