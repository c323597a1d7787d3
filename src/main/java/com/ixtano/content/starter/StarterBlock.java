/*
 * A directional kinetic block that takes rotation on the face opposite FACING and turns about
 * FACING's axis. Each instance holds a fixed strength and a flag for warming cold engines, for
 * engine code to read. Every placement or removal marks the engine topology dirty.
 */
package com.ixtano.content.starter;

import com.ixtano.content.PartShapes;
import com.ixtano.engine.topology.EngineTopology;
import com.ixtano.registry.CEBlockEntities;
import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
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
 * The starter: faces the crank it turns ({@link #FACING}); its input shaft is on the opposite face.
 * The heavy starter is stronger and warms a cold engine as it cranks.
 */
public class StarterBlock extends DirectionalKineticBlock implements IBE<StarterBlockEntity> {
    private final double strength;
    private final boolean warmsColdEngines;

    public StarterBlock(BlockBehaviour.Properties properties) {
        // This is the plain starter, with strength 1 and no warming.
        this(properties, 1, false);
    }

    public StarterBlock(BlockBehaviour.Properties properties, double strength, boolean warmsColdEngines) {
        super(properties);
        this.strength = strength;
        this.warmsColdEngines = warmsColdEngines;
    }

    /** How hard it cranks, against the plain starter's 1. */
    public double strength() {
        // Fixed at construction. The one-argument constructor gives 1.
        return strength;
    }

    public boolean warmsColdEngines() {
        return warmsColdEngines;
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // Only the back face has a shaft, so a starter facing north takes its drive from the
        // south.
        return face == state.getValue(FACING).getOpposite();
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        // This is FACING's axis, so north and south both give Z.
        return state.getValue(FACING).getAxis();
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The shapes are indexed by Direction ordinal, so the array needs six entries in
        // Direction's order.
        return PartShapes.STARTER[state.getValue(FACING).ordinal()];
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        // Unlike the radiator, every placement marks the topology, including a new state of this
        // same block.
        EngineTopology.markDirty(level, pos);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        IBE.onRemove(state, level, pos, newState);
        // Removal marks the topology in the same way, whatever block replaces this one.
        EngineTopology.markDirty(level, pos);
    }

    @Override
    public Class<StarterBlockEntity> getBlockEntityClass() {
        return StarterBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends StarterBlockEntity> getBlockEntityType() {
        return CEBlockEntities.STARTER.get();
    }
}
