/*
 * Defines the differential, a directional-axis kinetic block. FACING is the input face, and the
 * rotation axis, which lies across FACING, gives the two output faces. Split and lock state live
 * in DifferentialBlockEntity. The block forwards neighbour changes to updateLock on the server and
 * re-runs Create's rotation propagation from its scheduled tick. It also exposes the entity's
 * comparatorSignal to comparators.
 */
package com.ixtano.content.differential;

import com.ixtano.registry.CEBlockEntities;
import com.simibubi.create.content.kinetics.RotationPropagator;
import com.simibubi.create.content.kinetics.base.DirectionalAxisKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The differential: one input shaft on {@link #FACING} split between the two output shafts on the
 * faces of its axis. Redstone locks it; its comparator reads the split.
 */
public class DifferentialBlock extends DirectionalAxisKineticBlock implements IBE<DifferentialBlockEntity> {

    public DifferentialBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // There are three shaft faces: FACING plus both faces of the rotation axis. With
        // FACING=NORTH and rotation axis X, NORTH, EAST and WEST connect, while SOUTH, UP and DOWN
        // do not.
        return face == state.getValue(FACING) || face.getAxis() == getRotationAxis(state);
    }

    /** A changed split is propagated again on the tick the block entity schedules. */
    @Override
    public void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // handleAdded re-runs propagation from this position as if the block had just been added,
        // so neighbours take up the changed speeds. The call does nothing when no block entity is
        // present.
        withBlockEntityDo(level, pos, be -> RotationPropagator.handleAdded(level, pos, be));
    }

    @Override
    public void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos, boolean isMoving) {
        // The lock state is only updated on the server. Client neighbour updates stop here.
        if (level.isClientSide) return;
        withBlockEntityDo(level, pos, DifferentialBlockEntity::updateLock);
    }

    @Override
    public boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    public int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // The signal falls back to 0 when there is no block entity at the position.
        return getBlockEntityOptional(level, pos).map(DifferentialBlockEntity::comparatorSignal).orElse(0);
    }

    @Override
    public Class<DifferentialBlockEntity> getBlockEntityClass() {
        return DifferentialBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends DifferentialBlockEntity> getBlockEntityType() {
        return CEBlockEntities.DIFFERENTIAL.get();
    }
}
