// Stand-in for Create's SchematicItem: a schematic naming an uploaded .nbt file, its owner and the structure's size.
package com.simibubi.create.content.schematics;

import com.simibubi.create.AllItems;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;

public class SchematicItem extends Item {

    public SchematicItem(Properties properties) {
        super(properties);
    }

    /** A schematic for schematics/uploaded/<owner>/<schematic>, not yet deployed. */
    public static ItemStack create(Level level, String schematic, String owner) {
        ItemStack stack = new ItemStack(AllItems.SCHEMATIC.get());
        CompoundTag data = new CompoundTag();
        data.putString("File", schematic);
        data.putString("Owner", owner);
        data.putBoolean("Deployed", false);
        // Custom data in this stub; Create keeps file, owner and deployed state as separate data
        // components, and its create also writes the size.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        return stack;
    }

    /** The uploaded file the schematic names. */
    public static Path file(ItemStack schematic) {
        CompoundTag data = data(schematic);
        return Paths.get("schematics", "uploaded", data.getString("Owner"), data.getString("File"));
    }

    /** Reads the structure size from the file into the schematic as "Bounds" (x, y, z). */
    public static void writeSize(Level level, ItemStack blueprint) {
        Path path = file(blueprint);
        if (!Files.isRegularFile(path))
            return;
        try {
            CompoundTag structure = NbtIo.readCompressed(path, NbtAccounter.unlimitedHeap());
            ListTag size = structure.getList("size", Tag.TAG_INT);
            if (size.size() != 3)
                return;
            CompoundTag data = data(blueprint);
            data.putIntArray("Bounds", new int[] { size.getInt(0), size.getInt(1), size.getInt(2) });
            blueprint.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        } catch (IOException e) {
            // An unreadable file leaves the schematic without a size.
        }
    }

    private static CompoundTag data(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data == null ? new CompoundTag() : data.copyTag();
    }
}
