// Stand-in for Minecraft's DimensionDataStorage: a level's saved data by name, read from and written to
// <folder>/<name>.dat (or kept in memory when there is no folder).
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    @Nullable
    private final Path folder;
    private final HolderLookup.Provider registries;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(@Nullable Path folder, HolderLookup.Provider registries) {
        this.folder = folder;
        this.registries = registries;
    }

    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        T existing = get(factory, name);
        if (existing != null) return existing;
        T fresh = factory.constructor().get();
        set(name, fresh);
        return fresh;
    }

    @Nullable
    @SuppressWarnings("unchecked")
    private <T extends SavedData> T get(SavedData.Factory<T> factory, String name) {
        SavedData cached = cache.get(name);
        if (cached != null) return (T) cached;
        Path file = file(name);
        if (file == null || !Files.isRegularFile(file)) return null;
        // The factory's DataFixTypes is ignored and a read failure throws here, whereas Minecraft
        // upgrades old data with the fixer and only logs an unreadable file, giving null so a
        // fresh one is made.
        try {
            CompoundTag root = NbtIo.readCompressed(file, NbtAccounter.unlimitedHeap());
            T read = factory.deserializer().apply(root.getCompound("data"), registries);
            cache.put(name, read);
            return read;
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read saved data " + file, e);
        }
    }

    private void set(String name, SavedData data) {
        cache.put(name, data);
    }

    /** Writes every dirty entry. */
    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            SavedData data = e.getValue();
            Path file = file(e.getKey());
            if (!data.isDirty() || file == null) continue;
            // No DataVersion is written beside data, unlike Minecraft, and a write failure throws
            // here where Minecraft only logs it.
            CompoundTag root = new CompoundTag();
            root.put("data", data.save(new CompoundTag(), registries));
            try {
                Files.createDirectories(file.getParent());
                NbtIo.writeCompressed(root, file);
            } catch (IOException ex) {
                throw new UncheckedIOException("Could not write saved data " + file, ex);
            }
            data.setDirty(false);
        }
    }

    @Nullable
    private Path file(String name) {
        return folder == null ? null : folder.resolve(name + ".dat");
    }
}
