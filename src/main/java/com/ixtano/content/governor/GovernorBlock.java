/*
 * Defines the governor as a plain block backed by GovernorBlockEntity, with its outline from
 * PartShapes. Comparators read the entity's signal. Placement, state changes and removal all mark
 * the engine topology dirty at this position. The class is open for extension: a subclass can
 * supply a different shape and block-entity type while keeping these hooks.
 */
package com.ixtano.content.governor;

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
 * The governor: holds the engine beside it to a speed. The engine scanner finds it; its readings
 * come back out as a comparator signal.
 */
public class GovernorBlock extends Block implements IBE<GovernorBlockEntity> {

    public GovernorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Returns the same fixed shape for every state. There are no facing or rotation properties
        // here.
        return PartShapes.GOVERNOR;
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // Gives 0 when the position has no block entity.
        return getBlockEntityOptional(level, pos).map(GovernorBlockEntity::signal).orElse(0);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // The topology is flagged after the superclass placement step, on every placement or state
        // change.
        EngineTopology.markDirty(level, pos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        IBE.onRemove(state, level, pos, newState);
        // The order is block-entity cleanup first, then the topology flag.
        EngineTopology.markDirty(level, pos);
    }

    @Override
    public Class<GovernorBlockEntity> getBlockEntityClass() {
        return GovernorBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends GovernorBlockEntity> getBlockEntityType() {
        // Subclasses override this to register a different block-entity type under the same
        // GovernorBlockEntity class.
        return CEBlockEntities.GOVERNOR.get();
    }
}
