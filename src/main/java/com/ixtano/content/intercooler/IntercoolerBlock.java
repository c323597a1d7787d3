/*
 * Defines the intercooler block, which keeps all intake core behaviour and only supplies its own
 * outline shapes from PartShapes.
 */
package com.ixtano.content.intercooler;

import com.ixtano.content.PartShapes;
import com.ixtano.content.airflow.IntakeCoreBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The intercooler: an intake core block with the intercooler's shapes.
 */
public class IntercoolerBlock extends IntakeCoreBlock {

    public IntercoolerBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape[] shapes() {
        // Returns the shared INTERCOOLER array rather than building shapes on each call.
        return PartShapes.INTERCOOLER;
    }
}
