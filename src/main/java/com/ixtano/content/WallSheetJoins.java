package com.ixtano.content;

import com.ixtano.content.blueprint.FramedBlueprintBlock;
import com.ixtano.engine.blueprint.FrameSheet;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The joins between flat wall parts laid out as a sheet, kept in one place so every part of the
 * same kind reads and sets them the same way.
 *
 * <p>Each part works in its own grid: {@link #paperRight} runs across the sheet and
 * {@link #paperDown} down it, and the sheet found on that grid through {@link FrameSheet} decides
 * whether neighbouring parts are joined.
 */
public final class WallSheetJoins {

    public static final BooleanProperty JOIN_DOWN = FramedBlueprintBlock.JOIN_DOWN;
    public static final BooleanProperty JOIN_LEFT = FramedBlueprintBlock.JOIN_LEFT;
    public static final BooleanProperty JOIN_UP = FramedBlueprintBlock.JOIN_UP;
    public static final BooleanProperty JOIN_RIGHT = FramedBlueprintBlock.JOIN_RIGHT;

    /** How many parts are expanded while gathering a group; the group itself is capped at twice this. */
    private static final int GROUP_LIMIT = 65;

    private WallSheetJoins() {}

    /** The joins on the piece as bits: set bits mean the piece is joined that way
     *  (down 1, left 2, up 4, right 8). */
    public static int mask(BlockState state) {
        // Bits combine as flags, so a piece joined down and right reads 1 | 8 = 9, and a piece
        // with no joins reads 0.
        return (state.getValue(JOIN_DOWN) ? 1 : 0)
                | (state.getValue(JOIN_LEFT) ? 2 : 0)
                | (state.getValue(JOIN_UP) ? 4 : 0)
                | (state.getValue(JOIN_RIGHT) ? 8 : 0);
    }

    /** Edge on every side: the plain piece. */
    public static BlockState alone(BlockState state) {
        return state.setValue(JOIN_DOWN, false).setValue(JOIN_LEFT, false).setValue(JOIN_UP, false)
                .setValue(JOIN_RIGHT, false);
    }

    /** The turn about X, in degrees, that stands the part up for {@code facing}: none facing up,
     *  half a turn facing down, a quarter turn for any horizontal facing. */
    public static int turnX(Direction facing) {
        return facing == Direction.UP ? 0 : facing == Direction.DOWN ? 180 : 90;
    }

    /** The turn about Y, in degrees, that stands the part up for {@code facing}: none for a
     *  vertical facing, otherwise the facing's own yaw turned round by half. */
    public static int turnY(Direction facing) {
        // toYRot gives south 0, west 90, north 180 and east 270. North therefore gives (180 + 180)
        // % 360 = 0, and east gives 90.
        return facing.getAxis().isVertical() ? 0 : ((int) facing.toYRot() + 180) % 360;
    }

    /**
     * A box on a part, in block space, turned about the block centre the way the part is stood up
     * for {@code facing}.
     */
    public static VoxelShape turnedBox(Direction facing, float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
        int px = turnX(facing);
        int py = turnY(facing);

        // Block boxes are in sixteenths, so 8 is subtracted to turn about the block centre and
        // added back after. X is turned before Y, both by the negated angle.
        org.joml.Vector3f a = new org.joml.Vector3f(minX - 8, minY - 8, minZ - 8).rotateX((float) -Math.toRadians(px)).rotateY((float) -Math.toRadians(py));
        org.joml.Vector3f b = new org.joml.Vector3f(maxX - 8, maxY - 8, maxZ - 8).rotateX((float) -Math.toRadians(px)).rotateY((float) -Math.toRadians(py));

        // A turn can swap which corner is the low one, so each axis takes min and max afresh. For
        // example, y 0..2 facing down becomes -8..-6, then 8..6 after the half turn, so the box
        // ends up at y 14..16.
        return Block.box(Math.min(a.x, b.x) + 8, Math.min(a.y, b.y) + 8, Math.min(a.z, b.z) + 8, Math.max(a.x, b.x) + 8, Math.max(a.y, b.y) + 8, Math.max(a.z, b.z) + 8);
    }
    /** Across the sheet, for a part stood up for {@code facing}: the part's negative X axis,
     *  turned into the world. */
    public static Direction paperRight(Direction facing) {
        return turned(facing, -1, 0, 0);
    }

    /** Down the sheet, the way {@link #paperRight} is across it. */
    public static Direction paperDown(Direction facing) {
        return turned(facing, 0, 0, -1);
    }

    private static Direction turned(Direction facing, float x, float y, float z) {
        org.joml.Vector3f v = new org.joml.Vector3f(x, y, z)
                .rotateX((float) -Math.toRadians(turnX(facing)))
                .rotateY((float) -Math.toRadians(turnY(facing)));
        // The turned vector carries float rounding error, so it is snapped to the nearest of the
        // six directions.
        return Direction.getNearest(v.x, v.y, v.z);
    }

    /** Where a cell of the paper grid lives in the world. */
    public static BlockPos cell(BlockPos origin, Direction right, Direction down, FrameSheet.Cell cell) {
        return origin.relative(right, cell.u()).relative(down, cell.v());
    }

    /**
     * Whether a part of the {@code wall} kind, facing {@code facing}, stands at {@code at}.
     */
    public static boolean sameWall(BlockGetter level, BlockPos at, Class<? extends Block> wall, Direction facing) {
        BlockState there = level.getBlockState(at);
        // The class check must come first. getValue on FACING is only valid for the wall kind,
        // which must carry DirectionalBlock.FACING.
        return wall.isInstance(there.getBlock()) && there.getValue(DirectionalBlock.FACING) == facing;
    }

    /**
     * The sheet the walls at {@code origin} form, asking {@code picked} about each cell's position.
     * Where no wall of that kind stands at {@code origin}, a single-cell sheet is returned.
     */
    public static FrameSheet.Sheet sheet(Level level, BlockPos origin, Class<? extends Block> wall, Predicate<BlockPos> picked) {
        BlockState state = level.getBlockState(origin);
        if (!wall.isInstance(state.getBlock())) {
            // A one-by-one sheet at the origin. Its only cell is picked only when the origin
            // itself is picked, and is null otherwise.
            return new FrameSheet.Sheet(0, 0, 1, 1, picked.test(origin) ? new FrameSheet.Cell(0, 0) : null);
        }
        Direction face = state.getValue(DirectionalBlock.FACING);
        Direction across = paperRight(face);
        Direction down = paperDown(face);
        // Cells are read in this part's own grid, relative to origin, so u steps across and v
        // steps down in the world.
        return FrameSheet.find(c -> sameWall(level, cell(origin, across, down, c), wall, face),
                c -> picked.test(cell(origin, across, down, c)));
    }

    /** The join property on the {@code side} edge, for a part meant for {@code facing}. */
    private static BooleanProperty joinFor(Direction facing, Direction side) {
        // Sides along the facing axis lie off the sheet and give null. settleGroup only passes the
        // four in-sheet sides.
        if (side == paperDown(facing)) return JOIN_DOWN;
        if (side == paperRight(facing).getOpposite()) return JOIN_LEFT;
        if (side == paperDown(facing).getOpposite()) return JOIN_UP;
        if (side == paperRight(facing)) return JOIN_RIGHT;
        return null;
    }

    /**
     * Re-sets the joins of the group of walls {@code start} belongs to. The group is gathered
     * breadth-first from {@code start} across the sheet's grid, cut short after
     * {@link #GROUP_LIMIT} steps; each part then joins a neighbour of the same kind when its
     * sheet is joined, and shows a plain edge otherwise. Only changed blocks are set.
     */
    public static void settleGroup(Level level, BlockPos start, Class<? extends Block> wall) {
        BlockState first = level.getBlockState(start);
        if (!wall.isInstance(first.getBlock())) return;
        Direction face = first.getValue(DirectionalBlock.FACING);
        Direction across = paperRight(face);
        Direction down = paperDown(face);
        Direction[] sides = {across, across.getOpposite(), down, down.getOpposite()};

        java.util.Set<BlockPos> group = new java.util.HashSet<>();
        java.util.ArrayDeque<BlockPos> frontier = new java.util.ArrayDeque<>();
        group.add(start);
        frontier.add(start);
        for (Direction d : sides) {
            BlockPos at = start.relative(d);
            if (sameWall(level, at, wall, face) && group.add(at)) frontier.add(at);
        }
        int visited = 0;
        // The post-increment allows at most GROUP_LIMIT positions to be expanded, whatever is
        // still queued.
        while (!frontier.isEmpty() && visited++ < GROUP_LIMIT) {
            BlockPos pos = frontier.poll();
            for (Direction d : sides) {
                BlockPos at = pos.relative(d);
                // add returns false for a position already in the group, so none is queued twice.
                // A position added after the group passes twice the limit stays in the group and
                // is settled, but is not expanded.
                if (sameWall(level, at, wall, face) && group.add(at) && group.size() <= GROUP_LIMIT * 2) frontier.add(at);
            }
        }
        for (BlockPos pos : group) {
            if (!sameWall(level, pos, wall, face)) continue;
            // Nothing is picked here; only whether the sheet is joined is used.
            FrameSheet.Sheet sheet = FrameSheet.find(c -> sameWall(level, cell(pos, across, down, c), wall, face), c -> false);
            BlockState old = level.getBlockState(pos);
            BlockState now = old;
            for (Direction d : sides) {
                // A side is joined only when the sheet is joined and a matching wall is next to
                // it. Otherwise it shows a plain edge.
                now = now.setValue(joinFor(face, d), sheet.joined() && sameWall(level, pos.relative(d), wall, face));
            }
            // setValue returns the same state object when nothing changed, so reference comparison
            // is enough. Flag 2 sends the change to clients without updating neighbours.
            if (now != old) level.setBlock(pos, now, 2);
        }
    }
}
