// Stand-in for Create's BlockEntityBehaviour: a part of a smart block entity that ticks, saves and syncs with it.
package com.simibubi.create.foundation.blockEntity.behaviour;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public abstract class BlockEntityBehaviour {
    public SmartBlockEntity blockEntity;

    public BlockEntityBehaviour(SmartBlockEntity be) {
        this.blockEntity = be;
    }

    public abstract BehaviourType<?> getType();

    /** First tick of the block entity in a level. */
    public void initialize() {
    }

    public void tick() {
    }

    public void lazyTick() {
    }

    public void write(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
    }

    public void read(CompoundTag nbt, HolderLookup.Provider registries, boolean clientPacket) {
    }

    /** The block was broken: drop or spill what this behaviour holds. */
    public void destroy() {
    }

    /** The block entity left the level. */
    public void unload() {
    }

    /** The key this behaviour's value is copied under by a clipboard; null when it is not copied. */
    public String getClipboardKey() {
        return null;
    }

    public BlockPos getPos() {
        return blockEntity.getBlockPos();
    }

    public Level getWorld() {
        return blockEntity.getLevel();
    }

    /** The behaviour of that type on the block entity at pos, or null. */
    public static <T extends BlockEntityBehaviour> T get(BlockGetter reader, BlockPos pos, BehaviourType<T> type) {
        // Unlike Create, which catches a ConcurrentModificationException from this lookup and
        // treats it as no block entity, this stub lets the exception propagate to the caller.
        BlockEntity be = reader.getBlockEntity(pos);
        return get(be, type);
    }

    public static <T extends BlockEntityBehaviour> T get(BlockEntity be, BehaviourType<T> type) {
        if (be instanceof SmartBlockEntity smart)
            return smart.getBehaviour(type);
        return null;
    }
}
