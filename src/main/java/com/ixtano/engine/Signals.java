package com.ixtano.engine;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Redstone read from a block's neighbours, skipping any neighbour whose chunk, or the chunks
 * around it, are not loaded.
 */
public final class Signals {

    private static final Direction[] SIDES = Direction.values();
    /**
     * Each thread gets its own probe. The probe is reused on every call, so a nested call on the
     * same thread would overwrite it.
     */
    private static final ThreadLocal<BlockPos.MutableBlockPos> PROBE =
        ThreadLocal.withInitial(BlockPos.MutableBlockPos::new);

    private Signals() {}

    /** The strongest signal any readable neighbour gives toward {@code pos}. */
    public static int bestNeighbour(Level level, BlockPos pos) {
        BlockPos.MutableBlockPos probe = PROBE.get();
        int best = 0;
        for (Direction side : SIDES) {
            if (!readable(level, probe.setWithOffset(pos, side))) continue;
            int signal = level.getSignal(probe, side);
            // 15 is the strongest redstone signal, so no other neighbour can beat it.
            if (signal >= 15) return 15;
            if (signal > best) best = signal;
        }
        return best;
    }

    /** {@link #bestNeighbour} leaving out neighbours whose state {@code ignored} accepts. */
    public static int bestNeighbourIgnoring(Level level, BlockPos pos, Predicate<BlockState> ignored) {
        BlockPos.MutableBlockPos probe = PROBE.get();
        int best = 0;
        for (Direction side : SIDES) {
            if (!readable(level, probe.setWithOffset(pos, side))) continue;
            // The block state is read only after the position is known to be readable.
            if (ignored.test(level.getBlockState(probe))) continue;
            int signal = level.getSignal(probe, side);
            if (signal >= 15) return 15;
            if (signal > best) best = signal;
        }
        return best;
    }

    /** Whether anything at all hands power to {@code pos}. */
    public static boolean hasNeighbour(Level level, BlockPos pos) {
        BlockPos.MutableBlockPos probe = PROBE.get();
        for (Direction side : SIDES)
            if (readable(level, probe.setWithOffset(pos, side)) && level.getSignal(probe, side) > 0)
                return true;
        return false;
    }

    /**
     * Whether the probe's chunk is loaded, and, when the probe lies on a chunk edge, the chunk
     * across that edge too. Positions inside a chunk's border are taken as readable without a check.
     */
    private static boolean readable(Level level, BlockPos probe) {
        // Masking gives the local coordinate for negative positions too: x = -1 gives 15, and -1
        // >> 4 gives chunk -1.
        int lx = probe.getX() & 15;
        int lz = probe.getZ() & 15;
        // Only the outer ring of a chunk needs its neighbouring chunk checked.
        if (lx > 0 && lx < 15 && lz > 0 && lz < 15) return true;
        int chunkX = probe.getX() >> 4;
        int chunkZ = probe.getZ() >> 4;
        return level.hasChunk(chunkX, chunkZ)
            && (lx > 0 || level.hasChunk(chunkX - 1, chunkZ))
            && (lx < 15 || level.hasChunk(chunkX + 1, chunkZ))
            && (lz > 0 || level.hasChunk(chunkX, chunkZ - 1))
            && (lz < 15 || level.hasChunk(chunkX, chunkZ + 1));
    }

    /** Whether every neighbour of {@code pos} is loaded. */
    public static boolean neighboursLoaded(Level level, BlockPos pos) {
        BlockPos.MutableBlockPos probe = PROBE.get();
        // This uses the level's own isLoaded test, not readable, so it makes no exception for
        // inner positions.
        for (Direction side : SIDES)
            if (!level.isLoaded(probe.setWithOffset(pos, side)))
                return false;
        return true;
    }
}
