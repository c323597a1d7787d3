/*
 * Stores a pipe's casing paint on a plain vanilla block entity, so this class does its own saving
 * and client sync. The paint goes into the saved tag, into the chunk update tag, and into the
 * per-block packet that sendBlockUpdated sends after a change.
 */
package com.ixtano.content.airflow;

import com.ixtano.content.CasingPaint;
import com.ixtano.content.PaintedBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A plain pipe's block entity: it holds only the pipe's paint. */
public class ManifoldBlockEntity extends BlockEntity implements PaintedBlockEntity {
    /**
     * The single holder of the paint; all the reads and writes below go through it.
     */
    private final PaintedBlockEntity.Cell paint = new PaintedBlockEntity.Cell();

    public ManifoldBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public CasingPaint casingPaint() {
        return paint.get();
    }

    @Override
    public void setCasingPaint(CasingPaint dye) {
        paint.set(dye);
        setChanged();
        // Only the server sends the update. On the client, or before the entity is in a level, the
        // paint is stored without syncing.
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        paint.write(tag);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Paint is restored after the base fields, using this entity's position and state.
        paint.read(tag, level, worldPosition, getBlockState());
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Putting the paint in the update tag lets clients see the colour when the chunk first
        // loads, not only after a later change.
        CompoundTag tag = super.getUpdateTag(registries);
        paint.write(tag);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // create(this) builds the packet from getUpdateTag, so every block update carries the
        // paint.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
