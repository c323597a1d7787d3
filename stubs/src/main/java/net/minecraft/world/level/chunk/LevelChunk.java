// Stand-in for Minecraft's LevelChunk: a loaded chunk of a level.
package net.minecraft.world.level.chunk;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(Level level, ChunkPos pos) {
        super(pos);
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    /** Adds the block entity; saved data waiting for its position is read into it. */
    public void putBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        blockEntities.put(pos, blockEntity);
        CompoundTag saved = pendingBlockEntities.remove(pos);
        if (saved != null) blockEntity.loadWithComponents(saved, level.registryAccess());
        setUnsaved(true);
    }

    @Nullable
    public BlockEntity removeBlockEntity(BlockPos pos) {
        pendingBlockEntities.remove(pos);
        BlockEntity removed = blockEntities.remove(pos);
        if (removed != null) setUnsaved(true);
        return removed;
    }

    @Override
    public void setBlockEntityNbt(CompoundTag tag) {
        super.setBlockEntityNbt(tag);
        BlockPos pos = new BlockPos(tag.getInt("x"), tag.getInt("y"), tag.getInt("z"));
        BlockEntity present = blockEntities.get(pos);
        if (present != null) {
            pendingBlockEntities.remove(pos);
            present.loadWithComponents(tag, level.registryAccess());
        }
    }
}
