/*
 * Defines the soot trap, an ExhaustCanisterBlock subclass backed by SootTrapBlockEntity. Using it
 * with an empty hand takes out everything the entity holds into the player's inventory. Replacing
 * it with another block makes the entity drop its contents before the entity is cleared and the
 * canister's own removal runs.
 */
package com.ixtano.content.muffler;

import com.ixtano.registry.CEBlockEntities;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The soot trap: an exhaust canister that catches soot. An empty hand takes what it holds; broken,
 * it spills it.
 */
public class SootTrapBlock extends ExhaustCanisterBlock implements IBE<SootTrapBlockEntity> {

    public SootTrapBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        SootTrapBlockEntity trap = getBlockEntity(level, pos);
        // With no block entity the interaction passes on both sides.
        if (trap == null) return InteractionResult.PASS;
        // The client always answers success here without knowing whether the trap holds anything.
        // Only the server empties the trap.
        if (!level.isClientSide) {
            ItemStack soot = trap.takeAll();
            // On the server an empty trap passes, so another interaction can run.
            if (soot.isEmpty()) return InteractionResult.PASS;
            // placeItemBackInInventory fills the inventory and drops whatever does not fit near
            // the player.
            player.getInventory().placeItemBackInInventory(soot);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Contents drop only when the block really changes. A state change that keeps the soot
        // trap keeps its soot.
        if (!state.is(newState.getBlock())) {
            SootTrapBlockEntity trap = getBlockEntity(level, pos);
            if (trap != null) trap.dropContents();
        }
        // Contents are dropped while the entity still exists. The entity is then cleared, and
        // ExhaustCanisterBlock's removal runs last.
        IBE.onRemove(state, level, pos, newState);
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public Class<SootTrapBlockEntity> getBlockEntityClass() {
        return SootTrapBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends SootTrapBlockEntity> getBlockEntityType() {
        return CEBlockEntities.SOOT_TRAP.get();
    }
}
