/*
 * An item whose use in the air asks CreativeService.mendOtherHand to restore what the other hand
 * holds. When there is nothing to service, it tells the player on the action bar. Its tooltip is
 * one grey translated line. It lets sneaking still pass the click to the block being used.
 */
package com.ixtano.content;

import com.ixtano.registry.CELang;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;

/**
 * The Creative Service Kit: never wears out, makes any part as new. Used in the air it restores
 * the part held in the other hand.
 */
public class CreativeServiceKitItem extends Item {

    public CreativeServiceKitItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack kit = player.getItemInHand(hand);
        // The client only answers success; mending and the message happen on the server.
        if (level.isClientSide) return InteractionResultHolder.success(kit);
        if (CreativeService.mendOtherHand(player, hand)) return InteractionResultHolder.success(kit);
        // true sends the message to the action bar rather than chat.
        player.displayClientMessage(Component.translatable("create_engines.message.wear.nothing_to_service"), true);
        return InteractionResultHolder.fail(kit);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(CELang.translate("tooltip.creative_service_kit").style(ChatFormatting.GRAY).component());
    }

    /** Sneaking with a kit still works the block: that is how a head's gasket is taken out. */
    @Override
    public boolean doesSneakBypassUse(ItemStack stack, LevelReader level, BlockPos pos, Player player) {
        return true;
    }
}
