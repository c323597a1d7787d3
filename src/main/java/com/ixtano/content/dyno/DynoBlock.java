/*
 * Defines the dynamometer as a plain block backed by DynoBlockEntity. Comparators read the
 * entity's signal, and removal only clears the entity.
 */
package com.ixtano.content.dyno;

import com.ixtano.registry.CEBlockEntities;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/** The dynamometer: measures the engine it sits on; its reading also drives a comparator. */
public class DynoBlock extends Block implements IBE<DynoBlockEntity> {

    public DynoBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        // Always true, so comparators always query getAnalogOutputSignal below.
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // A missing block entity gives 0. Otherwise the value is whatever DynoBlockEntity.signal
        // returns.
        return getBlockEntityOptional(level, pos).map(DynoBlockEntity::signal).orElse(0);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // IBE.onRemove removes the block entity only when the block itself changes. Nothing else
        // is dropped here.
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<DynoBlockEntity> getBlockEntityClass() {
        return DynoBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends DynoBlockEntity> getBlockEntityType() {
        return CEBlockEntities.DYNO.get();
    }
}
