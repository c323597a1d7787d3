package com.ixtano.content.muffler;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The muffler: an exhaust canister with no behaviour beyond the shared base.
 */
public class MufflerBlock extends ExhaustCanisterBlock {

    /**
     * All pipe, shape, rotation and topology behaviour comes from ExhaustCanisterBlock.
     */
    public MufflerBlock(final BlockBehaviour.Properties properties) {
        super(properties);
    }
}
