/*
 * Handles the kit when it is used in the air. On the server it asks WearService to service a worn
 * part in the other hand, and when nothing is serviced it shows a message and fails. Use on a
 * block is left to that block, even while sneaking.
 */
package com.ixtano.content;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;

/**
 * The Service Kit: used on a worn engine part it services it; used in the air it services a worn
 * part held in the other hand.
 */
public class ServiceKitItem extends Item {

    public ServiceKitItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack kit = player.getItemInHand(hand);
        // The client reports success without acting; only the server decides whether anything was
        // serviced.
        if (level.isClientSide) return InteractionResultHolder.success(kit);
        if (WearService.repairOtherHand(kit, player, hand)) return InteractionResultHolder.success(kit);
        // The true flag puts the message above the hotbar instead of in chat.
        player.displayClientMessage(Component.translatable("create_engines.message.wear.nothing_to_service"), true);
        return InteractionResultHolder.fail(kit);
    }

    /** Sneaking with a kit still works the block: that is how a head's gasket is taken out. */
    @Override
    public boolean doesSneakBypassUse(ItemStack stack, LevelReader level, BlockPos pos, Player player) {
        return true;
    }
}
