// Stand-in for Create's SplitShaftBlockEntity: a block whose faces pass rotation on at their own ratios.
package com.simibubi.create.content.kinetics.transmission;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public abstract class SplitShaftBlockEntity extends KineticBlockEntity {

    public SplitShaftBlockEntity(BlockEntityType<?> typeIn, BlockPos pos, BlockState state) {
        super(typeIn, pos, state);
    }

    /** The ratio of a face's speed to this block's speed; 0 cuts the link through that face. */
    public abstract float getRotationSpeedModifier(Direction face);
}
