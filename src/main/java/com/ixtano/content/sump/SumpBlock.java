/*
 * A horizontal block that faces back toward whoever placed it. The filtered flag lives in the
 * block entity. Using an Oil Filter sets that flag once and uses up one filter unless the player
 * is in creative mode. Comparators read the block entity's signal, and every placement or removal
 * marks the engine topology dirty.
 */
package com.ixtano.content.sump;

import com.ixtano.engine.topology.EngineTopology;
import com.ixtano.registry.CEBlockEntities;
import com.ixtano.registry.CEItems;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The oil sump: holds oil, coolant and pilot fuel for the engine it is set against. An Oil Filter
 * right-clicked onto it is fitted for good.
 */
public class SumpBlock extends HorizontalDirectionalBlock implements IBE<SumpBlockEntity> {

    public SumpBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends HorizontalDirectionalBlock> codec() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING is the only state property. The filter is held by the block entity, not the
        // state.
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // A player looking north places a sump that faces south, toward the player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // Any other item gets normal block handling.
        if (!stack.is(CEItems.OIL_FILTER.get())) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        SumpBlockEntity sump = getBlockEntity(level, pos);
        // A fitted filter is never replaced. The click is handed on, and the filter stays in the
        // player's hand.
        if (sump == null || sump.filtered()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (!level.isClientSide) {
            // The flag is set only on the server. The client returns success without changing
            // anything.
            sump.setFiltered(true);
            // Players in creative mode keep the filter.
            if (!player.isCreative()) stack.shrink(1);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // If there is no block entity, the signal is 0.
        return getBlockEntityOptional(level, pos).map(SumpBlockEntity::comparatorSignal).orElse(0);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // The topology is marked on every placement, including a state change such as a new
        // facing.
        EngineTopology.markDirty(level, pos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        IBE.onRemove(state, level, pos, newState);
        // The block entity is handled first, then the engine topology is marked.
        EngineTopology.markDirty(level, pos);
    }

    @Override
    public Class<SumpBlockEntity> getBlockEntityClass() {
        return SumpBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends SumpBlockEntity> getBlockEntityType() {
        return CEBlockEntities.SUMP.get();
    }
}
