/*
 * An encased shaft whose casing can be painted. A used item first goes to CasingPaint.apply, and
 * only a pass result falls through to the ordinary encased-shaft handling. The block entity type
 * comes from this mod's registry, so this block pairs with its own shaft block entity rather than
 * the base one.
 */
package com.ixtano.content;

import com.ixtano.registry.CEBlockEntities;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.simpleRelays.encased.EncasedShaftBlock;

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

/** A shaft in an engine casing. The casing is painted through the block entity. */
public class EngineCasedShaftBlock extends EncasedShaftBlock {

    public EngineCasedShaftBlock(BlockBehaviour.Properties properties, Supplier<Block> casing) {
        super(properties, casing);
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
    public BlockEntityType<? extends KineticBlockEntity> getBlockEntityType() {
        return CEBlockEntities.ENCASED_SHAFT.get();
    }
}
