/*
 * Defines how block entities expose and store a casing dye under the "Paint" string key, with Cell
 * as a holder they can delegate to.
 */
package com.ixtano.content;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public interface PaintedBlockEntity {

    CasingPaint casingPaint();

    void setCasingPaint(CasingPaint paint);

    static CasingPaint at(BlockGetter level, BlockPos pos) {
        // Gives NONE when the level or position is null or the block entity is not painted.
        return level != null && pos != null
                && level.getBlockEntity(pos) instanceof PaintedBlockEntity painted
                ? painted.casingPaint()
                : CasingPaint.NONE;
    }

    String KEY = "Paint";

    static CasingPaint read(CompoundTag tag) {
        // NONE is never written, so a missing key reads back as NONE, as does a key holding a
        // non-string.
        return tag.contains(KEY, Tag.TAG_STRING) ? CasingPaint.byName(tag.getString(KEY)) : CasingPaint.NONE;
    }

    static void write(CompoundTag tag, CasingPaint paint) {
        if (paint != CasingPaint.NONE) tag.putString(KEY, paint.getSerializedName());
    }

    final class Cell {
        private CasingPaint paint = CasingPaint.NONE;

        public CasingPaint get() {
            return paint;
        }

        public void set(CasingPaint paint) {
            // A null paint is stored as NONE, so get() never returns null.
            this.paint = paint == null ? CasingPaint.NONE : paint;
        }

        public void write(CompoundTag tag) {
            PaintedBlockEntity.write(tag, paint);
        }

        public void read(CompoundTag tag, Level level, BlockPos pos, BlockState state) {
            CasingPaint before = paint;
            paint = PaintedBlockEntity.read(tag);
            // On the client, a changed paint calls sendBlockUpdated with the same state as old and
            // new; on the server, or when the paint is unchanged, read only stores the value.
            if (before != paint && level != null && level.isClientSide) {
                level.sendBlockUpdated(pos, state, state, 0);
            }
        }
    }
}
