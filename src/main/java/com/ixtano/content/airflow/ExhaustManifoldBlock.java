package com.ixtano.content.airflow;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * The exhaust side manifold. Its block state carries whether it is currently
 * hot.
 */
public class ExhaustManifoldBlock extends PlainManifoldBlock {

    /**
     * Whether exhaust is currently running hot through this part;
     * {@code false} by default.
     */
    public static final BooleanProperty HOT = BooleanProperty.create("hot");

    public ExhaustManifoldBlock(BlockBehaviour.Properties properties, boolean wide) {
        super(properties, PortKind.EXHAUST, wide);
        // HOT starts false, so a freshly placed manifold never shows as hot before exhaust has
        // run.
        registerDefaultState(defaultBlockState().setValue(HOT, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // The parent's properties are kept and HOT is added to them, so every state carries both.
        builder.add(HOT);
    }

    /**
     * Sets the hot flag of the manifold at {@code pos}. Only issues a block
     * update when it really changed, and {@code isLoaded} keeps it from reaching
     * into an unloaded chunk.
     */
    public static void setHot(Level level, BlockPos pos, boolean hot) {
        if (!level.isLoaded(pos)) {
            return;
        }
        BlockState state = level.getBlockState(pos);
        // The instanceof check skips a position where another block now stands. Comparing the
        // value first avoids sending an update that changes nothing.
        if (state.getBlock() instanceof ExhaustManifoldBlock && state.getValue(HOT) != hot) {
            // UPDATE_CLIENTS only: the change is visual, so neighbours are not notified.
            level.setBlock(pos, state.setValue(HOT, hot), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Copying the old HOT onto the new state and comparing identity works because block states are
     * shared instances. A difference in any other property still counts as a real change.
     */
    @Override
    protected boolean onlyLookChanged(BlockState state, BlockState newState) {
        // Toggling HOT is only a visual change; it must not count as the part
        // being replaced.
        return newState.is(this) && newState.setValue(HOT, state.getValue(HOT)) == state;
    }
}
