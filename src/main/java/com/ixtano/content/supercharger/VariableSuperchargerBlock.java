package com.ixtano.content.supercharger;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The variable-drive supercharger; its block entity reads the kind from the block.
 */
public class VariableSuperchargerBlock extends SuperchargerBlock {
    public VariableSuperchargerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public boolean variableDrive() {
        // Makes its block entity cut drag to 70% and show the overdrive line.
        return true;
    }
}
