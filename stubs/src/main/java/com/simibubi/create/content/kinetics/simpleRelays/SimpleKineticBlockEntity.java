// Stand-in for Create's SimpleKineticBlockEntity: the plain block entity of shafts and cogwheels.
package com.simibubi.create.content.kinetics.simpleRelays;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * This stub adds nothing to its parent, whereas Create's version also links large cogs to their
 * diagonal neighbours.
 */
public class SimpleKineticBlockEntity extends KineticBlockEntity {

    public SimpleKineticBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
