/*
 * A column section whose state carries a wear count from 0 to SPENT. Other code calls works() to
 * test whether a state's bed is still usable. Right-clicking with a zinc ingot lowers the count by
 * one on the server.
 */
package com.ixtano.content.refinery;

import com.simibubi.create.AllItems;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A column section holding a catalyst bed. In the wear mode the bed wears a step at a time; at
 * {@link #SPENT} it no longer works.
 */
public class CatalystSectionBlock extends ColumnSectionBlock {
    /**
     * Wear levels 0, 1 and 2 are working steps, and 3 is spent.
     */
    public static final int SPENT = 3;
    public static final IntegerProperty WEAR = IntegerProperty.create("wear", 0, SPENT);

    public CatalystSectionBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(WEAR, 0));
    }

    /** Whether this is a catalyst section whose bed still works. */
    public static boolean works(BlockState state) {
        // The block type is checked first so that WEAR is never read from a state that lacks the
        // property.
        return state.getBlock() instanceof CatalystSectionBlock && state.getValue(WEAR) < SPENT;
    }

    /** A zinc ingot packed into a worn bed takes one step of wear off; an unworn bed takes none. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level,
            BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // At wear 0 there is nothing to take off, so the ingot is kept and normal block handling
        // goes ahead.
        if (!stack.is(AllItems.ZINC_INGOT.get()) || state.getValue(WEAR) == 0)
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (!level.isClientSide) {
            // For example, wear 3 becomes 2, so a spent bed works again after one ingot.
            level.setBlockAndUpdate(pos, state.setValue(WEAR, state.getValue(WEAR) - 1));
            // Players in creative mode keep the ingot.
            if (!player.isCreative()) stack.shrink(1);
        }
        // The state change and the ingot use happen only on the server. The client simply reports
        // success.
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // The parent's properties are added first, then WEAR is added alongside them.
        builder.add(WEAR);
    }
}
