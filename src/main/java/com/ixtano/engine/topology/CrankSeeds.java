package com.ixtano.engine.topology;

import com.ixtano.config.CEConfig;
import com.ixtano.content.airflow.InlineDuct;
import com.ixtano.content.airflow.ManifoldBlock;
import com.ixtano.content.airflow.PortOpeningBlock;
import com.ixtano.content.alternator.AlternatorBlock;
import com.ixtano.content.battery.BatteryBlock;
import com.ixtano.content.camshaft.CamshaftBlock;
import com.ixtano.content.crankshaft.CrankshaftBlock;
import com.ixtano.content.cylinder.CylinderBlock;
import com.ixtano.content.cylinder.CylinderSeat;
import com.ixtano.content.governor.GovernorBlock;
import com.ixtano.content.head.CylinderHeadBlock;
import com.ixtano.content.radiator.RadiatorBlock;
import com.ixtano.content.rotor.RotorHousingBlock;
import com.ixtano.content.starter.StarterBlock;
import com.ixtano.content.sump.SumpBlock;
import com.simibubi.create.AllBlocks;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** The crank seeds each kind of edited block drives, and the small walks that find them. */
final class CrankSeeds {

    private CrankSeeds() {
    }

    /**
     * The crankshaft positions whose scan has to be re-run when the block at {@code pos} changes.
     * Not necessarily this position: a part served by a neighbouring engine (cylinder head,
     * camshaft, duct, battery) leads to the crank it belongs to.
     */
    public static Set<BlockPos> crankSeeds(Level level, BlockPos pos) {
        Set<BlockPos> seeds = new HashSet<>();
        // Positions that are not loaded are skipped rather than read.
        if (!level.isLoaded(pos)) return seeds;
        BlockState state = level.getBlockState(pos);
        Block block = state.getBlock();

        if (block instanceof CrankshaftBlock) {
            // A crankshaft seeds itself; the loop at the end also adds any cranks next to it.
            seeds.add(pos);
        } else if (block instanceof CylinderBlock) {
            addCylinderSeed(level, pos, state, seeds);
        } else if (block instanceof CylinderHeadBlock) {
            addHeadSeed(level, pos, state, seeds);
        } else if (block instanceof StarterBlock) {
            // A starter drives only the crank directly in front of its facing.
            addIfCrank(level, pos.relative(state.getValue(StarterBlock.FACING)), seeds);
        } else if (block instanceof CamshaftBlock) {
            // Follow the cam run along its axis in both directions and seed every head
            // and cylinder beside it.
            Direction.Axis axis = state.getValue(BlockStateProperties.AXIS);
            for (Direction.AxisDirection sign : Direction.AxisDirection.values()) {
                Direction dir = Direction.fromAxisAndDirection(axis, sign);
                BlockPos cursor = pos;
                // The cursor starts on the camshaft itself, so that position is scanned once per
                // direction; the set absorbs the duplicate seeds. Each direction covers at most 64
                // blocks, and an unloaded block reads as air, which ends the run.
                for (int i = 0; i < 64 && EngineScanner.isCam(loadedState(level, cursor), axis); cursor = cursor.relative(dir), i++) {
                    for (Direction side : Direction.values()) {
                        BlockState sideState = loadedState(level, cursor.relative(side));
                        addHeadSeed(level, cursor.relative(side), sideState, seeds);
                        addCylinderSeed(level, cursor.relative(side), sideState, seeds);
                    }
                }
            }
        } else if (block instanceof BatteryBlock) {
            // Walk the whole connected battery bank and seed every head and crank it touches.
            Set<BlockPos> bank = new HashSet<>();
            Deque<BlockPos> queue = new ArrayDeque<>();
            bank.add(pos.immutable());
            // Copies are stored because the incoming position may be mutable.
            queue.add(pos.immutable());
            // This walk has no size cap; it ends only because unloaded neighbours read as air and
            // so never join the bank.
            while (!queue.isEmpty()) {
                BlockPos at = queue.poll();
                for (Direction side : Direction.values()) {
                    BlockPos near = at.relative(side);
                    BlockState nearState = loadedState(level, near);
                    addHeadSeed(level, near, nearState, seeds);
                    addIfCrank(level, near, seeds);
                    // add returns false for a battery already in the bank, so each battery is
                    // queued once.
                    if (nearState.getBlock() instanceof BatteryBlock && bank.add(near.immutable())) queue.add(near.immutable());
                }
            }
        } else if (block instanceof RadiatorBlock) {
            for (Direction side : Direction.values()) {
                BlockPos near = pos.relative(side);
                BlockState nearState = loadedState(level, near);
                addHeadSeed(level, near, nearState, seeds);
                addCylinderSeed(level, near, nearState, seeds);
                addIfCrank(level, near, seeds);
            }
        } else if (block instanceof AlternatorBlock) {
            // Seed the engine of any cylinder head beside it.
            for (Direction side : Direction.values()) addHeadSeed(level, pos.relative(side), loadedState(level, pos.relative(side)), seeds);
        } else if (block instanceof SumpBlock || block instanceof GovernorBlock) {
            // Seed the engine of any cylinder head beside it.
            for (Direction side : Direction.values()) addHeadSeed(level, pos.relative(side), loadedState(level, pos.relative(side)), seeds);
        } else if (block instanceof ManifoldBlock || block instanceof PortOpeningBlock || block instanceof InlineDuct) {
            // Crawl the connected loaded ducts and seed every head they touch.
            Set<BlockPos> visited = new HashSet<>();
            Deque<BlockPos> queue = new ArrayDeque<>();
            queue.add(pos);
            visited.add(pos);
            // The start counts toward the configured cap, so a cap of one never looks past the
            // edited block.
            while (!queue.isEmpty() && visited.size() < CEConfig.MAX_MANIFOLD_BLOCKS.get()) {
                BlockPos duct = queue.poll();
                for (Direction side : Direction.values()) {
                    BlockPos near = duct.relative(side);
                    if (!level.isLoaded(near)) continue;
                    BlockState nearState = level.getBlockState(near);
                    // Only manifolds and inline ducts are crawled; port openings and every other
                    // neighbour only get the head check.
                    if ((nearState.getBlock() instanceof ManifoldBlock || nearState.getBlock() instanceof InlineDuct) && visited.add(near)) queue.add(near);
                    else addHeadSeed(level, near, nearState, seeds);
                }
            }
        } else if (state.hasProperty(BlockStateProperties.AXIS) && (AllBlocks.SHAFT.has(state) || AllBlocks.FLYWHEEL.has(state))) {
            // A shaft or flywheel can link a crankshaft along its axis, so scan along
            // the axis in both directions for the first crank on the same axis.
            Direction.Axis axis = state.getValue(BlockStateProperties.AXIS);
            for (Direction.AxisDirection sign : Direction.AxisDirection.values()) {
                Direction dir = Direction.fromAxisAndDirection(axis, sign);
                BlockPos cursor = pos.relative(dir);
                // At most 16 blocks in each direction, stopping at the first unloaded block.
                for (int i = 0; i < 16 && level.isLoaded(cursor); cursor = cursor.relative(dir), i++) {
                    BlockState cursorState = level.getBlockState(cursor);
                    if (EngineScanner.isCrank(cursorState, axis)) {
                        seeds.add(cursor);
                        break;
                    }
                    // A block without an axis, or on a different axis, ends the search in that
                    // direction.
                    if (!cursorState.hasProperty(BlockStateProperties.AXIS) || cursorState.getValue(BlockStateProperties.AXIS) != axis) {
                        break;
                    }
                }
            }
        }

        // Whatever the block type, a crank on any of its six sides is always seeded as well.
        for (Direction side : Direction.values()) addIfCrank(level, pos.relative(side), seeds);
        return seeds;
    }

    /** The block state at {@code at}, or air when that position is not loaded. */
    static BlockState loadedState(Level level, BlockPos at) {
        // Reading unloaded positions as air lets callers treat them as empty without loading them.
        return level.isLoaded(at) ? level.getBlockState(at) : Blocks.AIR.defaultBlockState();
    }

    static void addHeadSeed(Level level, BlockPos at, BlockState rawState, Set<BlockPos> seeds) {
        if (rawState.getBlock() instanceof RotorHousingBlock) {
            // A rotor housing is seeded directly.
            seeds.add(at.immutable());
            return;
        }
        if (!(rawState.getBlock() instanceof CylinderHeadBlock)) return;
        Direction facing = rawState.getValue(CylinderHeadBlock.FACING);
        // The cylinder sits behind the head, opposite the way the head faces.
        BlockPos cyl = at.relative(facing.getOpposite());
        if (!level.isLoaded(cyl)) return;
        BlockState state = level.getBlockState(cyl);
        // Only a cylinder facing the same way as the head binds to it.
        if (!(state.getBlock() instanceof CylinderBlock) || state.getValue(CylinderBlock.FACING) != facing) return;
        addCylinderSeed(level, cyl, state, seeds);
    }

    static void addCylinderSeed(Level level, BlockPos at, BlockState state, Set<BlockPos> seeds) {
        if (!(state.getBlock() instanceof CylinderBlock)) return;
        // The crank is looked up through loadedState, so unloaded blocks never count as part of
        // the seat; null means no crank was found.
        BlockPos crank = CylinderSeat.crankPos(p -> loadedState(level, p), at, state);
        if (crank != null) addIfCrank(level, crank, seeds);
    }

    static void addIfCrank(Level level, BlockPos at, Set<BlockPos> seeds) {
        if (!level.isLoaded(at)) return;
        // An immutable copy, so a mutable cursor passed in cannot change the stored seed.
        if (level.getBlockState(at).getBlock() instanceof CrankshaftBlock) seeds.add(at.immutable());
    }
}
