// Stand-in for Create's CreativeMotorBlockEntity: a generator whose speed is a dial (-256..256 rpm) with ample capacity.
package com.simibubi.create.content.kinetics.motor;

import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import com.simibubi.create.foundation.blockEntity.behaviour.ValueBoxTransform;
import com.simibubi.create.foundation.blockEntity.behaviour.scrollValue.ScrollValueBehaviour;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class CreativeMotorBlockEntity extends GeneratingKineticBlockEntity {
    public static final int DEFAULT_SPEED = 16;
    /**
     * The limit is fixed here, whereas Create reads the motor's top speed from its server config.
     */
    public static final int MAX_SPEED = 256;
    /** Stress capacity per rpm; enough for anything the console builds. */
    public static final float CAPACITY = 16384;

    public ScrollValueBehaviour generatedSpeed;

    public CreativeMotorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        super.addBehaviours(behaviours);
        generatedSpeed = new ScrollValueBehaviour(Component.literal("Rotation Speed"), this, new MotorValueBox());
        generatedSpeed.between(-MAX_SPEED, MAX_SPEED);
        generatedSpeed.value = DEFAULT_SPEED;
        generatedSpeed.withFormatter(v -> v + " RPM");
        generatedSpeed.withCallback(v -> updateGeneratedRotation());
        behaviours.add(generatedSpeed);
    }

    /** Sets the dial, which re-drives the network. */
    public void setGeneratedSpeed(int rpm) {
        generatedSpeed.setValue(rpm);
    }

    @Override
    public float getGeneratedSpeed() {
        // The dial value is returned as it is here, whereas Create's motor passes it through
        // convertToDirection with the block's facing, so the sign of its speed follows that
        // facing.
        return generatedSpeed == null ? 0 : generatedSpeed.getValue();
    }

    @Override
    public float calculateAddedStressCapacity() {
        lastCapacityProvided = CAPACITY;
        return CAPACITY;
    }

    private static class MotorValueBox extends ValueBoxTransform.Sided {
        @Override
        protected Vec3 getSouthLocation() {
            return new Vec3(0.5, 0.5, 12.5 / 16);
        }

        @Override
        protected boolean isSideActive(BlockState state, Direction direction) {
            return direction.getAxis() != state.getValue(CreativeMotorBlock.FACING).getAxis();
        }
    }
}
