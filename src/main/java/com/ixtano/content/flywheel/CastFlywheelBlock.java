/*
 * Defines the cast flywheel block, a rotated-pillar kinetic block that connects and turns only
 * along its AXIS state. Its block entity is CastFlywheelBlockEntity. Any placement or state
 * change, and any removal, marks the engine topology dirty at its position, so the engine it sits
 * on is re-examined.
 */
package com.ixtano.content.flywheel;

import com.ixtano.engine.topology.EngineTopology;
import com.ixtano.registry.CEBlockEntities;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A cast flywheel on the crank axis: adds inertia to the engine it turns with. The engine scanner
 * finds it.
 */
public class CastFlywheelBlock extends RotatedPillarKineticBlock implements IBE<CastFlywheelBlockEntity> {

    public CastFlywheelBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // With AXIS=X only the EAST and WEST faces carry a shaft.
        return face.getAxis() == state.getValue(AXIS);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return state.getValue(AXIS);
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        // The kinetic superclass does its placement work first. The topology is then flagged on
        // every call, including pure state changes.
        EngineTopology.markDirty(level, pos);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // The block entity is cleared before the topology is flagged. Unlike the shaft blocks,
        // there is no casing to drop here.
        IBE.onRemove(state, level, pos, newState);
        EngineTopology.markDirty(level, pos);
    }

    @Override
    public Class<CastFlywheelBlockEntity> getBlockEntityClass() {
        return CastFlywheelBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends CastFlywheelBlockEntity> getBlockEntityType() {
        return CEBlockEntities.CAST_FLYWHEEL.get();
    }
}
