/*
 * An encased cogwheel, small or large, whose casing can be painted. A used item is first offered
 * to CasingPaint.apply, and only a pass result reaches the ordinary encased-cogwheel handling. The
 * block entity type is picked by size from this mod's registry, pairing the block with these block
 * entities instead of the base ones.
 */
package com.ixtano.content;

import com.ixtano.registry.CEBlockEntities;
import com.simibubi.create.content.kinetics.simpleRelays.SimpleKineticBlockEntity;
import com.simibubi.create.content.kinetics.simpleRelays.encased.EncasedCogwheelBlock;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A cogwheel, small or large, in an engine casing. The casing is painted through the block entity. */
public class EngineCasedCogwheelBlock extends EncasedCogwheelBlock {

    public EngineCasedCogwheelBlock(BlockBehaviour.Properties properties, boolean large, Supplier<Block> casing) {
        super(properties, large, casing);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        ItemInteractionResult painted = CasingPaint.apply(stack, state, level, pos, player);
        // Any result other than PASS_TO_DEFAULT_BLOCK_INTERACTION, success or failure, ends the
        // use here.
        return painted != ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION ? painted
                : super.useItemOn(stack, state, level, pos, player, hand, hit);
    }

    @Override
    public BlockEntityType<? extends SimpleKineticBlockEntity> getBlockEntityType() {
        // isLarge is the size flag given to the constructor.
        return isLarge ? CEBlockEntities.ENCASED_LARGE_COGWHEEL.get() : CEBlockEntities.ENCASED_COGWHEEL.get();
    }
}
