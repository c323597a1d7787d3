// Stand-in for Create's EncasedFanBlockEntity: pushes air out of its front when turning forwards, pulls when backwards.
package com.simibubi.create.content.kinetics.fan;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class EncasedFanBlockEntity extends KineticBlockEntity {
    public static final float STRESS_IMPACT = 2;

    public EncasedFanBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The direction the air moves: out of FACING at positive speed, into it at negative; null when still. */
    public Direction getAirFlowDirection() {
        float speed = getSpeed();
        if (speed == 0)
            return null;
        Direction facing = getBlockState().getValue(EncasedFanBlock.FACING);
        // Uses the raw speed sign; Create first adjusts it for the facing's axis direction.
        return speed > 0 ? facing : facing.getOpposite();
    }

    @Override
    public float calculateStressApplied() {
        lastStressApplied = STRESS_IMPACT;
        return STRESS_IMPACT;
    }
}
