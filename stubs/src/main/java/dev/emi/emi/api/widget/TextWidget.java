// Stand-in for EMI's TextWidget: a line of text on a recipe page.
package dev.emi.emi.api.widget;

import net.minecraft.network.chat.Component;

public class TextWidget extends Widget {
    public enum Alignment { START, CENTER, END }

    public final Object text;
    public final int color;
    public final boolean shadow;
    public Alignment horizontalAlignment = Alignment.START;

    /** {@code text} is a Component or a FormattedCharSequence. */
    public TextWidget(Object text, int x, int y, int color, boolean shadow) {
        super(x, y);
        this.text = text;
        this.color = color;
        this.shadow = shadow;
    }

    public TextWidget horizontalAlign(Alignment alignment) {
        this.horizontalAlignment = alignment;
        return this;
    }

    @Override
    public String toString() {
        return "text @" + x + "," + y + " " + (text instanceof Component c ? c.getString() : String.valueOf(text));
    }
}
