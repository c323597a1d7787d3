/*
 * Wraps a stack as a Create schematic requirement that is consumed on placement and, beyond the
 * usual stack match, refuses any stack WearService does not report as new.
 */
package com.ixtano.content;

import com.simibubi.create.content.schematics.requirement.ItemRequirement;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** A consumed schematic requirement that only accepts new parts. */
public final class NewPartRequirement extends ItemRequirement.StackRequirement {
    public NewPartRequirement(ItemStack stack) {
        super(stack, ItemRequirement.ItemUseType.CONSUME);
    }

    @Override
    public boolean matches(ItemStack other) {
        // Both checks must pass, so a stack of the right item that is worn is turned down.
        return super.matches(other) && WearService.isNew(other);
    }

    public static ItemRequirement of(ItemStack stack) {
        return new ItemRequirement(new NewPartRequirement(stack));
    }

    /** Requires a new item of the block. */
    public static ItemRequirement block(BlockState state) {
        return of(new ItemStack(state.getBlock().asItem()));
    }
}
