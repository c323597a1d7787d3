// Stand-in for Minecraft's BlockGetter: read access to blocks by position.
package net.minecraft.world.level;

import java.util.Optional;

import org.jetbrains.annotations.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public interface BlockGetter extends LevelHeightAccessor {
    @Nullable
    BlockEntity getBlockEntity(BlockPos pos);

    default <T extends BlockEntity> Optional<T> getBlockEntity(BlockPos pos, BlockEntityType<T> type) {
        BlockEntity be = getBlockEntity(pos);
        @SuppressWarnings("unchecked")
        T typed = be != null && be.getType() == type ? (T) be : null;
        return Optional.ofNullable(typed);
    }

    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    default int getMaxLightLevel() {
        return 15;
    }

    /** Walks the ray block by block and returns the first block or fluid shape it hits, or a miss at its end. */
    default BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        if (dx == 0 && dy == 0 && dz == 0)
            return BlockHitResult.miss(to, Direction.getNearest(dx, dy, dz), BlockPos.containing(to));
        int x = Mth.floor(from.x), y = Mth.floor(from.y), z = Mth.floor(from.z);
        int stepX = dx > 0 ? 1 : dx < 0 ? -1 : 0, stepY = dy > 0 ? 1 : dy < 0 ? -1 : 0, stepZ = dz > 0 ? 1 : dz < 0 ? -1 : 0;
        double tdX = stepX == 0 ? Double.MAX_VALUE : stepX / dx, tdY = stepY == 0 ? Double.MAX_VALUE : stepY / dy,
                tdZ = stepZ == 0 ? Double.MAX_VALUE : stepZ / dz;
        double tX = stepX == 0 ? Double.MAX_VALUE : tdX * (stepX > 0 ? 1 - (from.x - x) : from.x - x);
        double tY = stepY == 0 ? Double.MAX_VALUE : tdY * (stepY > 0 ? 1 - (from.y - y) : from.y - y);
        double tZ = stepZ == 0 ? Double.MAX_VALUE : tdZ * (stepZ > 0 ? 1 - (from.z - z) : from.z - z);
        while (true) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockHitResult blockHit = context.getBlockShape(getBlockState(pos), this, pos).clip(from, to, pos);
            BlockHitResult fluidHit = context.getFluidShape(getFluidState(pos), this, pos).clip(from, to, pos);
            if (blockHit != null || fluidHit != null) {
                if (blockHit == null) return fluidHit;
                if (fluidHit == null) return blockHit;
                return from.distanceToSqr(blockHit.getLocation()) <= from.distanceToSqr(fluidHit.getLocation()) ? blockHit : fluidHit;
            }
            if (tX > 1 && tY > 1 && tZ > 1) break;
            if (tX < tY && tX < tZ) {
                x += stepX;
                tX += tdX;
            } else if (tY < tZ) {
                y += stepY;
                tY += tdY;
            } else {
                z += stepZ;
                tZ += tdZ;
            }
        }
        return BlockHitResult.miss(to, Direction.getNearest(-dx, -dy, -dz), BlockPos.containing(to));
    }
}
