// Stand-in for Create's ItemRequirement: the items a schematicannon needs to place a block.
package com.simibubi.create.content.schematics.requirement;

import com.simibubi.create.api.schematic.requirement.SpecialBlockItemRequirement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ItemRequirement {
    public static final ItemRequirement NONE = new ItemRequirement(Collections.emptyList());
    public static final ItemRequirement INVALID = new ItemRequirement(Collections.emptyList());

    protected final List<StackRequirement> requiredItems;

    public ItemRequirement(List<StackRequirement> requiredItems) {
        this.requiredItems = requiredItems;
    }

    public ItemRequirement(StackRequirement stackRequirement) {
        this(List.of(stackRequirement));
    }

    public ItemRequirement(ItemUseType usage, ItemStack stack) {
        this(new StackRequirement(stack, usage));
    }

    public ItemRequirement(ItemUseType usage, Item item) {
        this(usage, new ItemStack(item));
    }

    /** What placing the state needs: the block's own rule, else its item, else nothing. */
    public static ItemRequirement of(BlockState state, BlockEntity be) {
        // Only the block's item, once, is counted here; Create's version also adds a block
        // entity's own requirement and covers blocks such as double slabs that need more than one
        // item.
        Block block = state.getBlock();
        if (block instanceof SpecialBlockItemRequirement special)
            return special.getRequiredItems(state, be);
        if (state.isAir())
            return NONE;
        Item item = block.asItem();
        if (item == null)
            return INVALID;
        return new ItemRequirement(ItemUseType.CONSUME, item);
    }

    public boolean isEmpty() {
        return this != INVALID && requiredItems.isEmpty();
    }

    public boolean isInvalid() {
        return this == INVALID;
    }

    public List<StackRequirement> getRequiredItems() {
        return requiredItems;
    }

    /** Both requirements' items together. */
    public ItemRequirement union(ItemRequirement other) {
        if (this.isInvalid() || other.isInvalid())
            return INVALID;
        if (other.isEmpty())
            return this;
        if (this.isEmpty())
            return other;
        List<StackRequirement> all = new ArrayList<>(requiredItems);
        all.addAll(other.requiredItems);
        return new ItemRequirement(all);
    }

    public enum ItemUseType {
        CONSUME, DAMAGE
    }

    /** One stack and how it is used. */
    public static class StackRequirement {
        public final ItemStack stack;
        public final ItemUseType usage;

        public StackRequirement(ItemStack stack, ItemUseType usage) {
            this.stack = stack;
            this.usage = usage;
        }

        public boolean matches(ItemStack other) {
            return ItemStack.isSameItem(stack, other);
        }
    }
}
