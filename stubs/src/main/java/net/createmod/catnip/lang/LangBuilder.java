// Stand-in for Catnip's LangBuilder: builds a text component piece by piece under a lang namespace.
package net.createmod.catnip.lang;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public class LangBuilder {
    private final String namespace;
    /**
     * The builder starts out empty here, so style and component work before any part is added,
     * while in Catnip they throw until one is.
     */
    private MutableComponent component = Component.empty();

    public LangBuilder(String namespace) {
        this.namespace = namespace;
    }

    /** Appends {@code <namespace>.<key>}, translated; builder arguments become their components. */
    public LangBuilder translate(String key, Object... args) {
        Object[] resolved = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            resolved[i] = args[i] instanceof LangBuilder builder ? builder.component() : args[i];
        }
        return add(Component.translatable(namespace + "." + key, resolved));
    }

    public LangBuilder text(String text) {
        return add(Component.literal(text));
    }

    public LangBuilder space() {
        return text(" ");
    }

    public LangBuilder add(Component part) {
        component = component.append(part);
        return this;
    }

    public LangBuilder add(LangBuilder other) {
        return add(other.component());
    }

    /** Styles everything built so far (parts keep styles of their own). */
    public LangBuilder style(ChatFormatting format) {
        component = component.withStyle(format);
        return this;
    }

    public MutableComponent component() {
        return component;
    }

    public String string() {
        return component().getString();
    }

    public void forGoggles(List<? super MutableComponent> tooltip) {
        forGoggles(tooltip, 0);
    }

    /** Adds the line to a goggle tooltip, indented four spaces plus {@code indents}. */
    public void forGoggles(List<? super MutableComponent> tooltip, int indents) {
        tooltip.add(Component.literal(" ".repeat(4 + indents)).append(component()));
    }
}
