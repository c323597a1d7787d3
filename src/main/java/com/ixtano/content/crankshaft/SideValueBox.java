package com.ixtano.content.crankshaft;

import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;

import net.createmod.catnip.math.VecHelper;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.Vec3;

/**
 * A ValueBox on the sides of an axis block: the south position at the given
 * depth (in voxels), mirrored to whichever side is asked. Faces along the
 * block's axis are inactive.
 */
public class SideValueBox extends ValueBoxTransform.Sided {

    private final float depth;

    public SideValueBox(float depth) {
        this.depth = depth;
    }

    @Override
    protected Vec3 getSouthLocation() {
        // Centred at 8, 8 on the face. Depth moves the box along z, and Sided mirrors this south
        // spot to the asked side.
        return VecHelper.voxelSpace(8, 8, depth);
    }

    @Override
    protected boolean isSideActive(BlockState state, Direction direction) {
        // Only the two faces along the axis are skipped. The four faces around it each take a box.
        return direction.getAxis() != state.getValue(BlockStateProperties.AXIS);
    }
}
