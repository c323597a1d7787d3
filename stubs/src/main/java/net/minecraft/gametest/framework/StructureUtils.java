// Stand-in for Minecraft's StructureUtils: the box a structure block's structure fills.
package net.minecraft.gametest.framework;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.world.level.block.entity.StructureBlockEntity;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class StructureUtils {
    public static BoundingBox getStructureBoundingBox(StructureBlockEntity structure) {
        // The box ignores the block's rotation, unlike Minecraft, which rotates it.
        BlockPos from = structure.getBlockPos().offset(structure.getStructurePos());
        Vec3i size = structure.getStructureSize();
        return new BoundingBox(from.getX(), from.getY(), from.getZ(),
                from.getX() + Math.max(1, size.getX()) - 1, from.getY() + Math.max(1, size.getY()) - 1, from.getZ() + Math.max(1, size.getZ()) - 1);
    }
}
