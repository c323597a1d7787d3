/*
 * Sets up the alternator as a Create kinetic pillar that turns about its AXIS and takes shafts
 * only on the two faces along that axis. Placing or removing it marks the engine topology dirty at
 * its position, and removal also goes through IBE for the block entity, whose type is the
 * registered ALTERNATOR.
 */
package com.ixtano.content.alternator;

import com.ixtano.content.PartShapes;
import com.ixtano.engine.topology.EngineTopology;
import com.ixtano.registry.CEBlockEntities;
import com.simibubi.create.content.kinetics.base.RotatedPillarKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The alternator: driven by a shaft along its axis, it charges the batteries it touches. The engine
 * scanner finds it beside heads, crank segments and flywheels.
 */
public class AlternatorBlock extends RotatedPillarKineticBlock implements IBE<AlternatorBlockEntity> {

    public AlternatorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // With AXIS set to X, the EAST and WEST faces connect and the other four do not.
        return face.getAxis() == state.getValue(AXIS);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        // Rotation always follows the pillar's own axis.
        return state.getValue(AXIS);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // PartShapes.ALTERNATOR is indexed by Axis ordinal (X, Y, Z), so it needs three entries.
        return PartShapes.ALTERNATOR[state.getValue(AXIS).ordinal()];
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        // This runs after the parent's placement logic, for every placement, including a state
        // change of this same block.
        EngineTopology.markDirty(level, pos);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // IBE.onRemove drops the block entity only when the block is replaced; the topology is
        // marked dirty for every change, a turn of AXIS included.
        IBE.onRemove(state, level, pos, newState);
        EngineTopology.markDirty(level, pos);
    }

    @Override
    public Class<AlternatorBlockEntity> getBlockEntityClass() {
        return AlternatorBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends AlternatorBlockEntity> getBlockEntityType() {
        return CEBlockEntities.ALTERNATOR.get();
    }
}
