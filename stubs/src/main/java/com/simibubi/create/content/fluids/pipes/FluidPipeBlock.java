// Stand-in for Create's FluidPipeBlock: a pipe joining every neighbouring block that holds or carries fluid.
package com.simibubi.create.content.fluids.pipes;

import com.simibubi.create.AllBlockEntityTypes;
import com.simibubi.create.content.fluids.FluidTransportBehaviour;
import com.simibubi.create.foundation.block.IBE;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;

public class FluidPipeBlock extends Block implements IBE<FluidPipeBlockEntity> {

    public FluidPipeBlock(Properties properties) {
        super(properties);
    }

    /** Whether the block at pos takes or gives fluid through its face {@code face}. */
    public static boolean canConnectTo(Level level, BlockPos pos, Direction face) {
        if (level == null || !level.isLoaded(pos))
            return false;
        BlockState state = level.getBlockState(pos);
        FluidTransportBehaviour transport = BlockEntityBehaviour.get(level, pos, FluidTransportBehaviour.TYPE);
        if (transport != null)
            return state.getBlock() instanceof FluidPipeBlock || transport.canHaveFlowToward(state, face);
        // Only a fluid-handler capability or a transport behaviour counts here. In Create a pipe
        // can also end openly onto the world and draw from or spill into fluid blocks, which this
        // stub never does.
        return level.getCapability(Capabilities.FluidHandler.BLOCK, pos, face) != null;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<FluidPipeBlockEntity> getBlockEntityClass() {
        return FluidPipeBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends FluidPipeBlockEntity> getBlockEntityType() {
        return AllBlockEntityTypes.FLUID_PIPE.get();
    }
}
