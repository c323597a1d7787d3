/*
 * Turns a Blueprint's parts into a vanilla structure tag and writes it compressed to a new file.
 * It first finds the bounding box of all parts. It then builds a palette of distinct block states
 * and a block list with positions measured from the box's low corner. Last, it picks a file name
 * that does not overwrite an existing file.
 */
package com.ixtano.content.blueprint;

import com.ixtano.engine.blueprint.Blueprint;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;

import org.jetbrains.annotations.Nullable;

/**
 * Writes a recorded engine as a schematic file: the structure format, with a palette of block
 * states and each part's place in it, compressed.
 */
public final class BlueprintSchematic {
    /** The world version the structure format is written for. */
    private static final int DATA_VERSION = 3955;

    private BlueprintSchematic() {
    }

    /** Writes {@code blueprint} into {@code dir} under a free name; the file name, or null when it holds nothing. */
    @Nullable
    public static String write(Blueprint blueprint, Path dir) throws IOException {
        List<Blueprint.Part> parts = blueprint.parts();
        // An empty print writes no file and returns null; the bounds below would otherwise stay at
        // MAX and MIN.
        if (parts.isEmpty()) return null;
        int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        // One pass sets the box: parts at x 5 and x 8 give minX 5 and maxX 8.
        for (Blueprint.Part part : parts) {
            minX = Math.min(minX, part.x()); maxX = Math.max(maxX, part.x());
            minY = Math.min(minY, part.y()); maxY = Math.max(maxY, part.y());
            minZ = Math.min(minZ, part.z()); maxZ = Math.max(maxZ, part.z());
        }

        List<CompoundTag> palette = new ArrayList<>();
        ListTag blocks = new ListTag();
        for (Blueprint.Part part : parts) {
            CompoundTag state = new CompoundTag();
            state.putString("Name", part.block());
            // A part with no properties gets no Properties tag, only its Name.
            if (!part.state().isEmpty()) {
                CompoundTag properties = new CompoundTag();
                part.state().forEach(properties::putString);
                state.put("Properties", properties);
            }
            // Two parts with the same name and properties make equal tags, so they share one
            // palette index; indexOf scans the list in order.
            int index = palette.indexOf(state);
            if (index < 0) {
                index = palette.size();
                palette.add(state);
            }
            CompoundTag block = new CompoundTag();
            // Positions are shifted to start at 0, so with minX 5 a part at x 8 lands at 3.
            block.put("pos", ints(part.x() - minX, part.y() - minY, part.z() - minZ));
            block.putInt("state", index);
            blocks.add(block);
        }

        CompoundTag root = new CompoundTag();
        // Size counts blocks inclusively: minX 5 and maxX 8 give a width of 4.
        root.put("size", ints(maxX - minX + 1, maxY - minY + 1, maxZ - minZ + 1));
        ListTag paletteTag = new ListTag();
        paletteTag.addAll(palette);
        root.put("palette", paletteTag);
        root.put("blocks", blocks);
        root.put("entities", new ListTag());
        root.putInt("DataVersion", DATA_VERSION);

        // The folder and any missing parents are created first, so the exists checks and the write
        // find a directory.
        Files.createDirectories(dir);
        String file = freeName(dir, blueprint.name());
        NbtIo.writeCompressed(root, dir.resolve(file));
        return file;
    }

    private static ListTag ints(int x, int y, int z) {
        ListTag list = new ListTag();
        list.add(IntTag.valueOf(x));
        list.add(IntTag.valueOf(y));
        list.add(IntTag.valueOf(z));
        return list;
    }

    /** The print's name made fit for a file, numbered past any file already there. */
    private static String freeName(Path dir, String name) {
        // For example, "My V8 Engine!" lowercases, each run of other characters becomes "_" to
        // give "my_v8_engine_", and the edge underscores are trimmed to "my_v8_engine".
        String base = name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]+", "_").replaceAll("^_+|_+$", "");
        // A name made only of symbols trims to nothing and falls back to "blueprint".
        if (base.isEmpty()) base = "blueprint";
        String file = base + ".nbt";
        // Tries base.nbt, then base_2.nbt, base_3.nbt and so on until a name is not taken.
        for (int n = 2; Files.exists(dir.resolve(file)); n++) file = base + "_" + n + ".nbt";
        return file;
    }
}
