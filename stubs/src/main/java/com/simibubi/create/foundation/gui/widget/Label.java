// Stand-in for Create's Label widget: the text beside a settings input.
package com.simibubi.create.foundation.gui.widget;

public class Label {
    public final int x;
    public final int width;

    public Label(int x, int width) {
        this.x = x;
        this.width = width;
    }
}
