/*
 * Inline intake block that takes pipe acceptance, axis handling and topology updates from
 * IntakeCoreBlock, and only supplies its per-axis shapes.
 */
package com.ixtano.content.airfilter;

import com.ixtano.content.PartShapes;
import com.ixtano.content.airflow.IntakeCoreBlock;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * An {@link IntakeCoreBlock} with the air filter's shape.
 */
public class AirFilterBlock extends IntakeCoreBlock {

    public AirFilterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape[] shapes() {
        return PartShapes.AIR_FILTER;
    }
}
