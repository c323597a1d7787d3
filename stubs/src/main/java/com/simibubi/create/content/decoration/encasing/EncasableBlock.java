// Stand-in for Create's EncasableBlock: a block that becomes its encased variant when used with a casing.
package com.simibubi.create.content.decoration.encasing;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

public interface EncasableBlock {

    /** Swaps the block for the variant whose casing the held item is, keeping shared properties. */
    default ItemInteractionResult tryEncase(BlockState state, Level level, BlockPos pos, ItemStack heldItem, Player player,
            InteractionHand hand, BlockHitResult ray) {
        List<Block> variants = EncasingRegistry.getVariants(state.getBlock());
        for (Block variant : variants) {
            if (!(variant instanceof EncasedBlock encased) || !heldItem.is(encased.getCasing().asItem()))
                continue;
            if (level.isClientSide)
                return ItemInteractionResult.SUCCESS;
            // Create hands this swap to the variant's own handleEncasing method; this stub instead
            // sets the variant's default state with each shared property copied over.
            BlockState next = variant.defaultBlockState();
            for (Property<?> property : state.getProperties())
                if (next.hasProperty(property))
                    next = copy(state, next, property);
            level.setBlock(pos, next, Block.UPDATE_ALL);
            level.playSound(null, pos, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 1, 1);
            return ItemInteractionResult.SUCCESS;
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    private static <T extends Comparable<T>> BlockState copy(BlockState from, BlockState to, Property<T> property) {
        return to.setValue(property, from.getValue(property));
    }
}
