/*
 * Gives the black box a single fixed shape and a block entity of the registered BLACK_BOX type. It
 * marks the engine topology dirty at its position whenever it is placed or changed, and on removal
 * it first lets IBE deal with the block entity. The recording itself is held by the block entity.
 */
package com.ixtano.content.blackbox;

import com.ixtano.content.PartShapes;
import com.ixtano.engine.topology.EngineTopology;
import com.ixtano.registry.CEBlockEntities;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The black box: records what an engine beside it did before it stopped. All of it lives in the
 * block entity.
 */
public class BlackBoxBlock extends Block implements IBE<BlackBoxBlockEntity> {

    public BlackBoxBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // One shape for every state, since the block declares no properties.
        return PartShapes.BLACK_BOX;
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // The parent's placement runs first, then the topology at this position is marked dirty.
        EngineTopology.markDirty(level, pos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // IBE.onRemove drops the block entity only when the block itself changes; the topology is
        // marked dirty either way.
        IBE.onRemove(state, level, pos, newState);
        EngineTopology.markDirty(level, pos);
    }

    @Override
    public Class<BlackBoxBlockEntity> getBlockEntityClass() {
        return BlackBoxBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends BlackBoxBlockEntity> getBlockEntityType() {
        return CEBlockEntities.BLACK_BOX.get();
    }
}
