// Stand-in for Create's ConnectedTextureBehaviour: which sprite a face draws and whether it joins its neighbour.
package com.simibubi.create.foundation.block.connected;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ConnectedTextureBehaviour {

    public abstract CTSpriteShiftEntry getShift(BlockState state, Direction direction, TextureAtlasSprite sprite);

    /** Joins with the same block on the other side of the face. */
    public boolean connectsTo(BlockState state, BlockState other, BlockAndTintGetter reader, BlockPos pos, BlockPos otherPos,
            Direction face) {
        return !isBeingBlocked(state, reader, pos, otherPos, face) && state.getBlock() == other.getBlock();
    }

    /** A block in front of the face, toward the other block, hides the join. */
    protected boolean isBeingBlocked(BlockState state, BlockAndTintGetter reader, BlockPos pos, BlockPos otherPos, Direction face) {
        BlockState blocking = reader.getBlockState(otherPos.relative(face));
        return blocking.getBlock() == state.getBlock();
    }

    /** A behaviour that always draws one shift. */
    public abstract static class Base extends ConnectedTextureBehaviour {
    }
}
