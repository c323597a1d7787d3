/*
 * A turbocharger block that keeps all of its base block's behaviour but reports variable geometry
 * as true.
 */
package com.ixtano.content.turbo;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A turbocharger with variable geometry.
 */
public class VariableTurbochargerBlock extends TurbochargerBlock {
    public VariableTurbochargerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public boolean variableGeometry() {
        return true;
    }
}
