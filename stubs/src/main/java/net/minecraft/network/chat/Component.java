// Stand-in for Minecraft's Component: styled chat text (literal or translated) with appended siblings.
package net.minecraft.network.chat;

import java.util.List;

public interface Component extends FormattedText {
    Style getStyle();

    List<Component> getSiblings();

    /** A mutable copy of this text and its siblings. */
    MutableComponent copy();

    /** A copy of this text alone, without style or siblings. */
    MutableComponent plainCopy();

    static MutableComponent literal(String text) {
        return MutableComponent.create(text, null, null);
    }

    static MutableComponent translatable(String key) {
        return MutableComponent.create(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return MutableComponent.create(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}
