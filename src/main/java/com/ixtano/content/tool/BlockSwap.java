package com.ixtano.content.tool;

import com.ixtano.content.Encasing;
import com.ixtano.content.cylinder.CylinderBlock;
import com.ixtano.content.head.CylinderHeadBlock;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Swaps a block in place while keeping its block entity's contents: the entity's nbt is carried across to the new block.
 */
final class BlockSwap {
    private static final List<BooleanProperty> HELD = List.of(CylinderBlock.HAS_PISTON, CylinderBlock.HAS_ROD, CylinderHeadBlock.HAS_INJECTOR,
            CylinderHeadBlock.HAS_SPARK_PLUG, CylinderHeadBlock.HAS_ASSIST, CylinderHeadBlock.HAS_COIL, Encasing.ENCASED);

    private BlockSwap() {
    }

    static void keepingContents(Level level, BlockPos pos, BlockState next) {
        BlockEntity old = level.getBlockEntity(pos);
        // Saved before any change, since the old entity is removed below.
        CompoundTag saved = old == null ? null : old.saveWithoutMetadata(level.registryAccess());
        // Clear the held parts and rings and remove the old entity before placing the new block,
        // so the contents live on only in the saved nbt.
        BlockState empty = level.getBlockState(pos);
        // The held parts and rings are cleared on the interim state.
        for (BooleanProperty held : HELD) {
            if (empty.hasProperty(held)) {
                empty = empty.setValue(held, false);
            }
        }
        if (empty.hasProperty(CylinderBlock.RINGS)) {
            empty = empty.setValue(CylinderBlock.RINGS, 0);
        }
        // The interim state goes to clients without neighbour updates.
        level.setBlock(pos, empty, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        level.removeBlockEntity(pos);
        // Placing the new block makes its entity fresh, to be filled from the saved nbt.
        level.setBlockAndUpdate(pos, next);
        BlockEntity placed = level.getBlockEntity(pos);
        // If either side has no block entity, the block is swapped with nothing carried across.
        if (saved != null && placed != null) {
            placed.loadWithComponents(saved, level.registryAccess());
            // Marked changed so the loaded contents get saved, then sent to clients.
            placed.setChanged();
            level.sendBlockUpdated(pos, next, next, Block.UPDATE_ALL);
        }
    }
}
