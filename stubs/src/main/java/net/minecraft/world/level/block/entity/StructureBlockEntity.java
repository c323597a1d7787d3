// Stand-in for Minecraft's StructureBlockEntity: a structure block's saved box (offset and size), as game tests use it.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public class StructureBlockEntity extends BlockEntity {
    private BlockPos structurePos = new BlockPos(0, 1, 0);
    private Vec3i structureSize = Vec3i.ZERO;

    public StructureBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** Where the box starts, relative to this block. */
    public BlockPos getStructurePos() {
        return structurePos;
    }

    public Vec3i getStructureSize() {
        return structureSize;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putInt("posX", structurePos.getX());
        tag.putInt("posY", structurePos.getY());
        tag.putInt("posZ", structurePos.getZ());
        tag.putInt("sizeX", structureSize.getX());
        tag.putInt("sizeY", structureSize.getY());
        tag.putInt("sizeZ", structureSize.getZ());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        // Read without clamping here; Minecraft clamps each offset to -48..48 and each size to
        // 0..48.
        structurePos = new BlockPos(tag.getInt("posX"), tag.getInt("posY"), tag.getInt("posZ"));
        structureSize = new Vec3i(tag.getInt("sizeX"), tag.getInt("sizeY"), tag.getInt("sizeZ"));
    }
}
