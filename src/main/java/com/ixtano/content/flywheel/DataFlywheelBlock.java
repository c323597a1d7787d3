/*
 * A cast flywheel block variant that keeps the shared CastFlywheelBlockEntity class but binds it
 * to the data flywheel block entity type.
 */
package com.ixtano.content.flywheel;

import com.ixtano.registry.CEBlockEntities;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class DataFlywheelBlock extends CastFlywheelBlock {

    public DataFlywheelBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public Class<CastFlywheelBlockEntity> getBlockEntityClass() {
        return CastFlywheelBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends CastFlywheelBlockEntity> getBlockEntityType() {
        // The registered type, not the class, is what sets this block entity apart from the other
        // flywheel variants.
        return CEBlockEntities.DATA_FLYWHEEL.get();
    }
}
