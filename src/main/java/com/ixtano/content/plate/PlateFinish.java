package com.ixtano.content.plate;

import com.ixtano.content.CasingPaint;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/** What ink does to a finished plate. */
public final class PlateFinish {

    /** The share of a tint the enamel shows. */
    static final double ENAMEL_LEVEL = 0.89;

    /** The share of its paint's colour a rim shows. */
    static final double RIM_SHADE = 0.8;

    /** Dark lettering colour for pale faces. */
    static final int DARK_TEXT = 0x0C0804;

    /** Pale lettering colour for dark faces. */
    static final int PALE_TEXT = 0xFFF8E8;

    /** Lettering colour on an unpainted plate. */
    static final int BARE_TEXT = 0x170F04;

    /** The colour of an unpainted plate's face. */
    public static final int BRASS = 0xE1B462;

    /** How far stale figures are blended toward the face under them. */
    static final double DIM = 0.55;

    private PlateFinish() {}

    /** Applies a dye, a water bucket, a glow ink sac or an ink sac to the plate's finish. */
    public static ItemInteractionResult apply(ItemStack stack, MakerPlateBlockEntity plate, Level level, BlockPos pos, Player player) {
        CasingPaint face = plate.facePaint();
        CasingPaint rim = plate.rimPaint();
        boolean glow = plate.glows();
        SoundEvent sound;
        boolean usedUp;
        if (stack.getItem() instanceof DyeItem dye) {
            CasingPaint paint = CasingPaint.of(dye.getDyeColor());
            // Sneaking with a dye paints the rim; otherwise it paints the face.
            if (player.isShiftKeyDown()) rim = paint;
            else face = paint;
            sound = SoundEvents.DYE_USE;
            usedUp = true;
        } else if (stack.is(Items.WATER_BUCKET)) {
            face = CasingPaint.NONE;
            rim = CasingPaint.NONE;
            sound = SoundEvents.BUCKET_EMPTY;
            // The water bucket is never consumed, and it leaves glow as it was.
            usedUp = false;
        } else if (stack.is(Items.GLOW_INK_SAC)) {
            glow = true;
            sound = SoundEvents.GLOW_INK_SAC_USE;
            usedUp = true;
        } else if (stack.is(Items.INK_SAC)) {
            glow = false;
            sound = SoundEvents.INK_SAC_USE;
            usedUp = true;
        } else {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        // If nothing would change, such as reapplying the same dye, the click passes on and no
        // item is used.
        if (face == plate.facePaint() && rim == plate.rimPaint() && glow == plate.glows())
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;

        // Only the server changes the plate; both sides report success.
        if (!level.isClientSide) {
            plate.finish(face, rim, glow);
            level.playSound(null, pos, sound, SoundSource.BLOCKS, 1, 1);
            if (usedUp && !player.isCreative()) stack.shrink(1);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Lets a shift-right-click with a dye on a maker plate still reach the block's own interaction. */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Sneaking with an item normally skips the block's use; this lets the dye reach it.
        if (event.getEntity().isShiftKeyDown() && event.getItemStack().getItem() instanceof DyeItem
                && event.getLevel().getBlockState(event.getPos()).getBlock() instanceof MakerPlateBlock)
            event.setUseBlock(TriState.TRUE);
    }

    /** The darker shade a rim takes of its paint. */
    public static int rimShade(int tint) {
        int out = 0;
        // Scales blue, green and red, and drops alpha. 0xFF8040 becomes 0xCC6633.
        for (int shift = 0; shift <= 16; shift += 8)
            out |= (int) Math.round(((tint >> shift) & 0xFF) * RIM_SHADE) << shift;
        return out;
    }

    /** Relative luminance (WCAG 2.x) of a colour. */
    static double luminance(int rgb) {
        double sum = 0;
        double[] weight = {0.0722, 0.7152, 0.2126}; // blue, green, red
        for (int i = 0; i < 3; i++) {
            double c = ((rgb >> (8 * i)) & 0xFF) / 255.0;
            // sRGB channel linearisation, with the 0.03928 cut-off.
            sum += weight[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return sum;
    }

    /** Contrast ratio between two colours, 1 to 21. */
    public static double contrast(int a, int b) {
        double la = luminance(a), lb = luminance(b);
        // The 0.05 added to both keeps the ratio finite: black against white gives 21.
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    /** The colour a tint shows as once laid down as enamel. */
    public static int shown(int tint) {
        int out = 0;
        for (int shift = 0; shift <= 16; shift += 8)
            out |= (int) Math.round(((tint >> shift) & 0xFF) * ENAMEL_LEVEL) << shift;
        return out;
    }

    /**
     * The colour to write on a plate coated with {@code face}: whichever of the dark and pale
     * lettering has more contrast against the enamel as shown.
     */
    public static int textColour(CasingPaint face) {
        // An unpainted plate always uses its fixed lettering colour.
        if (face == CasingPaint.NONE) return BARE_TEXT;
        int under = shown(face.tint());
        // A tie goes to the dark lettering.
        boolean darkInk = contrast(DARK_TEXT, under) >= contrast(PALE_TEXT, under);
        return darkInk ? DARK_TEXT : PALE_TEXT;
    }

    /** {@code text} blended toward the face under it by {@link #DIM}; brass on an unpainted plate. */
    public static int dimmed(int text, CasingPaint face) {
        int under = face == CasingPaint.NONE ? BRASS : shown(face.tint());
        int out = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int a = (text >> shift) & 0xFF, b = (under >> shift) & 0xFF;
            // Per channel: text 0 over face 200 gives 0 + 200 × 0.55 = 110.
            out |= (int) Math.round(a + (b - a) * DIM) << shift;
        }
        return out;
    }
}
