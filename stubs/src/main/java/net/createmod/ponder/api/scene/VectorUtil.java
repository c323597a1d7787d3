// Stand-in for Ponder's vector helper reached through SceneBuildingUtil.vector().
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;

public final class VectorUtil {

    public Vec3 of(double x, double y, double z) {
        return new Vec3(x, y, z);
    }

    public Vec3 centerOf(int x, int y, int z) {
        return new Vec3(x + 0.5, y + 0.5, z + 0.5);
    }

    public Vec3 centerOf(BlockPos pos) {
        return centerOf(pos.getX(), pos.getY(), pos.getZ());
    }

    /** The middle of the block's top face. */
    public Vec3 topOf(int x, int y, int z) {
        return new Vec3(x + 0.5, y + 1, z + 0.5);
    }

    public Vec3 topOf(BlockPos pos) {
        return topOf(pos.getX(), pos.getY(), pos.getZ());
    }

    /** The middle of the block's face on the given side. */
    public Vec3 blockSurface(BlockPos pos, Direction face) {
        return new Vec3(pos.getX() + 0.5 + face.getStepX() * 0.5,
                pos.getY() + 0.5 + face.getStepY() * 0.5,
                pos.getZ() + 0.5 + face.getStepZ() * 0.5);
    }
}
