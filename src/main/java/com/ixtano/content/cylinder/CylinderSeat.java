package com.ixtano.content.cylinder;

import com.ixtano.content.crankshaft.CrankshaftBlock;
import com.ixtano.engine.CrankGeometry;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The geometry a cylinder needs from the world: which crank it sits on, whether it
 * is offset from it, and its top-dead-centre angle.
 */
public final class CylinderSeat {
    private CylinderSeat() {
    }

    /**
     * The crank this cylinder is fitted to, read from the live level; unloaded
     * positions read as air.
     */
    @Nullable
    public static BlockPos crankPos(Level level, BlockPos cylinderPos, BlockState cylinderState) {
        // Unloaded positions read as air, so a crank in an unloaded chunk is never matched and the
        // lookup does not touch that chunk.
        return crankPos(tick -> level.isLoaded(tick) ? level.getBlockState(tick)
                : Blocks.AIR.defaultBlockState(), cylinderPos, cylinderState);
    }

    /**
     * The crank this cylinder is fitted to, over any block lookup: the crankshaft
     * straight behind the bore, else the single diagonal crankshaft found by
     * {@link #offsetCrank}, else the position straight behind.
     */
    @Nullable
    public static BlockPos crankPos(Function<BlockPos, BlockState> state, BlockPos cylinderPos, BlockState cylinderState) {
        Direction facing = cylinderState.getValue(CylinderBlock.FACING);
        BlockPos straight = cylinderPos.relative(facing.getOpposite());
        // A straight crank always wins over a diagonal one.
        if (state.apply(straight).getBlock() instanceof CrankshaftBlock) {
            return straight;
        }
        BlockPos bank = offsetCrank(state, cylinderPos, facing);
        // When neither lookup finds a crankshaft, the straight position is still returned.
        return bank != null ? bank : straight;
    }

    /**
     * Whether the state is a cylinder whose bore faces the given side.
     */
    public static boolean straight(BlockState state, Direction side) {
        return state.getBlock() instanceof CylinderBlock && state.getValue(CylinderBlock.FACING) == side;
    }

    /**
     * Reports every offset cylinder seated on the given crank, with its bore, unless a
     * crankshaft sits directly beside the crank on that cylinder's side.
     */
    public static void forEachOffset(Function<BlockPos, BlockState> world, BlockPos crank, Direction.Axis axis,
                                     BiConsumer<Direction, BlockPos> found) {
        // Each bore off the crank axis has exactly two sides perpendicular to both it and the
        // crank axis. That gives 4 x 2 = 8 candidate positions.
        for (Direction bore : Direction.values()) {
            if (bore.getAxis() == axis) continue;
            for (Direction side : Direction.values()) {
                if (side.getAxis() == axis || side.getAxis() == bore.getAxis()) continue;
                BlockPos pos = crank.relative(bore).relative(side);
                BlockState state = world.apply(pos);
                if (state.getBlock() instanceof CylinderBlock
                        && state.getValue(CylinderBlock.FACING) == bore
                        && !(world.apply(crank.relative(side)).getBlock() instanceof CrankshaftBlock)
                        && crank.equals(offsetCrank(world, pos, bore))) {
                    found.accept(bore, pos);
                }
            }
        }
    }

    /**
     * The cylinder's top-dead-centre angle: measured along the bank direction when it
     * is offset from its crank, along its bore otherwise.
     */
    public static double topDeadCentre(net.minecraft.core.Direction.Axis axis,
                                       double throwAngle,
                                       BlockPos crankPos,
                                       BlockPos cylinderPos,
                                       BlockState cylinderState) {
        Direction bore = cylinderState.getValue(CylinderBlock.FACING);
        // For a diagonal seat the bank vector is normalized. For example, a (1,1,0) step gives
        // about (0.707, 0.707, 0).
        return offset(crankPos, cylinderPos, bore)
                ? CrankGeometry.topDeadCentreAngle(axis, throwAngle, bank(crankPos, cylinderPos))
                : CrankGeometry.topDeadCentreAngle(axis, throwAngle, bore);
    }

    /**
     * Whether the crank is anywhere but straight behind the bore.
     */
    public static boolean offset(BlockPos crankPos, BlockPos cylinderPos, Direction facing) {
        // This is true for any position other than straight behind, not only for diagonal
        // neighbours.
        return !cylinderPos.relative(facing.getOpposite()).equals(crankPos);
    }

    /**
     * The crankshaft diagonally behind the bore - one block back and one block to a
     * side - whose axis runs across both the bore and that side. {@code null} when
     * there is none, or when more than one qualifies.
     */
    @Nullable
    public static BlockPos offsetCrank(Function<BlockPos, BlockState> state, BlockPos cylinderPos, Direction facing) {
        BlockPos found = null;
        // Two sides can both qualify, for example north and south with the same crank axis. In
        // that case the cylinder is ambiguous.
        for (Direction side : Direction.values()) {
            if (side.getAxis() == facing.getAxis()) continue;
            BlockPos pos = cylinderPos.relative(facing.getOpposite()).relative(side.getOpposite());
            BlockState stub = state.apply(pos);
            if (stub.getBlock() instanceof CrankshaftBlock
                    && across(stub.getValue(BlockStateProperties.AXIS), facing, side)) {
                // A second match ends the search with null rather than picking either one.
                if (found != null) return null;
                found = pos;
            }
        }
        return found;
    }

    /**
     * Whether the crank axis is perpendicular to both the bore and the side.
     */
    private static boolean across(net.minecraft.core.Direction.Axis axis, Direction facing, Direction side) {
        return axis != facing.getAxis() && axis != side.getAxis();
    }

    /**
     * The unit direction from the crank to the cylinder.
     */
    public static Vector3f bank(BlockPos crankPos, BlockPos cylinderPos) {
        return new Vector3f(
                cylinderPos.getX() - crankPos.getX(),
                cylinderPos.getY() - crankPos.getY(),
                cylinderPos.getZ() - crankPos.getZ()
        ).normalize();
    }
}
