package com.ixtano.content.blueprint;

import com.ixtano.content.airflow.HeatExchangerBlockEntity;
import com.ixtano.content.blackbox.BlackBoxBlock;
import com.ixtano.content.crankshaft.CrankshaftBlock;
import com.ixtano.content.flywheel.CastFlywheelBlock;
import com.ixtano.content.head.GalleryMember;
import com.ixtano.content.radiator.RadiatorBlockEntity;
import com.ixtano.content.sump.SumpBlockEntity;
import com.ixtano.content.transmission.TransmissionBlock;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.fluids.FluidTransportBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jetbrains.annotations.Nullable;

/**
 * The attachments that go with an engine: the fluid plumbing connected to it,
 * black boxes directly beside it, and transmissions in line with its drive
 * axes.
 *
 * Pipes are followed by {@link FluidTransportBehaviour}'s own rule: two
 * blocks connect where each side answers {@code canHaveFlowToward} for the
 * other. Tanks connect on any side.
 *
 * Everything here runs against loaded chunks only.
 */
public final class EngineAttachments {
    private EngineAttachments() {}

    /**
     * A cap that callers can pass as fluidLimit. find itself obeys only the limit it is given.
     */
    public static final int MAX_FLUID_BLOCKS = 256;

    /** Longest run of transmissions followed along a drive axis, each way. */
    private static final int MAX_DRIVE_CHAIN = 8;

    /** The blocks found, and how many fluid blocks were left out past the limit. */
    public record Found(List<BlockPos> blocks, int overflow) {}

    /** Whether the block at {@code pos} can pass fluid toward {@code side}. */
    private static boolean opensTowards(Level level, BlockPos pos, BlockState state, Direction side) {
        if (AllBlocks.FLUID_TANK.has(state)) return true; // a tank connects on any side
        FluidTransportBehaviour transport = BlockEntityBehaviour.get(level, pos, FluidTransportBehaviour.TYPE);
        return transport != null && transport.canHaveFlowToward(state, side);
    }

    public static boolean isFluidSystem(BlockState state) {
        return AllBlocks.FLUID_PIPE.has(state)
                || AllBlocks.ENCASED_FLUID_PIPE.has(state)
                || AllBlocks.GLASS_FLUID_PIPE.has(state)
                || AllBlocks.MECHANICAL_PUMP.has(state)
                || AllBlocks.SMART_FLUID_PIPE.has(state)
                || AllBlocks.FLUID_VALVE.has(state)
                // a bare tank counts as fluid infrastructure too
                || AllBlocks.FLUID_TANK.has(state);
    }

    /** {@link #isFluidSystem} from a registry id. */
    public static boolean isFluidSystemId(String id) {
        BlockState state = defaultState(id);
        return state != null && isFluidSystem(state);
    }

    /** {@link BlackBoxBlock} from a registry id. */
    public static boolean isBlackBoxId(String id) {
        BlockState state = defaultState(id);
        return state != null && state.getBlock() instanceof BlackBoxBlock;
    }

    /** {@link TransmissionBlock} from a registry id. */
    public static boolean isTransmissionId(String id) {
        BlockState state = defaultState(id);
        return state != null && state.getBlock() instanceof TransmissionBlock;
    }

    @Nullable
    private static BlockState defaultState(String id) {
        var location = ResourceLocation.tryParse(id);
        if (location == null) return null;
        Block block = BuiltInRegistries.BLOCK.getOptional(location).orElse(null);
        return block == null ? null : block.defaultBlockState();
    }

    /**
     * Every fluid block connected to the engine, up to {@code fluidLimit} of
     * them, plus the black boxes directly against it and the transmissions
     * along its drive axes.
     *
     * Once the limit is reached, the blocks still queued are counted as
     * overflow rather than walked.
     */
    public static Found find(Level level, Set<BlockPos> engine, int fluidLimit) {
        // Seeding seen with the engine keeps the walk out of engine blocks. It also stops a pipe
        // touching two engine blocks from being queued twice.
        Set<BlockPos> seen = new HashSet<>(engine);
        List<BlockPos> fluid = new ArrayList<>();
        Deque<BlockPos> queue = new ArrayDeque<>();
        Set<BlockPos> blackBoxes = new LinkedHashSet<>();

        for (BlockPos pos : engine) {
            if (!level.isLoaded(pos)) continue;
            boolean pumpEnd = false; // this block holds fluid and may join pipes
            boolean threaded = false; // may also join a tank directly above

            // Gallery members, sumps and radiators are pump ends. A heat exchanger is one too, and
            // it alone may also take a tank directly above it.
            if (level.getBlockEntity(pos) instanceof GalleryMember
                    || level.getBlockEntity(pos) instanceof SumpBlockEntity
                    || level.getBlockEntity(pos) instanceof RadiatorBlockEntity) {
                pumpEnd = true;
            } else if (level.getBlockEntity(pos) instanceof HeatExchangerBlockEntity) {
                pumpEnd = true;
                threaded = true;
            }

            for (Direction side : Direction.values()) {
                BlockPos next = pos.relative(side);
                // Neighbours inside the engine are part of the engine, so they are never
                // attachments.
                if (!level.isLoaded(next) || engine.contains(next)) continue;
                BlockState state = level.getBlockState(next);

                // black boxes ride along without joining the fluid walk
                if (state.getBlock() instanceof BlackBoxBlock) blackBoxes.add(next.immutable());

                // pipes join where they open toward this block; a tank joins
                // only directly above a heat exchanger
                boolean joins = pumpEnd && isFluidSystem(state)
                        && (AllBlocks.FLUID_TANK.has(state)
                                ? threaded && side == Direction.UP
                                : opensTowards(level, next, state, side.getOpposite()));
                // seen.add returns false for a block already queued, so each block enters the
                // queue at most once.
                if (joins && seen.add(next.immutable())) queue.add(next.immutable());
            }
        }

        // Transmissions in line with a crankshaft, shaft or flywheel, walked
        // outward along its axis up to MAX_DRIVE_CHAIN blocks each way.
        Set<BlockPos> drive = new LinkedHashSet<>();
        for (BlockPos pos : engine) {
            if (!level.isLoaded(pos)) continue;
            BlockState state = level.getBlockState(pos);
            // The AXIS check comes first because getValue throws on a state without that property.
            if (!state.hasProperty(BlockStateProperties.AXIS)
                    || !(state.getBlock() instanceof CrankshaftBlock
                            || state.getBlock() instanceof CastFlywheelBlock
                            || AllBlocks.SHAFT.has(state)
                            || AllBlocks.FLYWHEEL.has(state))) continue;
            Direction.Axis axis = state.getValue(BlockStateProperties.AXIS);
            for (Direction.AxisDirection sign : Direction.AxisDirection.values()) {
                Direction along = Direction.fromAxisAndDirection(axis, sign);
                BlockPos next = pos.relative(along);
                // Each direction is walked separately. A run stops at the cap, at an unloaded
                // block or on reaching the engine, so one drive block yields at most 16
                // transmissions.
                for (int i = 0; i < MAX_DRIVE_CHAIN && level.isLoaded(next) && !engine.contains(next); i++) {
                    BlockState nextState = level.getBlockState(next);
                    // A run ends at a non-transmission, at one on another axis, or at one already
                    // collected from another drive block. A shared chain is therefore listed once.
                    if (!(nextState.getBlock() instanceof TransmissionBlock)
                            || nextState.getValue(BlockStateProperties.AXIS) != axis
                            || !drive.add(next.immutable())) break;
                    next = next.relative(along);
                }
            }
        }

        // flood outward; pipe pairs must still open at the seam, tanks carry
        // anything, so a tank line and the pipe into it don't part company
        int overflow = 0;
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            // The limit is checked on poll, and nothing past it is expanded. Overflow therefore
            // counts only blocks already queued, not the whole system beyond. With a limit of 0,
            // every seeded block lands in overflow.
            if (fluid.size() >= fluidLimit) {
                // past the limit: counted, never walked
                overflow++;
                continue;
            }
            fluid.add(pos);
            BlockState state = level.getBlockState(pos);
            boolean tank = AllBlocks.FLUID_TANK.has(state);
            for (Direction side : Direction.values()) {
                BlockPos next = pos.relative(side);
                // seen holds the engine too, so the flood never steps back into it.
                if (!level.isLoaded(next) || seen.contains(next)) continue;
                BlockState nextState = level.getBlockState(next);
                if (!isFluidSystem(nextState)) continue;
                // A tank side counts as open in every direction. Tank to tank always joins, and a
                // pipe next to a tank only has to open toward it.
                boolean nextTank = AllBlocks.FLUID_TANK.has(nextState);
                // a tank connects on any side
                boolean joins = (tank && nextTank)
                        || ((tank || opensTowards(level, pos, state, side))
                                && (nextTank || opensTowards(level, next, nextState, side.getOpposite())));
                if (joins && seen.add(next.immutable())) queue.add(next.immutable());
            }
        }

        // Black boxes and transmissions go after the fluid blocks and never count toward
        // fluidLimit or overflow.
        fluid.addAll(blackBoxes);
        fluid.addAll(drive);
        return new Found(fluid, overflow);
    }

}
