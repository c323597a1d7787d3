// Stand-in for Catnip's CachedBuffers: hands out a model buffer for a block state or partial model.
package net.createmod.catnip.render;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public final class CachedBuffers {
    private CachedBuffers() {
    }

    public static SuperByteBuffer block(BlockState state) {
        // A new buffer is made on every call here, while Catnip caches one per state and hands
        // that same buffer back.
        return new SuperByteBuffer(String.valueOf(state));
    }

    public static SuperByteBuffer partial(PartialModel partial, BlockState referenceState) {
        return new SuperByteBuffer(partial.modelLocation() + " for " + referenceState);
    }

    public static SuperByteBuffer partialFacing(PartialModel partial, BlockState referenceState, Direction facing) {
        return new SuperByteBuffer(partial.modelLocation() + " facing " + facing + " for " + referenceState);
    }
}
