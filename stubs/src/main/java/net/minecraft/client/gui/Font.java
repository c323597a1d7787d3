// Stand-in for Minecraft's Font: fixed glyph widths (6, space 4, line height 9); text drawn in the world is recorded.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.StringSplitter;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;
import org.joml.Vector3f;

public class Font {
    private static final int KEPT = 4096;
    public final int lineHeight = 9;
    private final StringSplitter splitter = new StringSplitter((codePoint, style) -> glyphWidth(codePoint));
    private final List<Drawn> drawn = new ArrayList<>();

    private static float glyphWidth(int codePoint) {
        return codePoint == ' ' ? 4 : codePoint == '\n' ? 0 : 6;
    }

    public int width(String text) {
        return (int) Math.ceil(splitter.stringWidth(text));
    }

    public int width(FormattedText text) {
        return width(text.getString());
    }

    public int width(FormattedCharSequence text) {
        return width(plain(text));
    }

    public StringSplitter getSplitter() {
        return splitter;
    }

    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (FormattedText line : splitter.splitLines(text, maxWidth, Style.EMPTY)) lines.add(sequence(line));
        return lines;
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        float width = 0;
        int end = 0;
        while (end < text.length()) {
            int codePoint = text.codePointAt(end);
            width += glyphWidth(codePoint);
            if (width > maxWidth) break;
            end += Character.charCount(codePoint);
        }
        return text.substring(0, end);
    }

    /** Draws text in the world (signs, plates); the text and where it lands are recorded. */
    public int drawInBatch(String text, float x, float y, int colour, boolean dropShadow, Matrix4f pose,
            MultiBufferSource bufferSource, DisplayMode displayMode, int backgroundColour, int packedLight) {
        // Nothing reaches the buffer source in this stub, and the display mode and background
        // colour are ignored; the game draws glyph quads into the buffers.
        Vector3f at = pose.transformPosition(new Vector3f(x, y, 0));
        synchronized (drawn) {
            // Only the latest text is kept when nobody takes it.
            if (drawn.size() >= KEPT) drawn.remove(0);
            drawn.add(new Drawn(text, at.x(), at.y(), at.z(), colour, packedLight));
        }
        return (int) x + width(text) + (dropShadow ? 1 : 0);
    }

    public int drawInBatch(FormattedCharSequence text, float x, float y, int colour, boolean dropShadow, Matrix4f pose,
            MultiBufferSource bufferSource, DisplayMode displayMode, int backgroundColour, int packedLight) {
        return drawInBatch(plain(text), x, y, colour, dropShadow, pose, bufferSource, displayMode, backgroundColour, packedLight);
    }

    /** Text drawn in the world since the last call, then forgotten. */
    public List<Drawn> takeDrawn() {
        synchronized (drawn) {
            List<Drawn> taken = List.copyOf(drawn);
            drawn.clear();
            return taken;
        }
    }

    /** The characters of a sequence, styles dropped. */
    public static String plain(FormattedCharSequence text) {
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }

    private static FormattedCharSequence sequence(FormattedText line) {
        List<Style> styles = new ArrayList<>();
        List<Integer> codePoints = new ArrayList<>();
        line.visit((style, run) -> {
            run.codePoints().forEach(cp -> {
                styles.add(style);
                codePoints.add(cp);
            });
            return Optional.empty();
        }, Style.EMPTY);
        return sink -> {
            for (int i = 0; i < codePoints.size(); i++) {
                if (!sink.accept(i, styles.get(i), codePoints.get(i))) return false;
            }
            return true;
        };
    }

    /** One piece of text drawn in the world, at its transformed position. */
    public record Drawn(String text, float x, float y, float z, int colour, int light) {
    }

    public enum DisplayMode {
        NORMAL,
        SEE_THROUGH,
        POLYGON_OFFSET
    }
}
