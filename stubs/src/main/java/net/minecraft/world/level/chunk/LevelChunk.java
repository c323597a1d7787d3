// Stand-in for Minecraft's LevelChunk: a loaded chunk of a level, written to and read from its saved data.
package net.minecraft.world.level.chunk;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class LevelChunk extends ChunkAccess {
    /** The cells of a 16-block-high section. */
    private static final int CELLS = 16 * 16 * 16;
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
        // The removed block entity is returned and is not marked removed; Minecraft's
        // LevelChunk.removeBlockEntity returns nothing and calls setRemoved on it.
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

    /**
     * The chunk's saved data: "sections", each its Y and "block_states" (a "palette" of {Name, Properties} and the
     * palette index of each cell, y * 256 + z * 16 + x, packed into the "data" longs at a width of the palette's bits,
     * four at least, none across two longs), and "block_entities", each one's saved tag with its id, x, y and z.
     */
    public CompoundTag write() {
        Map<Integer, Map<Integer, BlockState>> sections = new TreeMap<>();
        for (Map.Entry<BlockPos, BlockState> e : blockStates().entrySet()) {
            BlockPos pos = e.getKey();
            sections.computeIfAbsent(pos.getY() >> 4, y -> new TreeMap<>())
                    .put((pos.getY() & 15) << 8 | (pos.getZ() & 15) << 4 | pos.getX() & 15, e.getValue());
        }
        ListTag sectionList = new ListTag();
        for (Map.Entry<Integer, Map<Integer, BlockState>> section : sections.entrySet()) {
            // Air always takes palette index 0, even in a section where no cell holds it;
            // Minecraft's saved palette lists only states present in the section, and a one-state
            // section has no data.
            List<BlockState> palette = new ArrayList<>(List.of(Blocks.AIR.defaultBlockState()));
            int[] cells = new int[CELLS];
            section.getValue().forEach((cell, state) -> {
                if (!palette.contains(state)) palette.add(state);
                cells[cell] = palette.indexOf(state);
            });
            int bits = Math.max(4, 32 - Integer.numberOfLeadingZeros(palette.size() - 1));
            int perLong = 64 / bits;
            long[] data = new long[(CELLS + perLong - 1) / perLong];
            for (int cell = 0; cell < CELLS; cell++) data[cell / perLong] |= (long) cells[cell] << cell % perLong * bits;
            ListTag paletteList = new ListTag();
            for (BlockState state : palette) {
                CompoundTag entry = new CompoundTag();
                entry.putString("Name", BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString());
                CompoundTag properties = new CompoundTag();
                for (Map.Entry<Property<?>, Comparable<?>> value : state.getValues().entrySet())
                    properties.putString(value.getKey().getName(), name(value.getKey(), value.getValue()));
                if (!properties.isEmpty()) entry.put("Properties", properties);
                paletteList.add(entry);
            }
            CompoundTag states = new CompoundTag();
            states.put("palette", paletteList);
            states.putLongArray("data", data);
            CompoundTag tag = new CompoundTag();
            tag.putByte("Y", (byte) (int) section.getKey());
            tag.put("block_states", states);
            sectionList.add(tag);
        }
        ListTag entities = new ListTag();
        for (BlockEntity be : blockEntities.values()) {
            CompoundTag tag = be.saveWithoutMetadata(level.registryAccess());
            tag.putString("id", BlockEntityType.getKey(be.getType()).toString());
            tag.putInt("x", be.getBlockPos().getX());
            tag.putInt("y", be.getBlockPos().getY());
            tag.putInt("z", be.getBlockPos().getZ());
            entities.add(tag);
        }
        // Only sections and block_entities are written, so ChunkDataEvent listeners never see the
        // xPos, zPos, Status, DataVersion, heightmaps or per-section biomes and light that a chunk
        // saved by Minecraft carries.
        CompoundTag data = new CompoundTag();
        data.put("sections", sectionList);
        data.put("block_entities", entities);
        return data;
    }

    /**
     * Reads saved data into this empty chunk: its block states (a property its block no longer has is dropped; an
     * unknown block is air) and its block entity tags, which it holds until {@link #makeBlockEntities}.
     */
    public void read(CompoundTag data) {
        ListTag sections = data.getList("sections", Tag.TAG_COMPOUND);
        for (int s = 0; s < sections.size(); s++) {
            CompoundTag section = sections.getCompound(s);
            ListTag paletteList = section.getCompound("block_states").getList("palette", Tag.TAG_COMPOUND);
            long[] packed = section.getCompound("block_states").getLongArray("data");
            BlockState[] palette = new BlockState[paletteList.size()];
            for (int i = 0; i < palette.length; i++) palette[i] = state(paletteList.getCompound(i));
            int bits = palette.length <= 1 ? 0 : Math.max(4, 32 - Integer.numberOfLeadingZeros(palette.length - 1));
            int perLong = bits == 0 ? CELLS : 64 / bits;
            int baseY = section.getByte("Y") << 4;
            for (int cell = 0; cell < CELLS && palette.length > 0; cell++) {
                int index = bits == 0 ? 0 : (int) (packed[cell / perLong] >>> cell % perLong * bits & (1L << bits) - 1);
                if (!palette[index].isAir())
                    setBlockState(new BlockPos(chunkPos.getMinBlockX() + (cell & 15), baseY + (cell >> 8),
                            chunkPos.getMinBlockZ() + (cell >> 4 & 15)), palette[index]);
            }
        }
        ListTag entities = data.getList("block_entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < entities.size(); i++) setBlockEntityNbt(entities.getCompound(i));
    }

    /** Makes the block entity of each held tag's block, which reads the tag; a tag whose block has none is dropped. */
    public void makeBlockEntities() {
        for (BlockPos pos : new ArrayList<>(pendingBlockEntities.keySet())) {
            BlockState state = getBlockState(pos);
            // The block entity's type comes from the block, and the tag's id is ignored; Minecraft
            // builds a saved block entity from its id with BlockEntity.loadStatic.
            BlockEntity made = state.getBlock() instanceof EntityBlock block ? block.newBlockEntity(pos, state) : null;
            if (made != null) level.setBlockEntity(made);
            else pendingBlockEntities.remove(pos);
        }
    }

    /** A palette entry's state: its block's default, with each saved property the block still has. */
    private static BlockState state(CompoundTag entry) {
        ResourceLocation id = ResourceLocation.tryParse(entry.getString("Name"));
        Block block = id == null ? Blocks.AIR : BuiltInRegistries.BLOCK.getOptional(id).orElse(Blocks.AIR);
        BlockState state = block.defaultBlockState();
        CompoundTag properties = entry.getCompound("Properties");
        for (String key : properties.getAllKeys()) {
            Property<?> property = block.getStateDefinition().getProperty(key);
            if (property != null) state = with(state, property, properties.getString(key));
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String name(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }
}
