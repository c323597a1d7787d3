// Stand-in for Minecraft's ChunkSource: the loaded chunks of a level, loaded on demand (from the level's saved chunk
// files where it has them, else empty) and saved to those files, one a chunk.
package net.minecraft.world.level.chunk;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.ChunkDataEvent;

public class ChunkSource {
    private final Level level;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    public ChunkSource(Level level) {
        this.level = level;
    }

    /** The chunk; with load false an unloaded one comes back null, with load true it is loaded now. */
    @Nullable
    public LevelChunk getChunk(int x, int z, boolean load) {
        long key = ChunkPos.asLong(x, z);
        LevelChunk chunk = chunks.get(key);
        if (chunk == null && load) {
            chunk = new LevelChunk(level, new ChunkPos(x, z));
            chunks.put(key, chunk);
            Path file = file(chunk.getPos());
            if (file != null && Files.isRegularFile(file)) load(chunk, file);
        }
        return chunk;
    }

    /**
     * A saved chunk: its states and block entity data, which the load listeners see (and may change) before its block
     * entities are made from it.
     */
    private void load(LevelChunk chunk, Path file) {
        try {
            CompoundTag data = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            chunk.read(data);
            NeoForge.EVENT_BUS.post(new ChunkDataEvent.Load(level, chunk, data));
            chunk.makeBlockEntities();
            // The client gets what the chunk holds, as the chunk's packet would bring it.
            chunk.blockStates().forEach((pos, state) -> level.sendBlockUpdated(pos, Blocks.AIR.defaultBlockState(), state, Block.UPDATE_CLIENTS));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read chunk " + file, e);
        }
    }

    /** Writes every loaded chunk to its file, after ChunkDataEvent.Save has seen its data. */
    public void save() {
        if (level.chunkFolder() == null) return;
        // Every loaded chunk is written on each call, and the unsaved flag is never read or
        // cleared; Minecraft saves only chunks marked unsaved.
        for (LevelChunk chunk : new ArrayList<>(chunks.values())) {
            Path file = file(chunk.getPos());
            CompoundTag data = chunk.write();
            NeoForge.EVENT_BUS.post(new ChunkDataEvent.Save(level, chunk, data));
            try {
                Files.createDirectories(file.getParent());
                NbtIo.writeCompressed(data, file);
            } catch (IOException e) {
                throw new UncheckedIOException("Could not write chunk " + file, e);
            }
        }
    }

    /** The chunk's file in the level's chunk folder, or null where the level keeps none. */
    @Nullable
    private Path file(ChunkPos pos) {
        Path folder = level.chunkFolder();
        return folder == null ? null : folder.resolve("c." + pos.x + "." + pos.z + ".dat");
    }

    public boolean hasChunk(int x, int z) {
        return chunks.containsKey(ChunkPos.asLong(x, z));
    }

    public Collection<LevelChunk> chunks() {
        return chunks.values();
    }

}
