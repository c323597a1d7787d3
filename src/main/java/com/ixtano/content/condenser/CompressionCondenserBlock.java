/*
 * Defines the compression condenser block, a rotated-pillar kinetic block that turns and connects
 * only along its AXIS state. Its outline comes from a per-axis table in PartShapes, and its
 * behaviour lives in CompressionCondenserBlockEntity. It has no casing states. Unlike the engine
 * shaft blocks, it never marks the engine topology.
 */
package com.ixtano.content.condenser;

import com.ixtano.content.PartShapes;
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
 * The compression condenser: a shaft-driven compressor along its axis that condenses nitrous.
 */
public class CompressionCondenserBlock extends RotatedPillarKineticBlock implements IBE<CompressionCondenserBlockEntity> {

    public CompressionCondenserBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // Both faces along the axis carry a shaft. With AXIS=Y, for example, only UP and DOWN
        // connect.
        return face.getAxis() == state.getValue(AXIS);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return state.getValue(AXIS);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The axis ordinal indexes the array: X is 0, Y is 1 and Z is 2. So
        // PartShapes.COMPRESSION_CONDENSER needs at least three entries in that order.
        return PartShapes.COMPRESSION_CONDENSER[state.getValue(AXIS).ordinal()];
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Removal only lets IBE remove the block entity when the block is replaced. No topology or
        // casing handling happens here.
        IBE.onRemove(state, level, pos, newState);
    }

    @Override
    public Class<CompressionCondenserBlockEntity> getBlockEntityClass() {
        return CompressionCondenserBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends CompressionCondenserBlockEntity> getBlockEntityType() {
        return CEBlockEntities.COMPRESSION_CONDENSER.get();
    }
}
