// Stand-in for Minecraft's GuiGraphics: nothing is painted; every text and fill is recorded so a console can print the screen.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();
    private final int guiWidth;
    private final int guiHeight;
    private final List<Text> texts = new ArrayList<>();
    private int fills;

    public GuiGraphics(int guiWidth, int guiHeight) {
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
    }

    public PoseStack pose() {
        return pose;
    }

    public int guiWidth() {
        return guiWidth;
    }

    public int guiHeight() {
        return guiHeight;
    }

    public int drawString(Font font, String text, int x, int y, int colour) {
        return drawString(font, text, x, y, colour, true);
    }

    public int drawString(Font font, String text, int x, int y, int colour, boolean dropShadow) {
        if (text == null) return 0;
        // The recorded position ignores the pose stack, which the game applies to drawn text.
        texts.add(new Text(text, x, y, colour));
        return x + font.width(text) + (dropShadow ? 1 : 0);
    }

    public int drawString(Font font, Component text, int x, int y, int colour) {
        return drawString(font, text, x, y, colour, true);
    }

    public int drawString(Font font, Component text, int x, int y, int colour, boolean dropShadow) {
        return drawString(font, text.getString(), x, y, colour, dropShadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int colour) {
        return drawString(font, text, x, y, colour, true);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int colour, boolean dropShadow) {
        return drawString(font, Font.plain(text), x, y, colour, dropShadow);
    }

    public void drawCenteredString(Font font, String text, int centreX, int y, int colour) {
        drawString(font, text, centreX - font.width(text) / 2, y, colour);
    }

    public void drawCenteredString(Font font, Component text, int centreX, int y, int colour) {
        drawCenteredString(font, text.getString(), centreX, y, colour);
    }

    public void drawCenteredString(Font font, FormattedCharSequence text, int centreX, int y, int colour) {
        drawCenteredString(font, Font.plain(text), centreX, y, colour);
    }

    public void fill(int minX, int minY, int maxX, int maxY, int colour) {
        // Only counted in this stub; coordinates and colour are dropped, where the game draws a
        // coloured rectangle.
        fills++;
    }

    /** Every text drawn so far, top to bottom, then left to right. */
    public List<Text> texts() {
        List<Text> sorted = new ArrayList<>(texts);
        sorted.sort(Comparator.comparingInt(Text::y).thenComparingInt(Text::x));
        return sorted;
    }

    /** How many rectangles were filled. */
    public int fills() {
        return fills;
    }

    /** One drawn string, at its top-left corner in GUI pixels. */
    public record Text(String text, int x, int y, int colour) {
    }
}
