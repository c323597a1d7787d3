// Stand-in for Create's DisplayLinkContext: where a display link reads from, and the source's saved settings.
package com.simibubi.create.content.redstone.displayLink;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class DisplayLinkContext {
    private final Level level;
    private final BlockPos sourcePos;
    private final CompoundTag sourceConfig;

    /**
     * Takes the position and config directly, where Create's context reads both from the link
     * block entity.
     */
    public DisplayLinkContext(Level level, BlockPos sourcePos, CompoundTag sourceConfig) {
        this.level = level;
        this.sourcePos = sourcePos;
        this.sourceConfig = sourceConfig;
    }

    public Level level() {
        return level;
    }

    public BlockPos getSourcePos() {
        return sourcePos;
    }

    public BlockState getSourceBlockState() {
        return level.getBlockState(sourcePos);
    }

    public BlockEntity getSourceBlockEntity() {
        return level.getBlockEntity(sourcePos);
    }

    public CompoundTag sourceConfig() {
        return sourceConfig;
    }
}
