/*
 * Looks up a neighbouring block entity only when its chunk is already loaded, and returns null
 * otherwise.
 */
package com.ixtano.engine;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import org.jetbrains.annotations.Nullable;

/**
 * Block entities read only where their chunk is loaded, so that a look at a neighbour never loads
 * or generates a chunk.
 */
public final class LoadedBlocks {
    private LoadedBlocks() {}

    /** The block entity at {@code pos}, or null when there is none or its chunk isn't loaded. */
    public static @Nullable BlockEntity blockEntity(@Nullable Level level, BlockPos pos) {
        // The isLoaded check comes first so getBlockEntity is never asked about an unloaded
        // position; a null level also gives null.
        if (level == null || !level.isLoaded(pos)) return null;
        return level.getBlockEntity(pos);
    }
}
