/*
 * Serves as either end of a refining column. Its role is fixed by the ColumnShape.Part passed in
 * at construction. A held item is offered to slot 0 of the block entity's item handler, and
 * comparators read the block entity's signal. When a different block replaces it, the catalyst is
 * dropped before the block entity is removed.
 */
package com.ixtano.content.refinery;

import com.ixtano.engine.sim.ColumnShape;
import com.ixtano.registry.CEBlockEntities;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * A Reboiler or a Condenser: the base and the top of a refining column. A catalyst handed to one
 * goes into the column's catalyst slot; its comparator reads the column's tanks.
 */
public class ColumnPortBlock extends Block implements IBE<ColumnPortBlockEntity>, IWrenchable {
    /**
     * Each registered block holds its own part. FlareStackBlock reads this to tell whether the
     * block beneath it is a condenser.
     */
    private final ColumnShape.Part part;

    public ColumnPortBlock(BlockBehaviour.Properties properties, ColumnShape.Part part) {
        super(properties);
        this.part = part;
    }

    public ColumnShape.Part part() {
        return part;
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        throw new UnsupportedOperationException();
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        ColumnPortBlockEntity port = getBlockEntity(level, pos);
        // With no block entity or an empty hand, normal block handling takes over.
        if (port == null || stack.isEmpty()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The handler may be null. That case is passed on just below, the same way as an item the
        // slot will not take.
        IItemHandler slot = port.itemCapability();
        // Only a catalyst is taken; anything else does what it would do on any block.
        if (slot == null || !slot.isItemValid(0, stack)) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // The client reports success from the validity test alone. The actual insertion runs only
        // on the server.
        if (level.isClientSide) return ItemInteractionResult.SUCCESS;
        // A copy is inserted for real, so the held stack is untouched until the result is known.
        // The returned stack is whatever did not fit.
        ItemStack left = slot.insertItem(0, stack.copy(), false);
        // If nothing was accepted, for example because the slot was already full, the count is
        // unchanged. The player then gets a refusal message on the action bar.
        if (left.getCount() == stack.getCount()) {
            player.displayClientMessage(Component.translatable("create_engines.column.catalyst.refused"), true);
            return ItemInteractionResult.FAIL;
        }
        // A survival player keeps only the remainder. For example, holding 5 with 1 accepted
        // leaves 4. A creative player's hand is not changed.
        if (!player.isCreative()) player.setItemInHand(hand, left);
        return ItemInteractionResult.SUCCESS;
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // If there is no block entity, the signal is 0.
        return getBlockEntityOptional(level, pos).map(ColumnPortBlockEntity::comparatorSignal).orElse(0);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The catalyst drops only when a different block takes this place. A new state of the same
        // block keeps it.
        if (!state.is(newState.getBlock())) {
            ColumnPortBlockEntity port = getBlockEntity(level, pos);
            if (port != null) port.dropCatalyst();
        }
        // The catalyst is dropped before this call, while the block entity can still be fetched.
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<ColumnPortBlockEntity> getBlockEntityClass() {
        return ColumnPortBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends ColumnPortBlockEntity> getBlockEntityType() {
        return CEBlockEntities.COLUMN_PORT.get();
    }
}
