/*
 * Places the sump's dial value boxes on its side faces; subclasses such as the signal box change
 * only the south-face position.
 */
package com.ixtano.content.sump;

import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Value box for the sump's dials, shown on its horizontal faces. */
public class SumpValueBox extends ValueBoxTransform.Sided {
    @Override
    protected boolean isSideActive(BlockState state, Direction direction) {
        // Up and down return false, so no dial appears on the top or bottom.
        return direction.getAxis()
                .isHorizontal();
    }

    @Override
    protected Vec3 getSouthLocation() {
        return VecHelper.voxelSpace(8, 5, 15);
    }
}
