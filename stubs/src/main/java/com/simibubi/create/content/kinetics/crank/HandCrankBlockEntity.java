// Stand-in for Create's HandCrankBlockEntity: a generator that turns at 32 rpm for a short while after each use.
package com.simibubi.create.content.kinetics.crank;

import com.simibubi.create.content.kinetics.base.GeneratingKineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class HandCrankBlockEntity extends GeneratingKineticBlockEntity {
    public static final int SPEED = 32;
    public static final int TURN_TICKS = 10;
    /**
     * Fixed here; Create reads a hand crank's stress capacity from its config.
     */
    public static final float CAPACITY = 8;

    public int inUse;
    public boolean backwards;

    public HandCrankBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public void turn(boolean back) {
        boolean update = getGeneratedSpeed() == 0 || back != backwards;
        inUse = TURN_TICKS;
        backwards = back;
        if (update)
            updateGeneratedRotation();
    }

    @Override
    public float getGeneratedSpeed() {
        return inUse == 0 ? 0 : backwards ? -SPEED : SPEED;
    }

    @Override
    public float calculateAddedStressCapacity() {
        lastCapacityProvided = CAPACITY;
        return CAPACITY;
    }

    @Override
    public void tick() {
        super.tick();
        if (inUse > 0 && --inUse == 0 && level != null && !level.isClientSide)
            updateGeneratedRotation();
    }

    @Override
    protected void write(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        compound.putInt("InUse", inUse);
        compound.putBoolean("Backwards", backwards);
        super.write(compound, registries, clientPacket);
    }

    @Override
    protected void read(CompoundTag compound, HolderLookup.Provider registries, boolean clientPacket) {
        inUse = compound.getInt("InUse");
        backwards = compound.getBoolean("Backwards");
        super.read(compound, registries, clientPacket);
    }
}
