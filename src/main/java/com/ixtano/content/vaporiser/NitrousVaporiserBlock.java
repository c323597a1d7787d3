/*
 * Block for the nitrous vaporiser: it takes its intake-core behaviour from IntakeCoreBlock and
 * supplies its own outline shapes. Through IBE it is tied to a NitrousVaporiserBlockEntity, which
 * backs its comparator output and is dealt with when the block is removed.
 */
package com.ixtano.content.vaporiser;

import com.ixtano.content.PartShapes;
import com.ixtano.content.airflow.IntakeCoreBlock;
import com.ixtano.registry.CEBlockEntities;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The nitrous vaporiser: an inline intake part that sprays nitrous from its tank into the charge. */
public class NitrousVaporiserBlock extends IntakeCoreBlock implements IBE<NitrousVaporiserBlockEntity> {

    public NitrousVaporiserBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape[] shapes() {
        return PartShapes.NITROUS_VAPORISER;
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        // Always true, so the game asks getAnalogOutputSignal below for a comparator reading.
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // The strength is whatever the block entity's comparatorSignal gives; with no block entity
        // at the position the output is 0.
        return getBlockEntityOptional(level, pos).map(NitrousVaporiserBlockEntity::comparatorSignal).orElse(0);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // IBE.onRemove handles the block entity first; IntakeCoreBlock's own removal then runs
        // with the piston flag that the IBE call does not take.
        IBE.onRemove(state, level, pos, newState);
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    public Class<NitrousVaporiserBlockEntity> getBlockEntityClass() {
        return NitrousVaporiserBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends NitrousVaporiserBlockEntity> getBlockEntityType() {
        return CEBlockEntities.NITROUS_VAPORISER.get();
    }
}
