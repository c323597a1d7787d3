/*
 * Sits in both the exhaust run and the intake run. acceptsPipe and kindFacingHead work out each
 * face's pipe kind from FACING, which is the compressor side. portJoined combines that rule with
 * the neighbour's own rule to decide whether a flange belongs on a face. Placement points the
 * compressor at the clicked face, attaches neighbouring pipes once and marks the engine topology
 * dirty. Rotating or mirroring turns FACING, and item use is passed whole to WearService.
 */
package com.ixtano.content.turbo;

import com.ixtano.content.PartShapes;
import com.ixtano.content.WearService;
import com.ixtano.content.airflow.AirflowPort;
import com.ixtano.content.airflow.InlineDuct;
import com.ixtano.content.airflow.ManifoldBlock;
import com.ixtano.content.airflow.Pipes;
import com.ixtano.content.airflow.PortKind;
import com.ixtano.engine.topology.EngineTopology;
import com.ixtano.registry.CEBlockEntities;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.equipment.wrench.IWrenchable;
import com.simibubi.create.foundation.block.IBE;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The turbocharger: in the exhaust run and the intake run at once. Its compressor face is
 * {@link #FACING} and takes intake pipe, its turbine face opposite takes exhaust pipe, and its sides
 * take either.
 */
public class TurbochargerBlock extends DirectionalBlock implements IBE<TurbochargerBlockEntity>, InlineDuct, IWrenchable {

    public TurbochargerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The compressor faces north until placement sets FACING.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.NORTH));
    }

    /** Whether its turbine has variable vanes. */
    public boolean variableGeometry() {
        // This is always false here, so getShape picks the plain TURBOCHARGER shapes.
        return false;
    }

    /** Whether a pipe joins this turbo on {@code face}, so a flange is drawn there. */
    public static boolean portJoined(Level level, BlockPos pos, BlockState state, Direction face) {
        // A block that is not a turbocharger never gets a flange.
        if (!(state.getBlock() instanceof TurbochargerBlock turbo)) return false;
        BlockState there = level.getBlockState(pos.relative(face));
        // A manifold joins only if its connection toward this turbo is set and this face takes the
        // manifold's kind.
        if (there.getBlock() instanceof ManifoldBlock manifold) {
            // The connection flag is keyed by the manifold's own side, which is the one facing
            // back at the turbo.
            return there.getValue(ManifoldBlock.CONNECTIONS.get(face.getOpposite()))
                    && turbo.acceptsPipe(state, face, manifold.kind());
        }
        // For any other airflow port, the face joins when some pipe kind is taken by both sides.
        // For example, with the compressor facing north, a neighbour to the north that takes
        // intake on its south face joins. One that takes only exhaust there does not.
        for (PortKind kind : PortKind.values()) {
            if (turbo.acceptsPipe(state, face, kind) && there.getBlock() instanceof AirflowPort port
                    && port.acceptsPipe(there, face.getOpposite(), kind)) return true;
        }
        // The result is false when no kind matches or the neighbour is not an airflow port.
        return false;
    }

    @Override
    protected MapCodec<? extends DirectionalBlock> codec() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean acceptsPipe(BlockState state, Direction side, PortKind kind) {
        Direction compressor = state.getValue(FACING);
        // With FACING east, east takes only intake and west takes only exhaust. North, south, up
        // and down take either kind.
        if (side == compressor) return kind == PortKind.INTAKE;
        if (side == compressor.getOpposite()) return kind == PortKind.EXHAUST;
        return true;
    }

    @Override
    public @Nullable PortKind kindFacingHead(BlockState state, Direction head) {
        Direction compressor = state.getValue(FACING);
        if (head == compressor) return PortKind.INTAKE;
        if (head == compressor.getOpposite()) return PortKind.EXHAUST;
        // Side faces take either kind, so there is no single kind to give a head placed there.
        return null;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Placing the turbo against the top of a block gives UP, so the compressor points up and
        // the turbine faces the block that was clicked.
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape[] shapes = variableGeometry() ? PartShapes.VARIABLE_TURBOCHARGER : PartShapes.TURBOCHARGER;
        // The shapes are indexed by Direction ordinal, so each array needs six entries.
        return shapes[state.getValue(FACING).ordinal()];
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Only FACING turns, and every port rule follows from it.
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // Mirroring is done as the rotation that carries FACING onto its mirror image, so it goes
        // through rotate.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    /** A Service Kit overhauls a worn turbo. */
    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // WearService decides the whole interaction, and its result is returned unchanged.
        return WearService.onTurbo(stack, level, pos, player, hand);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Only a new turbocharger pulls neighbouring pipes onto itself. A new state of the same
        // block, such as a new facing, still marks the topology.
        if (!oldState.is(this)) Pipes.attachNeighbours(level, pos, state);
        EngineTopology.markDirty(level, pos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        IBE.onRemove(state, level, pos, newState);
        // The block entity is handled first, then the engine topology is marked whatever replaces
        // this block.
        EngineTopology.markDirty(level, pos);
    }

    @Override
    public Class<TurbochargerBlockEntity> getBlockEntityClass() {
        return TurbochargerBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends TurbochargerBlockEntity> getBlockEntityType() {
        return CEBlockEntities.TURBOCHARGER.get();
    }
}
