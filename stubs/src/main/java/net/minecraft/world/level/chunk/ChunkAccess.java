// Stand-in for Minecraft's ChunkAccess: the blocks and block entities of one 16x16 column, stored by position.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ChunkAccess {
    protected final ChunkPos chunkPos;
    private final Map<BlockPos, BlockState> states = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    protected final Map<BlockPos, CompoundTag> pendingBlockEntities = new HashMap<>();
    private boolean unsaved;

    protected ChunkAccess(ChunkPos chunkPos) {
        this.chunkPos = chunkPos;
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = states.get(pos);
        return state == null ? Blocks.AIR.defaultBlockState() : state;
    }

    /** Stores the state and nothing else: no hooks, no block entity changes. Returns the old state. */
    public BlockState setBlockState(BlockPos pos, BlockState state) {
        // Only air itself is left out: other air-like blocks (gases) are blocks of their own.
        BlockState old = state.is(Blocks.AIR) ? states.remove(pos) : states.put(pos.immutable(), state);
        unsaved = true;
        // The old state comes back even when it equals the new one, whereas Minecraft's
        // LevelChunk.setBlockState returns null for an unchanged state.
        return old == null ? Blocks.AIR.defaultBlockState() : old;
    }

    /** Every non-air state held, by position. */
    public Map<BlockPos, BlockState> blockStates() {
        return states;
    }

    @Nullable
    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }

    /** Block entity data to be read into the block entity at its x, y, z once one is there. */
    public void setBlockEntityNbt(CompoundTag tag) {
        pendingBlockEntities.put(new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z")), tag);
    }

    public void setUnsaved(boolean unsaved) {
        this.unsaved = unsaved;
    }

    /** Whether any block stands in this column above pos. */
    public boolean hasBlockAbove(BlockPos pos) {
        for (Map.Entry<BlockPos, BlockState> e : states.entrySet()) {
            BlockPos at = e.getKey();
            if (at.getX() == pos.getX() && at.getZ() == pos.getZ() && at.getY() > pos.getY() && e.getValue().canOcclude()) return true;
        }
        return false;
    }

    /** The strongest light reaching pos from blocks here: each source's emission less its block distance. */
    public int lightAt(BlockPos pos) {
        int best = 0;
        for (Map.Entry<BlockPos, BlockState> e : states.entrySet()) {
            int emission = e.getValue().getLightEmission();
            if (emission <= best) continue;
            BlockPos at = e.getKey();
            int distance = Math.abs(at.getX() - pos.getX()) + Math.abs(at.getY() - pos.getY()) + Math.abs(at.getZ() - pos.getZ());
            best = Math.max(best, emission - distance);
        }
        return best;
    }
}
