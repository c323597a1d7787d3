/*
 * A cast flywheel block variant using the shared CastFlywheelBlockEntity class under the dual-mass
 * type; that block entity checks for this class before adding its spring pack dial and widening
 * its render box.
 */
package com.ixtano.content.flywheel;

import com.ixtano.registry.CEBlockEntities;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class DualMassFlywheelBlock extends CastFlywheelBlock {

    public DualMassFlywheelBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public Class<CastFlywheelBlockEntity> getBlockEntityClass() {
        return CastFlywheelBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends CastFlywheelBlockEntity> getBlockEntityType() {
        return CEBlockEntities.DUAL_MASS_FLYWHEEL.get();
    }
}
