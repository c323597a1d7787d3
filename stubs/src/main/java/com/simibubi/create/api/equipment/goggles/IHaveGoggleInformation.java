// Stand-in for Create's IHaveGoggleInformation: a block entity that adds lines to the goggle overlay.
package com.simibubi.create.api.equipment.goggles;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public interface IHaveGoggleInformation {
    /** Indentation Create uses in front of goggle lines. */
    String spacing = "    ";

    /** Adds this block entity's lines; true when anything was added. */
    default boolean addToGoggleTooltip(List<Component> tooltip, boolean isPlayerSneaking) {
        return false;
    }

    /** One line per non-empty tank of the handler: fluid name, then amount of capacity in mB. */
    default boolean containedFluidTooltip(List<Component> tooltip, boolean isPlayerSneaking, IFluidHandler handler) {
        if (handler == null)
            return false;
        boolean isEmpty = true;
        for (int i = 0; i < handler.getTanks(); i++) {
            FluidStack stack = handler.getFluidInTank(i);
            if (stack.isEmpty())
                continue;
            isEmpty = false;
            // The text here is plain English and amounts are always in mB, unlike Create, which
            // builds these lines from translated text, adds a heading and shows amounts in the
            // player's chosen fluid unit.
            tooltip.add(Component.literal(spacing).append(stack.getHoverName().copy().withStyle(ChatFormatting.GRAY)));
            tooltip.add(Component.literal(spacing + " ")
                .append(Component.literal(stack.getAmount() + "mB").withStyle(ChatFormatting.GOLD))
                .append(Component.literal(" / " + handler.getTankCapacity(i) + "mB").withStyle(ChatFormatting.DARK_GRAY)));
        }
        if (isEmpty && handler.getTanks() > 0) {
            tooltip.add(Component.literal(spacing).append(Component.literal("Empty")
                .withStyle(ChatFormatting.GRAY)));
            return true;
        }
        return !isEmpty;
    }
}
