// Stand-in for Create's BlockHelper: small block state checks.
package com.simibubi.create.foundation.utility;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

public final class BlockHelper {
    private BlockHelper() {
    }

    /** False only for a block that can be lit and is not (an unlit campfire). */
    public static boolean isNotUnheated(BlockState state) {
        // Unlike Create, any block with LIT counts, not only campfires, and blaze burner heat is
        // never checked.
        return !state.hasProperty(BlockStateProperties.LIT) || state.getValue(BlockStateProperties.LIT);
    }
}
