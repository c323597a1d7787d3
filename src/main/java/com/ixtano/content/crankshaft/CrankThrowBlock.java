/*
 * A crankshaft segment that reports itself as a throw and carries a crank type fixed when the
 * block is built. Its outline is worked out once per axis, as the pole shape joined with the throw
 * shape, and is stored in a static array indexed by axis ordinal. Each shape query looks up the
 * entry for the block's AXIS and hands it, with the state, to Encasing.shape.
 */
package com.ixtano.content.crankshaft;

import com.ixtano.content.Encasing;
import com.ixtano.content.PartShapes;
import com.ixtano.engine.sim.CrankType;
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
 * A crankshaft segment carrying a throw, with a configurable {@link CrankType}.
 */
public class CrankThrowBlock extends CrankshaftBlock {

    /** Per-axis shape: the shaft pole plus the throw. */
    private static final VoxelShape[] SHAPES = shapes();

    private final CrankType type;

    /**
     * Builds one entry per axis, indexed by ordinal (X at 0, Y at 1, Z at 2), so getShape can
     * index with the state's AXIS directly.
     */
    private static VoxelShape[] shapes() {
        VoxelShape[] shapes = new VoxelShape[3];
        for (Direction.Axis axis : Direction.Axis.values())
            shapes[axis.ordinal()] = Shapes.or(
                AllShapes.EIGHT_VOXEL_POLE.get(axis),
                PartShapes.CRANK_THROW[axis.ordinal()]);
        return shapes;
    }

    public CrankThrowBlock(BlockBehaviour.Properties properties) {
        // Without an explicit type, the segment is a STANDARD crank.
        this(properties, CrankType.STANDARD);
    }

    public CrankThrowBlock(BlockBehaviour.Properties properties, CrankType type) {
        super(properties);
        this.type = type;
    }

    @Override
    public CrankType crankType() {
        return type;
    }

    @Override
    public boolean isThrow() {
        return true;
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The bare pole-plus-throw shape for this axis is passed with the state to Encasing.shape,
        // which gives the final outline.
        return Encasing.shape(state, SHAPES[state.getValue(AXIS).ordinal()]);
    }
}
