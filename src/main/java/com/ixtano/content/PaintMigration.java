/*
 * On chunk load, moves the casing dye that a saved chunk keeps as a paint property in its
 * block-state palette into block-entity data. scan() reads the raw chunk tag and collects every
 * position whose palette entry names a migrating block with a dye. apply() then writes that dye
 * into the matching block-entity tag or creates one through the chunk.
 */
package com.ixtano.content;

import com.ixtano.IxtaNo;
import com.ixtano.engine.sim.PackedPalette;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.neoforged.neoforge.event.level.ChunkDataEvent;

public final class PaintMigration {

    public record Found(BlockPos pos, Block block, CasingPaint paint) {}

    private PaintMigration() {
    }

    public static void onChunkLoad(ChunkDataEvent.Load event) {
        try {
            ChunkAccess chunk = event.getChunk();
            CompoundTag data = event.getData();
            List<Found> found = scan(data, chunk.getPos());
            // Nothing is written or logged when no section holds a migrating entry.
            if (found.isEmpty()) return;
            apply(data, chunk, found);
            IxtaNo.LOGGER.info(
                    "Moved the casing dye of {} parts in chunk {} from block states to block entities",
                    found.size(), chunk.getPos());
        } catch (RuntimeException e) {
            // A runtime failure stops the whole chunk's migration, and only the exception's text
            // is logged; the chunk itself still loads.
            IxtaNo.LOGGER.warn(
                    "Could not move the casing dye in a chunk, so its parts load undyed: {}", e.toString());
        }
    }

    /**
     * Returns the block only when the name parses, lies in the create_engines namespace, resolves
     * in the registry, lacks the PAINT state property, counts as dyed and can hold a block entity.
     * Any other case returns null, and the palette entry is skipped.
     */
    static Block migratingBlock(String name) {
        ResourceLocation id = ResourceLocation.tryParse(name);
        if (id == null || !"create_engines".equals(id.getNamespace())) return null;
        Block block = BuiltInRegistries.BLOCK.getOptional(id).orElse(null);
        if (block == null || block.defaultBlockState().hasProperty(EngineCasingBlock.PAINT)
                || !CasingPaint.isDyed(block)
                || !(block instanceof EntityBlock)) return null;
        return block;
    }

    public static List<Found> scan(CompoundTag chunkTag, ChunkPos chunk) {
        List<Found> out = new ArrayList<>();
        ListTag sections = chunkTag.getList("sections", Tag.TAG_COMPOUND);
        for (int s = 0; s < sections.size(); s++) {
            CompoundTag section = sections.getCompound(s);
            CompoundTag states = section.getCompound("block_states");
            ListTag palette = states.getList("palette", Tag.TAG_COMPOUND);

            // Both arrays are indexed by palette index, and a null slot marks an entry that does
            // not migrate.
            Block[] blocks = new Block[palette.size()];
            CasingPaint[] paints = new CasingPaint[palette.size()];
            boolean any = false;
            for (int i = 0; i < palette.size(); i++) {
                CompoundTag entry = palette.getCompound(i);
                CompoundTag properties = entry.getCompound("Properties");
                CasingPaint paint = CasingPaint.byName(properties.getString("paint"));
                // Entries with no paint are dropped before the registry lookup.
                if (paint == CasingPaint.NONE) continue;
                Block block = migratingBlock(entry.getString("Name"));
                if (block == null) continue;
                blocks[i] = block;
                paints[i] = paint;
                any = true;
            }
            if (!any) continue;

            int[] cells = PackedPalette.unpack(states.getLongArray("data"), palette.size());
            if (cells == null) continue;

            // The section Y is a signed byte, so Y = -4 gives a base of -64, and each cell adds
            // its offset within the 16-block cube.
            int baseY = section.getByte("Y") << 4;
            for (int cell = 0; cell < cells.length; cell++) {
                int index = cells[cell];
                // A cell pointing outside the palette or at a non-migrating entry is ignored.
                if (index < 0 || index >= paints.length || paints[index] == null) continue;
                out.add(new Found(
                        new BlockPos(chunk.getMinBlockX() + PackedPalette.x(cell),
                                baseY + PackedPalette.y(cell),
                                chunk.getMinBlockZ() + PackedPalette.z(cell)),
                        blocks[index],
                        paints[index]));
            }
        }
        return out;
    }

    public static void apply(CompoundTag chunkTag, ChunkAccess chunk, List<Found> found) {
        // An existing tag gains the dye only when it lacks the key, so a stored dye is kept.
        // Otherwise a blank entity built from the default state supplies the type id, and the new
        // tag with id, position and dye goes to the chunk. A null newBlockEntity skips the part.
        ListTag entities = chunkTag.getList("block_entities", Tag.TAG_COMPOUND);
        for (Found part : found) {
            CompoundTag existing = entry(entities, part.pos());
            if (existing != null) {
                if (!existing.contains(PaintedBlockEntity.KEY)) {
                    PaintedBlockEntity.write(existing, part.paint());
                }
                continue;
            }

            BlockEntity blank =
                    ((EntityBlock) part.block()).newBlockEntity(part.pos(), part.block().defaultBlockState());
            if (blank == null) continue;
            CompoundTag fresh = new CompoundTag();
            fresh.putString("id", String.valueOf(BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(blank.getType())));
            fresh.putInt("x", part.pos().getX());
            fresh.putInt("y", part.pos().getY());
            fresh.putInt("z", part.pos().getZ());
            PaintedBlockEntity.write(fresh, part.paint());
            chunk.setBlockEntityNbt(fresh);
        }
    }

    /**
     * A linear search by exact coordinates that returns null when no tag sits at the position.
     */
    private static CompoundTag entry(ListTag entities, BlockPos pos) {
        for (int i = 0; i < entities.size(); i++) {
            CompoundTag tag = entities.getCompound(i);
            if (tag.getInt("x") == pos.getX()
                    && tag.getInt("y") == pos.getY()
                    && tag.getInt("z") == pos.getZ()) return tag;
        }
        return null;
    }

}
