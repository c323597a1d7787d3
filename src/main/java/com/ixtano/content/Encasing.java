package com.ixtano.content;

import com.ixtano.advancement.Achievements;
import com.ixtano.advancement.Milestone;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Shared handling for encasing parts with engine casing and reading their casing state.
 */
public final class Encasing {

    private Encasing() {}

    /** Whether the part wears a casing. */
    public static final net.minecraft.world.level.block.state.properties.BooleanProperty ENCASED =
        net.minecraft.world.level.block.state.properties.BooleanProperty.create("encased");

    /** Set when the part is cased with the {@link CasingStyle#WINDOW} casing. */
    public static final net.minecraft.world.level.block.state.properties.BooleanProperty WINDOWED =
        net.minecraft.world.level.block.state.properties.BooleanProperty.create("windowed");

    /** The casing style of a cased part, other than the window. */
    public static final net.minecraft.world.level.block.state.properties.EnumProperty<CasingStyle> STYLE =
        net.minecraft.world.level.block.state.properties.EnumProperty.create("casing_style", CasingStyle.class,
            CasingStyle.PLAIN, CasingStyle.RIVETED, CasingStyle.LOUVRED);

    /** The paint property, shared with the engine casing block. */
    public static final net.minecraft.world.level.block.state.properties.EnumProperty<CasingPaint> PAINT =
        EngineCasingBlock.PAINT;

    /** A cased part is a full block; a bare one keeps its own shape. */
    public static VoxelShape shape(BlockState state, VoxelShape bare) {
        // Throws for a state without ENCASED, so only blocks that declare it may use these
        // helpers.
        return state.getValue(ENCASED) ? Shapes.block() : bare;
    }

    /** A cased part renders its baked model; a bare one is animated. */
    public static RenderShape renderShape(BlockState state) {
        return state.getValue(ENCASED) ? RenderShape.MODEL : RenderShape.ENTITYBLOCK_ANIMATED;
    }

    /**
     * Cases a bare part with the held casing item, or paints an already-cased one
     * ({@link CasingPaint#apply}). Consumes one item unless the player is creative, and passes
     * the interaction through otherwise.
     */
    public static net.minecraft.world.ItemInteractionResult encase(ItemStack stack, BlockState state, Level level,
        BlockPos pos, Player player) {
        // On a cased part the item is only treated as paint. A different casing item does not
        // restyle it.
        if (state.getValue(ENCASED))
            return CasingPaint.apply(stack, state, level, pos, player);
        CasingStyle chosen = CasingStyle.ofItem(stack);
        // && binds tighter than ||. A window needs canHaveWindow, and parts without STYLE are
        // never cased.
        if (chosen == null
            || chosen == CasingStyle.WINDOW && !canHaveWindow(state)
            || !state.hasProperty(STYLE))
            return net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (!level.isClientSide) {
            BlockState cased = state.setValue(ENCASED, true);
            // The window style is stored as its own flag, the others in STYLE.
            if (chosen == CasingStyle.WINDOW)
                cased = cased.setValue(WINDOWED, true);
            else
                cased = cased.setValue(STYLE, chosen);
            level.setBlock(pos, cased, Block.UPDATE_ALL);
            level.playSound(null, pos, state.getSoundType().getPlaceSound(), SoundSource.BLOCKS, 1f, 0.8f);
            if (!player.isCreative())
                stack.shrink(1);
            // Awarded only on the server, after the block has changed.
            Achievements.award(level, java.util.List.of(pos), Milestone.ENCASED);
        }
        return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Removes the casing from a cased part and gives the casing item back, unless the player is
     * creative. Returns null for a part that is already bare.
     */
    public static net.minecraft.world.InteractionResult uncase(BlockState state, net.minecraft.world.item.context.UseOnContext context) {
        // Returns null rather than a pass result for a bare part, so callers must check for null.
        if (!state.getValue(ENCASED))
            return null;
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        if (!level.isClientSide) {
            // Sets STYLE without checking for it, so only parts with STYLE may be uncased.
            BlockState bare = state.setValue(ENCASED, false).setValue(STYLE, CasingStyle.PLAIN);
            // The paint goes with the casing.
            if (state.hasProperty(PAINT))
                bare = bare.setValue(PAINT, CasingPaint.NONE);
            else if (level.getBlockEntity(pos) instanceof com.ixtano.content.PaintedBlockEntity painted)
                painted.setCasingPaint(CasingPaint.NONE);
            // WINDOWED is cleared only on parts that declare it, since setValue throws otherwise.
            if (state.hasProperty(WINDOWED))
                bare = bare.setValue(WINDOWED, false);
            level.setBlock(pos, bare, Block.UPDATE_ALL);
            level.playSound(null, pos, state.getSoundType().getBreakSound(), SoundSource.BLOCKS, 0.8f, 1.1f);
            Player player = context.getPlayer();
            if (player == null || !player.isCreative()) {
                // Reads the old state, so the returned casing matches the style that was worn.
                ItemStack casing = casingStack(state);
                // With no player the casing pops out at the block instead.
                if (player != null)
                    player.getInventory().placeItemBackInInventory(casing);
                else
                    net.minecraft.world.level.block.Block.popResource(level, pos, casing);
            }
        }
        return net.minecraft.world.InteractionResult.sidedSuccess(level.isClientSide);
    }

    /**
     * Drops the casing when a cased part is removed, unless it was moved by a piston or is being
     * replaced by the same block. Call from {@code onRemove}.
     */
    public static void dropOnRemove(BlockState state, Level level, BlockPos pos, BlockState newState,
        boolean movedByPiston) {
        // A replacement by the same block is only a state change, such as painting or uncasing,
        // and drops nothing. A piston move keeps the casing on the block.
        if (!level.isClientSide && !movedByPiston && state.getValue(ENCASED) && !state.is(newState.getBlock()))
            net.minecraft.world.level.block.Block.popResource(level, pos, casingStack(state));
    }

    /** Parts with the {@link #WINDOWED} property can take the window casing, except rotor housings. */
    public static boolean canHaveWindow(BlockState state) {
        // Rotor housings are excluded even when they declare WINDOWED.
        return state.hasProperty(WINDOWED) && !(state.getBlock() instanceof
            com.ixtano.content.rotor.RotorHousingBlock);
    }

    /** The part's current casing style. */
    public static CasingStyle styleOf(BlockState state) {
        // WINDOWED takes precedence over STYLE, because encasing with a window never changes
        // STYLE.
        if (state.hasProperty(WINDOWED) && state.getValue(WINDOWED))
            return CasingStyle.WINDOW;
        return state.hasProperty(STYLE) ? state.getValue(STYLE) : CasingStyle.PLAIN;
    }

    /** The casing item a cased part gives back. */
    public static net.minecraft.world.item.ItemStack casingStack(BlockState state) {
        // A bare part still yields its style's stack. Callers only ask for the cased ones.
        return styleOf(state).casingStack();
    }
}
