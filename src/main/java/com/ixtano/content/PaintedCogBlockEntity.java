/*
 * Keeps a casing paint alongside the rotation state of Create's cogwheel entity. The paint sits in
 * a Cell and is saved and synced through the same write/read pair as the kinetic data. Each paint
 * change marks the entity dirty and pushes the new state to clients.
 */
package com.ixtano.content;

import com.simibubi.create.content.kinetics.simpleRelays.SimpleKineticBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A cogwheel in an engine casing: a kinetic block entity that also holds the casing's paint. */
public class PaintedCogBlockEntity extends SimpleKineticBlockEntity implements PaintedBlockEntity {
    /**
     * Holds the current paint and encodes it into the entity's tag, so this class only forwards to
     * it.
     */
    private final PaintedBlockEntity.Cell paint = new PaintedBlockEntity.Cell();

    public PaintedCogBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public CasingPaint casingPaint() {
        return paint.get();
    }

    @Override
    public void setCasingPaint(CasingPaint dye) {
        paint.set(dye);
        // setChanged marks the chunk for saving; sendData then sends the updated tag so clients
        // redraw the casing.
        setChanged();
        sendData();
    }

    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        paint.write(tag);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);
        // The paint is read after super.read, so the kinetic state is already restored when the
        // Cell gets the block state.
        paint.read(tag, level, worldPosition, getBlockState());
    }
}
