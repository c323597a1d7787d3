/*
 * Defines the headphones item: it equips into the head slot, where HeadphoneWear checks for it,
 * swaps with the worn head item on use, and lists its effect in the tooltip. A gold warning line
 * is added when the replaceable filterAvailable supplier reports false.
 */
package com.ixtano.content.headphones;

import com.ixtano.registry.CELang;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Equipable;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The headphones: worn on the head, they muffle non-exempt sounds by the figures in {@link Muffle}. The
 * tooltip describes the effect and warns when no high-frequency filter is available.
 */
public class HeadphonesItem extends Item implements Equipable {

    /** Whether a high-frequency filter is available; when it isn't, the tooltip says so. */
    public static BooleanSupplier filterAvailable = () -> true;

    public HeadphonesItem(final Properties properties) {
        super(properties);
    }

    @Override
    public EquipmentSlot getEquipmentSlot() {
        return EquipmentSlot.HEAD;
    }

    @Override
    public Holder<SoundEvent> getEquipSound() {
        return SoundEvents.ARMOR_EQUIP_LEATHER;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(final Level level, final Player player, final InteractionHand hand) {
        // swapWithEquipmentSlot relies on getEquipmentSlot, so right-clicking puts the headphones
        // on the head and moves whatever was there into the hand.
        return swapWithEquipmentSlot(this, level, player, hand);
    }

    @Override
    public void appendHoverText(final ItemStack stack, final TooltipContext context,
                                final List<Component> tooltip, final TooltipFlag flag) {
        // Each translated component is copied into a MutableComponent before styling, so withStyle
        // colours only the line added here.
        tooltip.add(CELang.translate("tooltip.headphones.muffles").component().copy().withStyle(ChatFormatting.GRAY));
        tooltip.add(CELang.translate("tooltip.headphones.exempt").component().copy().withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(CELang.translate("tooltip.headphones.worn").component().copy().withStyle(ChatFormatting.DARK_GRAY));
        // The supplier is read on every tooltip build, so a value assigned later shows the next
        // time the tooltip is drawn.
        if (!filterAvailable.getAsBoolean()) {
            tooltip.add(CELang.translate("tooltip.headphones.no_filter").component().copy()
                    .withStyle(ChatFormatting.GOLD));
        }
    }
}
