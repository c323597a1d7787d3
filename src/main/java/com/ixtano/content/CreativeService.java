/*
 * Restores worn engine parts for the creative service kit. onBlock works only on the server. It
 * first tries the clicked block entity through the block-entity mend, and only when that reports
 * no change does it fall back to the item in the other hand. mendOtherHand clears that item by
 * stripping its wear and failure components. Each path that restores something shows a status
 * message and plays an anvil sound.
 */
package com.ixtano.content;

import com.ixtano.content.cylinder.CylinderBlockEntity;
import com.ixtano.content.head.CylinderHeadBlockEntity;
import com.ixtano.content.rotor.RotorHousingBlockEntity;
import com.ixtano.engine.LoadedBlocks;
import com.ixtano.registry.CEComponents;
import com.ixtano.registry.CEItems;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * The creative service kit: restores a worn part to new in one interaction, block or item alike.
 */
public final class CreativeService {

    private CreativeService() {}

    public static boolean isKit(ItemStack stack) {
        return CEItems.CREATIVE_SERVICE_KIT.isIn(stack);
    }

    /** Restores the clicked block, or failing that the item in the other hand. */
    public static net.minecraft.world.ItemInteractionResult onBlock(Level level, BlockPos pos, Player player,
        InteractionHand hand) {
        // All changes, messages and sounds come from the server branch below; the client just
        // reports success.
        if (level.isClientSide)
            return net.minecraft.world.ItemInteractionResult.sidedSuccess(true);
        // A mend that changed nothing falls through to the other hand, so clicking an already new
        // part while holding a worn item still services the item.
        if (CreativeService.mend(LoadedBlocks.blockEntity(level, pos))) {
            player.displayClientMessage(Component.translatable("create_engines.message.wear.serviced"), true);
            level.playSound(null, pos, SoundEvents.ANVIL_USE, SoundSource.BLOCKS, 0.4f, 1.6f);
        } else if (!mendOtherHand(player, hand)) {
            player.displayClientMessage(Component.translatable("create_engines.message.wear.nothing_to_service"), true);
        }
        return net.minecraft.world.ItemInteractionResult.sidedSuccess(false);
    }

    private static boolean mend(BlockEntity entity) {
        if (entity instanceof CylinderBlockEntity body) {
            // Reports a change only if something was worn or broken.
            boolean any = body.thrown() || body.seized() || body.pistonWear() > 0 || body.rodWear() > 0;
            // Only a thrown cylinder is serviced, but the unseize, piston and rod resets run every
            // time, after the flags above were read.
            if (body.thrown())
                body.service();
            body.unseize();
            body.resetPiston();
            body.fitRod(0);
            return any;
        }
        if (entity instanceof RotorHousingBlockEntity housing) {
            // The marks are read before fitSeals and fitPlug clear them, since afterwards every
            // check would read as new.
            boolean any = housing.apexFailed() || housing.apexWear() > 0 || housing.plugWear() > 0;
            housing.fitSeals();
            housing.fitPlug(0);
            return any;
        }
        if (entity instanceof CylinderHeadBlockEntity head)
            return head.restore();
        if (entity instanceof com.ixtano.content.turbo.TurbochargerBlockEntity turbo)
            return turbo.restore();
        if (entity instanceof com.ixtano.content.battery.BatteryBlockEntity battery)
            return battery.restore();
        return false;
    }

    /** Restores the item in the other hand, when it is not empty and not already new. */
    public static boolean mendOtherHand(Player player, InteractionHand hand) {
        // The kit is in the given hand, so the item to service is in the opposite one.
        InteractionHand off = hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack held = player.getItemInHand(off);
        // An empty or already new stack returns false, which makes onBlock report that there is
        // nothing to service.
        if (held.isEmpty() || WearService.isNew(held))
            return false;
        CreativeService.mend(held);
        player.displayClientMessage(Component.translatable("create_engines.message.wear.serviced"), true);
        player.level().playSound(null, player.blockPosition(), SoundEvents.ANVIL_USE,
            net.minecraft.sounds.SoundSource.PLAYERS, 0.4f, 1.6f);
        return true;
    }

    /** Strips the wear and failure marks off a stack. */
    static ItemStack mend(ItemStack stack) {
        // Removing both components returns the stack to its unworn form; the same stack instance
        // is changed and returned.
        stack.remove(CEComponents.WEAR.get());
        stack.remove(CEComponents.FAILED.get());
        return stack;
    }
}
