// Stand-in for Minecraft's StringSplitter: measures styled text and wraps it into lines at word breaks.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

public class StringSplitter {
    private final WidthProvider widthProvider;

    public StringSplitter(WidthProvider widthProvider) {
        this.widthProvider = widthProvider;
    }

    public float stringWidth(String text) {
        float width = 0;
        for (int i = 0; i < text.length(); ) {
            int codePoint = text.codePointAt(i);
            // Every code point counts here, including § formatting codes, which the game's
            // splitter skips and applies as styles.
            width += widthProvider.getWidth(codePoint, Style.EMPTY);
            i += Character.charCount(codePoint);
        }
        return width;
    }

    /** Wraps the text at spaces (or mid-word when a word alone is too wide), keeping each run's style. */
    public List<FormattedText> splitLines(FormattedText text, int maxWidth, Style style) {
        List<Integer> codePoints = new ArrayList<>();
        List<Style> styles = new ArrayList<>();
        text.visit((runStyle, run) -> {
            run.codePoints().forEach(cp -> {
                codePoints.add(cp);
                styles.add(runStyle);
            });
            return Optional.empty();
        }, style);

        List<FormattedText> lines = new ArrayList<>();
        int start = 0;
        int lastSpace = -1;
        float width = 0;
        for (int i = 0; i < codePoints.size(); i++) {
            int cp = codePoints.get(i);
            if (cp == '\n') {
                lines.add(line(codePoints, styles, start, i));
                start = i + 1;
                lastSpace = -1;
                width = 0;
                continue;
            }
            float w = widthProvider.getWidth(cp, styles.get(i));
            if (width + w > maxWidth && i > start) {
                if (cp == ' ') {
                    // The space that does not fit ends the line and is dropped.
                    lines.add(line(codePoints, styles, start, i));
                    start = i + 1;
                    lastSpace = -1;
                    width = 0;
                    continue;
                }
                if (lastSpace > start) {
                    lines.add(line(codePoints, styles, start, lastSpace));
                    start = lastSpace + 1;
                } else {
                    lines.add(line(codePoints, styles, start, i));
                    start = i;
                }
                lastSpace = -1;
                width = 0;
                for (int j = start; j < i; j++) width += widthProvider.getWidth(codePoints.get(j), styles.get(j));
            }
            if (cp == ' ') lastSpace = i;
            width += w;
        }
        lines.add(line(codePoints, styles, start, codePoints.size()));
        return lines;
    }

    private static FormattedText line(List<Integer> codePoints, List<Style> styles, int from, int to) {
        MutableComponent line = Component.empty();
        int runStart = from;
        for (int i = from; i <= to; i++) {
            if (i == to || styles.get(i) != styles.get(runStart)) {
                if (i > runStart) {
                    StringBuilder run = new StringBuilder();
                    for (int j = runStart; j < i; j++) run.appendCodePoint(codePoints.get(j));
                    line.append(Component.literal(run.toString()).withStyle(styles.get(runStart)));
                }
                runStart = i;
            }
        }
        return line;
    }

    @FunctionalInterface
    public interface WidthProvider {
        float getWidth(int codePoint, Style style);
    }
}
