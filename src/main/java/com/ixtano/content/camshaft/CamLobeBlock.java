/*
 * Defines the lobed camshaft block. It reports itself as a lobe, which makes its block entity add
 * a lobe-angle setting. Its outline joins the shaft pole with the lobe shape for the block's axis,
 * and passes the result through the encasing shape.
 */
package com.ixtano.content.camshaft;

import com.ixtano.content.Encasing;
import com.ixtano.content.PartShapes;
import com.simibubi.create.AllShapes;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A camshaft section carrying cam lobes; its lobe angle is set on the block
 * entity.
 */
public class CamLobeBlock extends CamshaftBlock {
    /**
     * Holds one precomputed shape per axis, indexed by axis ordinal, so getShape allocates
     * nothing.
     */
    private static final VoxelShape[] SHAPES = shapes();

    private static VoxelShape[] shapes() {
        VoxelShape[] shapes = new VoxelShape[3];
        for (Direction.Axis axis : Direction.Axis.values()) {
            shapes[axis.ordinal()] = Shapes.or(
                    AllShapes.SIX_VOXEL_POLE.get(axis),
                    PartShapes.CAM_LOBE[axis.ordinal()]);
        }
        return shapes;
    }

    public CamLobeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * CamshaftBlockEntity checks this when it adds behaviours, so only blocks like this one get
     * the lobe-angle scroll value.
     */
    @Override
    public boolean isLobe() {
        return true;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Encasing.shape(state, SHAPES[state.getValue(AXIS).ordinal()]);
    }
}
