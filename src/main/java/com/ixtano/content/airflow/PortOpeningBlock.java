/*
 * Defines the end blocks of an intake or exhaust port network. Each block has a fixed PortKind,
 * turns its mouth to any of six directions and takes a pipe only on the back face. Static helpers
 * let callers test whether the mouth is flooded or blocked. Placement, removal, fluid movement and
 * changes in front of the mouth all mark the engine topology dirty at this position; a fresh
 * placement first attaches the neighbouring pipes.
 */
package com.ixtano.content.airflow;

import com.ixtano.compat.sable.SableCompat;
import com.ixtano.content.PartShapes;
import com.ixtano.content.raincap.RainCapBlock;
import com.ixtano.engine.topology.EngineTopology;
import com.mojang.serialization.MapCodec;
import com.simibubi.create.content.equipment.wrench.IWrenchable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * An air intake or exhaust outlet: the open end of a port network. Its mouth faces {@link #FACING};
 * a pipe of its own kind joins on the opposite face.
 */
public class PortOpeningBlock extends DirectionalBlock implements AirflowPort, IWrenchable {
    public static final DirectionProperty FACING = DirectionalBlock.FACING;

    /**
     * Set once in the constructor, so every placed copy of this block shares the same kind.
     */
    private final PortKind kind;

    public PortOpeningBlock(BlockBehaviour.Properties properties, PortKind kind) {
        super(properties);
        this.kind = kind;
        // The default faces up, with the pipe joining from below.
        registerDefaultState(defaultBlockState().setValue(FACING, Direction.UP));
    }

    public PortKind kind() {
        return kind;
    }

    /** Whether water stands at the opening or in its mouth. */
    public static boolean isFlooded(Level level, BlockPos pos, BlockState state) {
        // The mouth is the block the opening faces: an opening at (0,64,0) facing NORTH checks
        // (0,64,-1).
        BlockPos mouth = pos.relative(state.getValue(FACING));
        // Water counts if it is in the opening itself or in the mouth block, or if SableCompat
        // reports fluid at the mouth.
        return !level.getFluidState(pos).isEmpty() || !level.getFluidState(mouth).isEmpty()
                || SableCompat.fluidInWorldAt(level, mouth);
    }

    /** Whether air can pass the mouth: nothing solid in front of it; a rain cap counts as open. */
    public static boolean isOpen(Level level, BlockPos pos, BlockState state) {
        BlockPos mouth = pos.relative(state.getValue(FACING));
        BlockState front = level.getBlockState(mouth);
        // A rain cap lets air through whatever its shape. Any other block closes the mouth once it
        // has a collision shape, so air or a torch leaves it open while a slab or a full block
        // shuts it.
        return front.getBlock() instanceof RainCapBlock || front.getCollisionShape(level, mouth).isEmpty();
    }

    @Override
    protected MapCodec<? extends DirectionalBlock> codec() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean acceptsPipe(BlockState state, Direction side, PortKind kind) {
        // Kind and side must both match: an INTAKE facing UP accepts only an INTAKE pipe on its
        // DOWN side.
        return kind == this.kind && side == state.getValue(FACING).getOpposite();
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The mouth points out along the clicked face, so the pipe side rests against the block
        // the opening was placed on.
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        VoxelShape[] shapes = kind == PortKind.INTAKE ? PartShapes.AIR_INTAKE : PartShapes.EXHAUST_OUTLET;
        // Both shape arrays are indexed by Direction ordinal (DOWN, UP, NORTH, SOUTH, WEST, EAST),
        // so each needs six entries in that order.
        return shapes[state.getValue(FACING).ordinal()];
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state.setValue(FACING, rotation.rotate(state.getValue(FACING)));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        // The mirror becomes the rotation that maps the current facing, and the rotate override
        // above then applies it.
        return state.rotate(mirror.getRotation(state.getValue(FACING)));
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Only a new block attaches its neighbours; a change of state on this same block, such as
        // a new facing, does not.
        if (!oldState.is(this)) Pipes.attachNeighbours(level, pos, state);
        EngineTopology.markDirty(level, pos);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block, BlockPos fromPos,
            boolean movedByPiston) {
        super.neighborChanged(state, level, pos, block, fromPos, movedByPiston);
        // Water reaching or leaving the mouth floods or clears the port.
        EngineTopology.fluidMoved(level, pos, block, fromPos);
        // A block put in or taken from the mouth closes or opens it.
        if (fromPos.equals(pos.relative(state.getValue(FACING)))) EngineTopology.markDirty(level, pos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        super.onRemove(state, level, pos, newState, movedByPiston);
        // On the server every state change reaches here, a turn of the facing included, so the
        // topology is marked dirty each time.
        EngineTopology.markDirty(level, pos);
    }
}
