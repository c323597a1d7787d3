package com.ixtano.content.refinery;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * A column section holding a catalyst bed. In the wear mode the bed wears a step at a time; at
 * {@link #SPENT} it no longer works.
 */
public class CatalystSectionBlock extends ColumnSectionBlock {
    public static final int SPENT = 3;
    public static final IntegerProperty WEAR = IntegerProperty.create("wear", 0, SPENT);

    public CatalystSectionBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState().setValue(WEAR, 0));
    }

    /** Whether this is a catalyst section whose bed still works. */
    public static boolean works(BlockState state) {
        return state.getBlock() instanceof CatalystSectionBlock && state.getValue(WEAR) < SPENT;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(WEAR);
    }
}
