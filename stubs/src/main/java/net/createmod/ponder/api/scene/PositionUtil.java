// Stand-in for Ponder's grid helper reached through SceneBuildingUtil.grid().
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;

public final class PositionUtil {

    public BlockPos at(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }
}
