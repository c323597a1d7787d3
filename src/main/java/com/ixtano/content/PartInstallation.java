package com.ixtano.content;

import com.ixtano.content.rotor.RotorMake;
import com.simibubi.create.content.schematics.requirement.ItemRequirement;
import com.tterrag.registrate.util.entry.ItemEntry;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

import org.jetbrains.annotations.Nullable;

/**
 * Install, remove and requirement derivation for accessory parts, written once for every block
 * that carries them.
 *
 * <p>Each fitted part is recorded as a {@link BooleanProperty} on the block state, so installing
 * or removing a part rewrites the block state.
 */
public final class PartInstallation {

    /**
     * One part role a block can carry.
     *
     * <p>{@code grade}, when set, marks that the graded form {@code gradeItem} is fitted.
     *
     * <p>{@code requires}, when set, gates installation on that other property being true; the
     * player is told why through the {@code needs} translation key suffix.
     *
     * <p>{@code compressions} lets the slot take high- and low-compression forms of the part,
     * recorded in an extra {@link PartCompression} property.
     *
     * <p>{@code makes} does the same for the lightweight and precision {@link RotorMake}s.
     */
    public record Slot(BooleanProperty property, ItemEntry<Item> item,
                       @Nullable BooleanProperty grade, @Nullable ItemEntry<Item> gradeItem,
                       @Nullable BooleanProperty requires, @Nullable String needs,
                       @Nullable Compressions compressions, @Nullable Makes makes) {

        public Slot(BooleanProperty property, ItemEntry<Item> item) {
            // Plain slot, with no grade, gate, compressions or makes.
            this(property, item, null, null, null, null, null, null);
        }

        public Slot(BooleanProperty property, ItemEntry<Item> item, @Nullable BooleanProperty grade, @Nullable ItemEntry<Item> gradeItem) {
            this(property, item, grade, gradeItem, null, null, null, null);
        }

        public Slot(BooleanProperty property, ItemEntry<Item> item, BooleanProperty requires) {
            // The gated form defaults the message suffix to "needs_injector".
            this(property, item, null, null, requires, "needs_injector", null, null);
        }

        public Slot(BooleanProperty property, ItemEntry<Item> item, BooleanProperty requires, String needs) {
            this(property, item, null, null, requires, needs, null, null);
        }

        /** This slot, also accepting high- and low-compression parts. */
        public Slot withCompressions(EnumProperty<PartCompression> which, ItemEntry<Item> high, ItemEntry<Item> low) {
            return new Slot(this.property, this.item, this.grade, this.gradeItem, this.requires, this.needs,
                    new Compressions(which, high, low), this.makes);
        }

        /** This slot, also accepting lightweight and precision parts. */
        public Slot withMakes(EnumProperty<RotorMake> which, ItemEntry<Item> lightweight, ItemEntry<Item> precision) {
            return new Slot(this.property, this.item, this.grade, this.gradeItem, this.requires, this.needs,
                    this.compressions, new Makes(which, lightweight, precision));
        }

        /**
         * The stack for the part fitted in {@code state}: the compression form, else the make
         * form, else the graded part, else the plain part.
         */
        public ItemStack fitted(BlockState state) {
            // Compression is checked first because fitting a compression part also sets the grade.
            // Checked in the other order, a compression part would come back as the graded item.
            if (this.compressions != null && state.getValue(this.compressions.property()) != PartCompression.STANDARD) {
                return this.compressions.item(state.getValue(this.compressions.property())).asStack();
            }
            if (this.makes != null && state.getValue(this.makes.property()) != RotorMake.STANDARD) {
                return this.makes.item(state.getValue(this.makes.property())).asStack();
            }
            return this.grade != null && state.getValue(this.grade) ? this.gradeItem.asStack() : this.item.asStack();
        }

        /** This slot with its property cleared, and any sub-state it carried reset. */
        public BlockState emptied(BlockState state) {
            // Resetting the grade, make and compression means a plain part fitted later does not
            // inherit the last part's sub-state.
            BlockState next = state.setValue(this.property, false);
            if (this.grade != null) next = next.setValue(this.grade, false);
            if (this.makes != null) next = next.setValue(this.makes.property(), RotorMake.STANDARD);
            return this.compressions == null ? next : next.setValue(this.compressions.property(),
                    PartCompression.STANDARD);
        }

        /**
         * This slot fitted from {@code stack} into {@code state}, or {@code null} when
         * {@code stack} is not one of its parts.
         */
        @Nullable
        BlockState filledWith(BlockState state, ItemStack stack) {
            // The plain item wins over every other form. Returns null when no form of the slot
            // matches the stack.
            if (this.item.isIn(stack)) return state.setValue(this.property, true);
            if (this.gradeItem != null && this.gradeItem.isIn(stack)) {
                return state.setValue(this.property, true).setValue(this.grade, true);
            }
            if (this.makes != null) {
                // Only the non-standard makes have items. STANDARD is the plain part matched
                // above.
                for (RotorMake make : new RotorMake[] {RotorMake.LIGHTWEIGHT, RotorMake.PRECISION}) {
                    if (this.makes.item(make).isIn(stack)) {
                        return state.setValue(this.property, true).setValue(this.makes.property(), make);
                    }
                }
            }
            // A slot with no compression role cannot match any further item.
            if (this.compressions == null) return null;

            for (PartCompression compression : new PartCompression[] {
                    PartCompression.HIGH, PartCompression.LOW
            }) {
                if (this.compressions.item(compression).isIn(stack)) {
                    BlockState next = state.setValue(this.property, true)
                            .setValue(this.compressions.property(), compression);
                    // A compression part also marks the slot graded, when it has a grade.
                    return this.grade == null ? next : next.setValue(this.grade, true);
                }
            }

            return null;
        }
    }

    /**
     * The compression role of a {@link Slot}: the property holding the fitted
     * {@link PartCompression}, and the items for its high and low forms.
     */
    public record Compressions(EnumProperty<PartCompression> property, ItemEntry<Item> high, ItemEntry<Item> low) {
        ItemEntry<Item> item(PartCompression compression) {
            return compression == PartCompression.HIGH ? this.high : this.low;
        }
    }

    /**
     * The make role of a {@link Slot}: the property holding the fitted {@link RotorMake}, and
     * the items for its lightweight and precision forms.
     */
    public record Makes(EnumProperty<RotorMake> property, ItemEntry<Item> lightweight, ItemEntry<Item> precision) {
        ItemEntry<Item> item(RotorMake make) {
            return make == RotorMake.LIGHTWEIGHT ? this.lightweight : this.precision;
        }
    }

    private PartInstallation() {
    }

    /**
     * Fit the held part into the first empty slot that takes it. If that slot requires another
     * part that is not fitted, the player is told what is missing instead.
     *
     * @return {@link ItemInteractionResult#PASS_TO_DEFAULT_BLOCK_INTERACTION} when no slot takes
     *     the stack
     */
    public static ItemInteractionResult tryInstall(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                                   Player player, Slot... slots) {
        for (Slot slot : slots) {
            // Filled slots are skipped, so a part goes into the first empty slot in argument order
            // that accepts it.
            if (state.getValue(slot.property)) continue;

            // Reporting success here stops the default block interaction, and the stack is left
            // untouched.
            if (slot.requires != null && !state.getValue(slot.requires) && slot.item.isIn(stack)) {
                if (!level.isClientSide) {
                    player.displayClientMessage(
                            Component.translatable(
                                    "create_engines.part." + slot.needs), true);
                }
                // Both sides report success, but only the server shows the message.
                return ItemInteractionResult.sidedSuccess(level.isClientSide);
            }

            BlockState next = slot.filledWith(state, stack);
            if (next != null) {
                if (!level.isClientSide) {
                    // Only the server rewrites the state, takes one item unless the player is in
                    // creative, and plays the sound.
                    level.setBlockAndUpdate(pos, next);
                    if (!player.isCreative()) stack.shrink(1);
                    level.playSound(null, pos, SoundEvents.NETHERITE_BLOCK_PLACE,
                            SoundSource.BLOCKS, 0.6f, 1.4f);
                }
                return ItemInteractionResult.sidedSuccess(level.isClientSide);
            }
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    /**
     * Adjusts a part's stack before it is handed back or dropped. {@link #NONE} leaves it as it is.
     */
    @FunctionalInterface
    public interface Dresser {
        /**
         * Returns the stack it is given, unchanged.
         */
        Dresser NONE = (slot, part) -> part;

        ItemStack dress(Slot slot, ItemStack part);
    }

    /**
     * Pull the last fitted part out and hand it back, only while the player is sneaking.
     *
     * @return whether a part was removed
     */
    public static boolean tryRemove(BlockState state, Level level, BlockPos pos, Player player, Slot... slots) {
        return tryRemove(state, level, pos, player, Dresser.NONE, slots);
    }

    /**
     * {@link #tryRemove}, passing the {@link Slot#fitted fitted part} through {@code dresser}
     * before it is handed back.
     */
    public static boolean tryRemove(BlockState state, Level level, BlockPos pos, Player player,
                                    Dresser dresser, Slot... slots) {
        // Without sneaking, the interaction is left for other handling.
        if (!player.isShiftKeyDown()) return false;

        // Walking from the end takes parts off in reverse of the order tryInstall fills them. Only
        // one part comes off per call.
        for (int i = slots.length - 1; i >= 0; i--) {
            Slot slot = slots[i];
            if (!state.getValue(slot.property)) continue;

            if (!level.isClientSide) {
                // The stack is read before the slot is cleared, so it keeps its grade, make or compression.
                ItemStack part = dresser.dress(slot, slot.fitted(state));
                level.setBlockAndUpdate(pos, slot.emptied(state));
                if (!player.isCreative()) player.getInventory().placeItemBackInInventory(part);
                level.playSound(null, pos, SoundEvents.NETHERITE_BLOCK_BREAK,
                        SoundSource.BLOCKS, 0.6f, 1.4f);
            }
            // Returns true on the client too, so both sides agree that a part was taken.
            return true;
        }
        return false;
    }

    /**
     * The items needed to place {@code state}: the block itself, unioned with every part
     * currently fitted to it.
     */
    public static ItemRequirement requirement(BlockState state, Slot... slots) {
        // Each fitted part's stack comes from Slot.fitted, so the requirement names the exact form
        // that is fitted.
        ItemRequirement needed = NewPartRequirement.block(state);
        for (Slot slot : slots) {
            if (state.getValue(slot.property)) {
                needed = needed.union(NewPartRequirement.of(slot.fitted(state)));
            }
        }
        return needed;
    }

    /**
     * Drop {@code state}'s fitted parts when the block is removed on the server, unless it is
     * being moved or replaced by the same block.
     */
    public static void dropParts(BlockState state, Level level, BlockPos pos, BlockState newState,
                                 boolean moved, Slot... slots) {
        dropParts(state, level, pos, newState, moved, Dresser.NONE, slots);
    }

    /** {@link #dropParts}, passing each part through {@code dresser} before it drops. */
    public static void dropParts(BlockState state, Level level, BlockPos pos, BlockState newState,
                                 boolean moved, Dresser dresser, Slot... slots) {
        // A state change to the same block keeps the parts in the state. This covers the rewrites
        // done by tryInstall and tryRemove, which would otherwise drop a copy of every part. Moved
        // blocks carry their state with them.
        if (level.isClientSide || moved || state.is(newState.getBlock())) return;

        for (Slot slot : slots) {
            if (state.getValue(slot.property)) {
                Block.popResource(level, pos, dresser.dress(slot, slot.fitted(state)));
            }
        }
    }
}
