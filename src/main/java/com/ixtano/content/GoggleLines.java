/*
 * Adds a goggle tooltip line, splitting it into several lines of the same indent when it is wider
 * than 45% of the GUI-scaled screen width less the indent.
 */
package com.ixtano.content;

import com.ixtano.registry.CELang;

import java.util.List;
import java.util.Optional;

import net.createmod.catnip.lang.LangBuilder;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * Wraps long goggle lines to a share of the screen width minus their indent, each piece at the
 * same indent.
 */
public final class GoggleLines {
    private static final float SCREEN_SHARE = 0.45f;
    private static final int BASE_INDENT = 4;

    private GoggleLines() {
    }

    public static void add(LangBuilder line, List<Component> tooltip, int indents) {
        Minecraft minecraft = Minecraft.getInstance();
        Font font = minecraft.font;
        // Room left after the indent, counted in space widths: on a 480-wide scaled screen with a
        // 4-pixel space and one indent, 216 - 4 * 5 = 196.
        int available = (int) (minecraft.getWindow().getGuiScaledWidth() * SCREEN_SHARE)
                - font.width(" ") * (BASE_INDENT + indents);
        MutableComponent component = line.component();
        if (font.width(component) <= available) {
            line.forGoggles(tooltip, indents);
            return;
        }

        // The 60-pixel floor keeps the split width positive when a narrow screen or deep indent
        // drives the available width to zero or below.
        for (FormattedText piece : font.getSplitter().splitLines(component, Math.max(available, 60), Style.EMPTY)) {
            MutableComponent text = Component.empty();
            // Rebuilds each split piece from its styled runs; returning empty lets the visit
            // continue through every run.
            piece.visit((style, string) -> {
                text.append(Component.literal(string).withStyle(style));
                return Optional.empty();
            }, Style.EMPTY);
            CELang.builder().add(text).forGoggles(tooltip, indents);
        }
    }
}
