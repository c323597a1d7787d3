/*
 * Defines the summing differential, a directional-axis kinetic block whose behaviour lives in
 * SummingDifferentialBlockEntity. For Create's kinetic connections, it connects only on its FACING
 * output face.
 */
package com.ixtano.content.differential;

import com.ixtano.registry.CEBlockEntities;
import com.simibubi.create.content.kinetics.base.DirectionalAxisKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The summing differential: adds the two inputs it reads on the faces of its axis into the one
 * output shaft on {@link #FACING}. The side faces carry no shaft.
 */
public class SummingDifferentialBlock extends DirectionalAxisKineticBlock implements IBE<SummingDifferentialBlockEntity> {

    public SummingDifferentialBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // Only one face connects. With FACING=UP, the other five faces report no shaft, including
        // the two faces along the rotation axis.
        return face == state.getValue(FACING);
    }

    @Override
    public Class<SummingDifferentialBlockEntity> getBlockEntityClass() {
        return SummingDifferentialBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends SummingDifferentialBlockEntity> getBlockEntityType() {
        // The registry entry is looked up through get() on each call.
        return CEBlockEntities.SUMMING_DIFFERENTIAL.get();
    }
}
