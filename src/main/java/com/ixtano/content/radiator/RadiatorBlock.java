/*
 * Keeps the Blaze Burner heat-level property in the block state and uses its block entity for the
 * comparator reading. The hooks that run when the block is placed or removed mark the engine
 * topology dirty only when a different block comes or goes. A heat-level change replaces the state
 * at the same position, so these hooks compare blocks, not whole states, and leave the engine as
 * it is.
 */
package com.ixtano.content.radiator;

import com.ixtano.engine.topology.EngineTopology;
import com.ixtano.registry.CEBlockEntities;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;

/**
 * The radiator: sheds an engine's heat. Its block entity sets the heat level it offers a basin or
 * boiler above, and its coolant level drives a comparator.
 */
public class RadiatorBlock extends Block implements IBE<RadiatorBlockEntity> {

    public RadiatorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Starts at heat level NONE until the block entity sets another level.
        registerDefaultState(defaultBlockState().setValue(BlazeBurnerBlock.HEAT_LEVEL, BlazeBurnerBlock.HeatLevel.NONE));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // This reuses the Blaze Burner's own property, so its values are the same HeatLevel
        // constants that the burner uses.
        builder.add(BlazeBurnerBlock.HEAT_LEVEL);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // If there is no block entity at the position, the signal is 0.
        return getBlockEntityOptional(level, pos).map(RadiatorBlockEntity::comparatorSignal).orElse(0);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Only a new radiator changes the engine; its own heat-level changes don't.
        if (!oldState.is(this)) EngineTopology.markDirty(level, pos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        IBE.onRemove(state, level, pos, newState);
        // Replacing this block with another state of itself, such as a new heat level, keeps the
        // engine as it is. Only air or a different block marks it dirty.
        if (!newState.is(this)) EngineTopology.markDirty(level, pos);
    }

    @Override
    public Class<RadiatorBlockEntity> getBlockEntityClass() {
        return RadiatorBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends RadiatorBlockEntity> getBlockEntityType() {
        return CEBlockEntities.RADIATOR.get();
    }
}
