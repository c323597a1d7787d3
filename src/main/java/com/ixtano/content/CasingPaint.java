package com.ixtano.content;

import com.ixtano.content.airflow.PlainManifoldBlock;
import com.ixtano.content.camshaft.CamshaftBlock;
import com.ixtano.content.crankshaft.CrankshaftBlock;
import com.ixtano.content.cylinder.CylinderBlock;

import java.util.Arrays;

import net.minecraft.core.BlockPos;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A casing's paint colour, one per dye. {@link #NONE} is the bare, unpainted casing.
 */
public enum CasingPaint implements StringRepresentable {
    /**
     * NONE must stay first and the dyes must follow DyeColor id order. of() adds one to the dye id
     * and tint() subtracts one to index CasingTint.
     */
    NONE("none"),
    WHITE("white"), ORANGE("orange"), MAGENTA("magenta"), LIGHT_BLUE("light_blue"),
    YELLOW("yellow"), LIME("lime"), PINK("pink"), GRAY("gray"),
    LIGHT_GRAY("light_gray"), CYAN("cyan"), PURPLE("purple"), BLUE("blue"),
    BROWN("brown"), GREEN("green"), RED("red"), BLACK("black");

    private final String name;

    CasingPaint(String name) {
        this.name = name;
    }

    public static CasingPaint of(DyeColor dye) {
        // For example, WHITE's dye id 0 maps to ordinal 1 (WHITE), and BLACK's id 15 maps to
        // ordinal 16.
        return values()[dye.getId() + 1];
    }

    /** Whether a block can hold a casing paint, in its state or in its block entity. */
    public static boolean isDyed(Block block) {
        return block.defaultBlockState().hasProperty(EngineCasingBlock.PAINT)
            || block instanceof EngineCasedShaftBlock
            || block instanceof EngineCasedCogwheelBlock
            || block instanceof PlainManifoldBlock
            || block instanceof CylinderBlock
            || block instanceof CrankshaftBlock
            || block instanceof CamshaftBlock;
    }

    /** A serialized name back to its colour — unknown names fall to the bare metal. */
    public static CasingPaint byName(String name) {
        // A null or unknown name matches nothing and reads as NONE instead of failing.
        return Arrays.stream(values())
            .filter(paint -> paint.name.equals(name))
            .findFirst()
            .orElse(NONE);
    }

    /**
     * Applies the held item's colour — a dye sets it, a water bucket strips it back to bare
     * metal — to a paintable block. Blocks with {@link EngineCasingBlock#PAINT} in their state
     * and painted block entities are told apart; anything else passes through to the block's
     * own interaction.
     */
    public static net.minecraft.world.ItemInteractionResult apply(ItemStack stack, BlockState state, Level level,
        BlockPos pos, Player player) {
        CasingPaint dye;
        if (stack.getItem() instanceof net.minecraft.world.item.DyeItem held)
            dye = CasingPaint.of(held.getDyeColor());
        else if (stack.is(net.minecraft.world.item.Items.WATER_BUCKET))
            dye = CasingPaint.NONE;
        else
            return net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // A block with PAINT in its state is painted through its state, even if it also has a
        // painted block entity.
        boolean stateful = state.hasProperty(EngineCasingBlock.PAINT);
        com.ixtano.content.PaintedBlockEntity painted =
            level.getBlockEntity(pos) instanceof com.ixtano.content.PaintedBlockEntity entity ? entity : null;
        if (!stateful && painted == null)
            return net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // painted is only dereferenced when there is no state property, and the check above
        // ensures it is non-null then.
        CasingPaint current = stateful ? state.getValue(EngineCasingBlock.PAINT) : painted.casingPaint();
        // Re-applying the current colour passes through, so no dye is spent and no sound plays.
        if (current == dye)
            return net.minecraft.world.ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        // Only the server changes the block, entity and stack. The client just reports success.
        if (!level.isClientSide) {
            if (stateful)
                level.setBlock(pos, state.setValue(EngineCasingBlock.PAINT, dye), Block.UPDATE_ALL);
            else
                painted.setCasingPaint(dye);
            // Washing the paint off plays a water sound, not the dye's.
            level.playSound(null, pos, dye == CasingPaint.NONE ? net.minecraft.sounds.SoundEvents.BUCKET_EMPTY
                : net.minecraft.sounds.SoundEvents.DYE_USE, net.minecraft.sounds.SoundSource.BLOCKS, 1f, 1f);
            // A water bucket is never used up or emptied. Dyes are spent only outside creative.
            if (dye != CasingPaint.NONE && !player.isCreative())
                stack.shrink(1);
        }
        return net.minecraft.world.ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    /** The 24-bit colour — white for the bare metal, the tuned dye palette otherwise. */
    public int tint() {
        // NONE has no palette entry, so ordinals 1..16 map to palette indices 0..15.
        return this == NONE ? 0xFFFFFF : CasingTint.rgb(ordinal() - 1);
    }

    @Override
    public String getSerializedName() {
        return name;
    }
}
