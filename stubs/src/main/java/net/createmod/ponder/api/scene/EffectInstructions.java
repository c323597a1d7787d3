// Stand-in for Ponder's effect instructions.
package net.createmod.ponder.api.scene;

import net.minecraft.core.BlockPos;

public interface EffectInstructions {
    void indicateRedstone(BlockPos pos);
}
