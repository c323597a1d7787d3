/*
 * Adds a grey translated line to the tooltip of an engine part, checking the hovered stack against
 * every entry of a fixed table of items and translation keys.
 */
package com.ixtano.client;

import com.ixtano.registry.CEBlocks;
import com.ixtano.registry.CECrankBlocks;
import com.ixtano.registry.CEItems;
import com.ixtano.registry.CELang;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

/**
 * Adds a grey descriptive line to the tooltips of engine parts.
 */
public final class PartTooltips {

    /** A part and the translation key of its tooltip line. */
    private record Note(ItemLike item, String key) {}

    /**
     * Order here is the order lines are added; an item listed twice would get two lines.
     */
    private static final List<Note> NOTES = List.of(
        new Note(CEItems.HIGH_COMPRESSION_PISTON, "tooltip.part.high_compression_piston"),
        new Note(CEItems.LOW_COMPRESSION_PISTON, "tooltip.part.low_compression_piston"),
        new Note(CEItems.HIGH_COMPRESSION_ROTOR, "tooltip.part.high_compression_rotor"),
        new Note(CEItems.LOW_COMPRESSION_ROTOR, "tooltip.part.low_compression_rotor"),
        new Note(CEItems.LIGHTWEIGHT_ROTOR, "tooltip.part.lightweight_rotor"),
        new Note(CEItems.PRECISION_ROTOR, "tooltip.part.precision_rotor"),
        new Note(CEItems.PISTON_RING, "tooltip.part.piston_ring"),
        new Note(CEBlocks.CRANK_THROW, "tooltip.part.crank_throw"),
        new Note(CECrankBlocks.LIGHT_CRANK_THROW, "tooltip.part.light_crank_throw"),
        new Note(CECrankBlocks.HEAVY_CRANK_THROW, "tooltip.part.heavy_crank_throw")
    );

    /**
     * Only static members are used; no instance is made.
     */
    private PartTooltips() {}

    public static void onTooltip(ItemTooltipEvent event) {
        // The whole table is scanned for every tooltip, even after a match.
        for (Note note : NOTES) {
            if (event.getItemStack().is(note.item().asItem())) {
                // The copy gives a mutable component that withStyle can colour grey; the line goes
                // after the tooltip's existing lines.
                event.getToolTip().add(CELang.translate(note.key(), 3).component().copy().withStyle(ChatFormatting.GRAY));
            }
        }
    }
}
