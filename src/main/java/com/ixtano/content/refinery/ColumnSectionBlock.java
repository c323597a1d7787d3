package com.ixtano.content.refinery;

import com.simibubi.create.content.equipment.wrench.IWrenchable;

import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jetbrains.annotations.Nullable;

/**
 * A section of a refining column. Where the spot straight above or below is
 * not another column part, the section's arm on that side leans toward a
 * section sitting beside that spot, and sections are refreshed as the column
 * around them changes.
 */
public class ColumnSectionBlock extends Block implements IWrenchable {

    /** Whether the column this section belongs to is working. */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    /**
     * Which window colour the column shows: the resting amber, or the
     * chemistry's own colour (the feed stain below, the product above).
     */
    public static final net.minecraft.world.level.block.state.properties.IntegerProperty TINT =
        net.minecraft.world.level.block.state.properties.IntegerProperty.create(
            "tint", 0, com.ixtano.engine.sim.WindowTint.values().length - 1);

    /** The arm reaching above, or below this section. */
    public static final EnumProperty<Lean> LEAN_UP = EnumProperty.create("lean_up", Lean.class);
    public static final EnumProperty<Lean> LEAN_DOWN = EnumProperty.create("lean_down", Lean.class);

    /** Which way an arm reaches. */
    public enum Lean implements StringRepresentable {
        NONE(null),
        NORTH(Direction.NORTH),
        EAST(Direction.EAST),
        SOUTH(Direction.SOUTH),
        WEST(Direction.WEST);

        @Nullable
        private final Direction direction;

        Lean(@Nullable Direction direction) {
            this.direction = direction;
        }

        @Nullable
        public Direction direction() {
            return direction;
        }

        /**
         * Any direction without a horizontal constant, including UP, DOWN and null, matches
         * nothing and falls back to NONE.
         */
        public static Lean of(Direction direction) {
            for (Lean lean : values()) {
                if (lean.direction == direction)
                    return lean;
            }
            return NONE;
        }

        @Override
        public String getSerializedName() {
            // Locale.ROOT keeps the state names the same on every system locale, so saved states
            // and models always find them.
            return name().toLowerCase(Locale.ROOT);
        }
    }

    public ColumnSectionBlock(Properties properties) {
        super(properties);
        registerDefaultState(defaultBlockState()
            .setValue(ACTIVE, false)
            .setValue(TINT, 0)
            .setValue(LEAN_UP, Lean.NONE)
            .setValue(LEAN_DOWN, Lean.NONE));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(ACTIVE, TINT, LEAN_UP, LEAN_DOWN);
    }

    private static boolean isSection(LevelAccessor level, BlockPos pos) {
        return level.getBlockState(pos).getBlock() instanceof ColumnSectionBlock;
    }

    /** Anything the column continues through, ahead of any turning. */
    private static boolean straightPart(LevelAccessor level, BlockPos pos) {
        return level.getBlockState(pos).getBlock() instanceof ColumnPortBlock
            || isSection(level, pos);
    }

    /**
     * Where this section's arms point. A part directly above or below keeps
     * the arm straight; otherwise a section beside that spot bends it that way.
     */
    public static BlockState withArms(LevelAccessor level, BlockPos pos, BlockState state) {
        return state
            .setValue(LEAN_UP, arm(level, pos, 1))
            .setValue(LEAN_DOWN, arm(level, pos, -1));
    }

    /**
     * dy is 1 for the arm above and -1 for the arm below, since above(-1) is one block down.
     */
    private static Lean arm(LevelAccessor level, BlockPos pos, int dy) {
        BlockPos straight = pos.above(dy);
        // A port or section straight above or below always wins, so the arm stays straight even
        // with a section beside that spot.
        if (straightPart(level, straight))
            return Lean.NONE;

        // With several sections beside the spot, the first in north, east, south, west order
        // decides the lean.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            if (isSection(level, straight.relative(side)))
                return Lean.of(side);
        }
        return Lean.NONE;
    }

    @Override
    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return withArms(context.getLevel(), context.getClickedPos(), defaultBlockState());
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
        LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only a change straight above or below reaches this section as a neighbour; diagonal
        // sections are refreshed by refreshAround instead.
        if (direction.getAxis() == Direction.Axis.Y)
            return withArms(level, pos, state);
        return super.updateShape(state, direction, neighborState, level, pos, neighborPos);
    }

    /**
     * A new section changes the arms of the sections diagonally above and
     * below it, so those are told to reconsider.
     */
    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState,
        boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // Only a new block triggers a refresh, not a state change such as a new tint or lean, so
        // arm updates don't set off more refreshes.
        if (!oldState.is(this))
            refreshAround(level, pos);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState,
        boolean movedByPiston) {
        super.onRemove(state, level, pos, newState, movedByPiston);
        // Only removal or replacement by another block refreshes the neighbours; a state change on
        // the same block does not.
        if (!state.is(newState.getBlock()))
            refreshAround(level, pos);
    }

    /** Every section one step to the side and one up or down reconsiders its arms. */
    private static void refreshAround(Level level, BlockPos pos) {
        // Arms are worked out on the server; clients get the result through the block update.
        if (level.isClientSide)
            return;

        for (Direction side : Direction.Plane.HORIZONTAL) {
            for (int dy = -1; dy <= 1; dy += 2) {
                BlockPos other = pos.relative(side).above(dy);
                // Unloaded positions are skipped so a refresh never loads chunks.
                if (!level.isLoaded(other))
                    continue;

                BlockState have = level.getBlockState(other);
                if (!(have.getBlock() instanceof ColumnSectionBlock))
                    continue;

                BlockState want = withArms(level, other, have);
                // Block states are shared instances, so a reference check is enough to skip
                // unchanged sections; flag 2 sends the change to clients without further neighbour
                // updates.
                if (want != have)
                    level.setBlock(other, want, 2);
            }
        }
    }

    private static Lean turned(Lean lean, java.util.function.UnaryOperator<Direction> turn) {
        // NONE has no direction and stays NONE; any other lean is turned and mapped back.
        return lean.direction() == null ? lean : Lean.of(turn.apply(lean.direction()));
    }

    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state
            .setValue(LEAN_UP, turned(state.getValue(LEAN_UP), rotation::rotate))
            .setValue(LEAN_DOWN, turned(state.getValue(LEAN_DOWN), rotation::rotate));
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state
            .setValue(LEAN_UP, turned(state.getValue(LEAN_UP), mirror::mirror))
            .setValue(LEAN_DOWN, turned(state.getValue(LEAN_DOWN), mirror::mirror));
    }
}
