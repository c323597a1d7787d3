// Stand-in for NeoForge's ChunkDataEvent: a chunk's saved data is read (Load) from its NBT or written (Save) to it.
package net.neoforged.neoforge.event.level;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Extends LevelEvent directly; NeoForge's ChunkDataEvent extends ChunkEvent.
 */
public abstract class ChunkDataEvent extends LevelEvent {
    private final ChunkAccess chunk;
    private final CompoundTag data;

    protected ChunkDataEvent(LevelAccessor level, ChunkAccess chunk, CompoundTag data) {
        super(level);
        this.chunk = chunk;
        this.data = data;
    }

    public ChunkAccess getChunk() {
        return chunk;
    }

    public CompoundTag getData() {
        return data;
    }

    public static class Load extends ChunkDataEvent {
        public Load(LevelAccessor level, ChunkAccess chunk, CompoundTag data) {
            super(level, chunk, data);
        }
    }

    public static class Save extends ChunkDataEvent {
        public Save(LevelAccessor level, ChunkAccess chunk, CompoundTag data) {
            super(level, chunk, data);
        }
    }
}
