/*
 * Axis-aligned inline intake block that accepts intake pipes only on the two faces along its axis
 * and passes intake air through them. The axis comes from the clicked face on placement and
 * changes with structure rotation and wrench turns. It also picks the shape from the subclass's
 * array. Placing, changing or removing the block marks the engine topology dirty, and a freshly
 * placed block also attaches neighbouring pipes.
 */
package com.ixtano.content.airflow;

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
 * Base for inline intake parts: an axis-aligned block that passes intake air
 * along its axis only.
 */
public abstract class IntakeCoreBlock extends Block implements InlineDuct, IWrenchable {

    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.AXIS;

    protected IntakeCoreBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // X is the default axis; placement normally overrides it from the clicked face.
        registerDefaultState(defaultBlockState().setValue(AXIS, Direction.Axis.X));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean acceptsPipe(BlockState state, Direction side, PortKind kind) {
        // With axis Y, only UP and DOWN accept a pipe, and only an intake pipe.
        return kind == PortKind.INTAKE && side.getAxis() == state.getValue(AXIS);
    }

    @Override
    @Nullable
    public PortKind kindFacingHead(BlockState state, Direction head) {
        // Passable only when the head lies along the axis, and that face then always carries
        // intake.
        return acceptsPipe(state, head, PortKind.INTAKE) ? PortKind.INTAKE : null;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AXIS);
    }

    @Nullable
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Clicking the top or bottom face of a block gives axis Y.
        return defaultBlockState().setValue(AXIS, context.getClickedFace().getAxis());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The array is indexed by axis ordinal, so subclasses must supply shapes in X, Y, Z order.
        return shapes()[state.getValue(AXIS).ordinal()];
    }

    protected abstract VoxelShape[] shapes();

    // Quarter turns swap X and Z; a vertical part stays as it is.
    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return switch (rotation) {
            case COUNTERCLOCKWISE_90, CLOCKWISE_90 -> state.setValue(AXIS,
                    switch (state.getValue(AXIS)) {
                        case X -> Direction.Axis.Z;
                        case Z -> Direction.Axis.X;
                        default -> state.getValue(AXIS);
                    });
            // Half turns and no rotation keep the axis as it is.
            default -> state;
        };
    }

    @Override
    public BlockState getRotatedBlockState(BlockState originalState, Direction targetedFace) {
        Direction.Axis[] axes = Direction.Axis.values();
        // Each wrench turn cycles X to Y to Z and back to X; the targeted face is ignored.
        return originalState.setValue(AXIS, axes[(originalState.getValue(AXIS).ordinal() + 1) % axes.length]);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // A wrench turn replaces this block with itself, so neighbours are attached only when a
        // different block was here before.
        if (!oldState.is(this)) {
            Pipes.attachNeighbours(level, pos, state);
        }
        // Placing or turning the part changes the air path, so the engine
        // layout has to be resolved again.
        EngineTopology.markDirty(level, pos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        super.onRemove(state, level, pos, newState, movedByPiston);
        EngineTopology.markDirty(level, pos);
    }
}
