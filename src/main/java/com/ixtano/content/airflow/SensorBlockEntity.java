/*
 * Forms the base for sensors that the engine feeds each tick. Subclasses call heard() when a
 * reading arrives and setSignal to change the output, while tick counts the quiet ticks and
 * detaches the sensor once there are more than SILENCE. Only the signal is saved and synced; the
 * quiet counter lives in memory.
 */
package com.ixtano.content.airflow;

import com.ixtano.engine.topology.EngineMember;
import com.simibubi.create.api.equipment.goggles.IHaveGoggleInformation;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A sensor in a port network: the engine hands it a reading every tick, and it puts out a redstone
 * signal from it. A sensor that hears nothing for a while is off its engine.
 */
public abstract class SensorBlockEntity extends SmartBlockEntity implements IHaveGoggleInformation, EngineMember {
    /** Ticks without a reading after which the sensor counts itself off its engine. */
    private static final int SILENCE = 40;

    /**
     * The redstone strength that SensorBlock.getSignal returns; it is saved, so the output holds
     * across a reload.
     */
    private int signal;
    /**
     * Ticks since the last heard(); it is not saved, so it starts again at 0 after a load.
     */
    private int silent;

    protected SensorBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    /** Whether the engine is feeding this sensor readings. */
    public abstract boolean onEngine();

    @Override
    public void tick() {
        super.tick();
        // Only the server counts, and only while onEngine() is true; otherwise silent stays where
        // it was.
        if (level == null || level.isClientSide || !onEngine()) return;
        // With SILENCE at 40, ++silent > 40 first holds on the 41st tick with no heard(), about
        // two seconds at 20 ticks per second.
        if (++silent > SILENCE) detachFromEngine();
    }

    /** A reading arrived. */
    protected void heard() {
        silent = 0;
    }

    public int signal() {
        return signal;
    }

    /** Sets the redstone output, telling the neighbours when it changes. */
    protected void setSignal(int next) {
        // An unchanged value returns early, so neighbours are updated only on a real change.
        if (next == signal) return;
        signal = next;
        setChanged();
        // updateNeighborsAt makes adjacent blocks query getSignal again and see the new strength.
        if (level != null && !level.isClientSide) level.updateNeighborsAt(worldPosition, getBlockState().getBlock());
    }

    /** What the goggles show has changed: send it. */
    protected void displayChanged() {
        setChanged();
        // sendData sends the fresh write() tag to clients.
        sendData();
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putInt("Signal", signal);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        signal = tag.getInt("Signal");
    }
}
