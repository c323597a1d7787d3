// Stand-in for Create's SelectionScrollInput: a scroll input over named options.
package com.simibubi.create.foundation.gui.widget;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public class SelectionScrollInput {
    private final int x;
    private final int width;
    private final List<Component> options = new ArrayList<>();
    private Component title = Component.empty();

    public SelectionScrollInput(int x, int width) {
        this.x = x;
        this.width = width;
    }

    /**
     * Only stores the options; Create's version also sets the scroll range to their count.
     */
    public SelectionScrollInput forOptions(List<? extends Component> options) {
        this.options.clear();
        this.options.addAll(options);
        return this;
    }

    public SelectionScrollInput titled(Component title) {
        this.title = title;
        return this;
    }

    public List<Component> getOptions() {
        return options;
    }

    public Component getTitle() {
        return title;
    }
}
