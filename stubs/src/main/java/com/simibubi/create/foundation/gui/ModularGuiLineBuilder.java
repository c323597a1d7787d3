// Stand-in for Create's ModularGuiLineBuilder: records the widgets a display source adds to its settings line.
package com.simibubi.create.foundation.gui;

import com.simibubi.create.foundation.gui.widget.Label;
import com.simibubi.create.foundation.gui.widget.SelectionScrollInput;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

public class ModularGuiLineBuilder {
    private final Map<String, SelectionScrollInput> inputs = new LinkedHashMap<>();

    /** A scroll input choosing one of several options, saved under the given key. */
    public ModularGuiLineBuilder addSelectionScrollInput(int x, int width, BiConsumer<SelectionScrollInput, Label> inputTransform,
            String dataKey) {
        SelectionScrollInput input = new SelectionScrollInput(x, width);
        inputTransform.accept(input, new Label(x, width));
        // Kept only in this map; unlike Create's builder, nothing is added to a screen line or
        // saved in the source's settings data.
        inputs.put(dataKey, input);
        return this;
    }

    public Map<String, SelectionScrollInput> getInputs() {
        return Collections.unmodifiableMap(inputs);
    }
}
