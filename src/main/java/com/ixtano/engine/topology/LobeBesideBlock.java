package com.ixtano.engine.topology;

import com.ixtano.content.camshaft.CamLobeBlock;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jetbrains.annotations.Nullable;

/**
 * Finds a {@link CamLobeBlock} mounted on the <em>side</em> of a cylinder head — directly against
 * one of the faces not on the bore axis.
 *
 * <p>Only a lobe whose axis does not point at the head qualifies.
 */
final class LobeBesideBlock {

    private LobeBesideBlock() {
    }

    /**
     * Returns the position of a qualifying lobe adjacent to {@code head}, or {@code null}. When two
     * candidates are found the first encountered (in {@link Direction#values()} order) wins.
     */
    @Nullable
    static BlockPos find(final Function<BlockPos, BlockState> world, final BlockPos head, final Direction bore) {
        for (Direction side : Direction.values()) {
            // Faces on the bore axis are skipped, leaving the four side faces.
            if (side.getAxis() == bore.getAxis()) {
                continue;
            }
            BlockState neighbour = world.apply(head.relative(side));
            // The lobe's shaft must run past the head rather than into it. The lobe state is read
            // through the AXIS property.
            if (neighbour.getBlock() instanceof CamLobeBlock
                    && neighbour.getValue(BlockStateProperties.AXIS) != side.getAxis()) {
                return head.relative(side).immutable();
            }
        }
        return null;
    }
}
