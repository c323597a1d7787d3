/*
 * A pillar kinetic block that turns about AXIS, takes shaft drive on both faces of that axis, and
 * takes intake pipe on the four faces around the shaft. As an InlineDuct, it tells pipe code which
 * face takes which pipe kind, including the face toward an engine head. Placement attaches
 * neighbouring pipes and marks the engine topology dirty, and removal marks it again.
 */
package com.ixtano.content.supercharger;

import com.ixtano.content.PartShapes;
import com.ixtano.content.airflow.InlineDuct;
import com.ixtano.content.airflow.Pipes;
import com.ixtano.content.airflow.PortKind;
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

import org.jetbrains.annotations.Nullable;

/**
 * The supercharger: a blower on a shaft along its axis. Intake pipes join the faces round the
 * shaft, so it sits in the intake run or bolts straight to a head.
 */
public class SuperchargerBlock extends RotatedPillarKineticBlock implements IBE<SuperchargerBlockEntity>, InlineDuct {

    public SuperchargerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Whether it has a variable drive. */
    public boolean variableDrive() {
        // This is always false here, so getShape picks the plain SUPERCHARGER shapes.
        return false;
    }

    @Override
    public boolean acceptsPipe(BlockState state, Direction side, PortKind kind) {
        // On the X axis, north, south, up and down take intake pipe. East and west are shaft ends
        // and take nothing. Exhaust is refused on every face.
        return kind == PortKind.INTAKE && side.getAxis() != state.getValue(AXIS);
    }

    @Override
    public @Nullable PortKind kindFacingHead(BlockState state, Direction head) {
        // A head that sits at a shaft end gets null.
        return acceptsPipe(state, head, PortKind.INTAKE) ? PortKind.INTAKE : null;
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // Both ends of the axis carry a shaft, unlike the starter's single back face.
        return face.getAxis() == state.getValue(AXIS);
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        return state.getValue(AXIS);
    }

    @Override
    public VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape[] shapes = variableDrive() ? PartShapes.VARIABLE_SUPERCHARGER : PartShapes.SUPERCHARGER;
        // The shapes are indexed by axis ordinal (X, Y, Z), so each array needs three entries.
        return shapes[state.getValue(AXIS).ordinal()];
    }

    @Override
    public void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        // Only a new supercharger pulls neighbouring pipes onto itself. A new state of the same
        // block does not, though the topology is still marked.
        if (!oldState.is(this)) Pipes.attachNeighbours(level, pos, state);
        EngineTopology.markDirty(level, pos);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        IBE.onRemove(state, level, pos, newState);
        EngineTopology.markDirty(level, pos);
    }

    @Override
    public Class<SuperchargerBlockEntity> getBlockEntityClass() {
        return SuperchargerBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends SuperchargerBlockEntity> getBlockEntityType() {
        return CEBlockEntities.SUPERCHARGER.get();
    }
}
