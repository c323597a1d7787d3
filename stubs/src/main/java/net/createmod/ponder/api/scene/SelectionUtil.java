// Stand-in for Ponder's selection helper reached through SceneBuildingUtil.select().
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;

public final class SelectionUtil {

    public Selection position(int x, int y, int z) {
        return position(new BlockPos(x, y, z));
    }

    public Selection position(BlockPos pos) {
        BlockPos at = pos.immutable();
        return new Selection("(" + at.getX() + "," + at.getY() + "," + at.getZ() + ")", at::equals);
    }

    public Selection fromTo(int x1, int y1, int z1, int x2, int y2, int z2) {
        int minX = Math.min(x1, x2), minY = Math.min(y1, y2), minZ = Math.min(z1, z2);
        int maxX = Math.max(x1, x2), maxY = Math.max(y1, y2), maxZ = Math.max(z1, z2);
        return new Selection("(" + minX + "," + minY + "," + minZ + ")..(" + maxX + "," + maxY + "," + maxZ + ")",
                p -> p.getX() >= minX && p.getX() <= maxX && p.getY() >= minY && p.getY() <= maxY
                        && p.getZ() >= minZ && p.getZ() <= maxZ);
    }

    public Selection layer(int y) {
        // Any x and z match here, while Ponder limits a layer to the scene's bounds.
        return new Selection("layer " + y, p -> p.getY() == y);
    }
}
