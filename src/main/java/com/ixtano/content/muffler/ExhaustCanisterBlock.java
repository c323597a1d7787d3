/*
 * Provides the base for exhaust canister blocks set along one axis. The axis comes from the
 * clicked face at placement, and pipe checks accept exhaust only on the two faces of that axis.
 * Structure rotation and wrenching change the axis, and placing or removing the block marks the
 * engine topology dirty.
 */
package com.ixtano.content.muffler;

import com.ixtano.content.PartShapes;
import com.ixtano.content.airflow.InlineDuct;
import com.ixtano.content.airflow.Pipes;
import com.ixtano.content.airflow.PortKind;
import com.ixtano.engine.topology.EngineTopology;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

/**
 * The shared base of the muffler family: an inline exhaust duct along one axis that accepts exhaust pipes
 * on both ends of that axis, rotates with a wrench, and marks the engine topology dirty when placed or
 * removed.
 */
public abstract class ExhaustCanisterBlock extends Block implements InlineDuct, IWrenchable {

    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;

    protected ExhaustCanisterBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // X is the default axis until placement or rotation sets another.
        this.registerDefaultState(this.defaultBlockState().setValue(AXIS, Direction.Axis.X));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean acceptsPipe(final BlockState state, final Direction side, final PortKind kind) {
        // For example, with AXIS = X only EAST and WEST accept, and only for exhaust ports.
        return kind == PortKind.EXHAUST && side.getAxis() == state.getValue(AXIS);
    }

    @Override
    public @Nullable PortKind kindFacingHead(final BlockState state, final Direction face) {
        // Reports an exhaust port on any face that acceptsPipe allows, and none elsewhere.
        return acceptsPipe(state, face, PortKind.EXHAUST) ? PortKind.EXHAUST : null;
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(final BlockPlaceContext context) {
        // Clicking the top or bottom of a block gives a vertical Y axis; clicking a side gives
        // that side's horizontal axis.
        return this.defaultBlockState().setValue(AXIS, context.getClickedFace().getAxis());
    }

    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos,
                                  final CollisionContext context) {
        // The shape array is indexed by axis ordinal, so it must hold three shapes in X, Y, Z
        // order.
        return PartShapes.EXHAUST_CANISTER[state.getValue(AXIS).ordinal()];
    }

    @Override
    protected BlockState rotate(final BlockState state, final Rotation rotation) {
        return switch (rotation) {
            // A quarter turn about the vertical swaps X and Z; a vertical canister, and a half
            // turn or no turn, keep the state unchanged.
            case COUNTERCLOCKWISE_90, CLOCKWISE_90 -> switch (state.getValue(AXIS)) {
                case X -> state.setValue(AXIS, Direction.Axis.Z);
                case Z -> state.setValue(AXIS, Direction.Axis.X);
                default -> state;
            };
            default -> state;
        };
    }

    @Override
    public BlockState getRotatedBlockState(final BlockState originalState, final Direction targetedFace) {
        final Direction.Axis[] all = Direction.Axis.values();
        // Each wrench use steps to the next axis in X, Y, Z order and wraps around: Z has ordinal
        // 2, and (2 + 1) % 3 = 0, so it becomes X. The targeted face is not used.
        return originalState.setValue(AXIS, all[(originalState.getValue(AXIS).ordinal() + 1) % all.length]);
    }

    @Override
    protected void onPlace(final BlockState state, final Level level, final BlockPos pos, final BlockState oldState,
                           final boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Neighbour pipes are attached only when a different block was here before, so a state
        // change of this same block, such as a wrench turn, skips it.
        if (!oldState.is(this)) {
            Pipes.attachNeighbours(level, pos, state);
        }
        // Marking happens on every placement, including same-block state changes.
        EngineTopology.markDirty(level, pos);
    }

    @Override
    protected void onRemove(final BlockState state, final Level level, final BlockPos pos,
                            final BlockState newState, final boolean movedByPiston) {
        super.onRemove(state, level, pos, newState, movedByPiston);
        // Runs for every state replacement here as well, not only when the block is removed.
        EngineTopology.markDirty(level, pos);
    }
}
