// Stand-in for Minecraft's MutableComponent: only what this mod calls.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

    final String text;
    final String key;
    final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    /** A literal text when key is null, else a translatable key with its arguments. */
    static MutableComponent create(String text, String key, Object[] args) {
        return new MutableComponent(text, key, args);
    }

    @Override
    public Style getStyle() {
        return style;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String literal) {
        return append(Component.literal(literal));
    }

    public MutableComponent withStyle(Style over) {
        return setStyle(over.applyTo(style));
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        return setStyle(change.apply(style));
    }

    public MutableComponent withStyle(ChatFormatting format) {
        return setStyle(style.applyFormat(format));
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        return setStyle(style.applyFormats(formats));
    }

    public MutableComponent withColor(int rgb) {
        return setStyle(style.withColor(rgb));
    }

    @Override
    public MutableComponent plainCopy() {
        return new MutableComponent(text, key, args);
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = plainCopy();
        copy.style = style;
        for (Component sibling : siblings) copy.siblings.add(sibling.copy());
        return copy;
    }

    @Override
    public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style parent) {
        Style own = style.applyTo(parent);
        Optional<T> result = text != null ? consumer.accept(own, text) : visitTranslated(consumer, own);
        if (result.isPresent()) return result;
        for (Component sibling : siblings) {
            result = sibling.visit(consumer, own);
            if (result.isPresent()) return result;
        }
        return Optional.empty();
    }

    /** The translated text with %s, %n$s and %% filled in; a component argument keeps its own style. */
    private <T> Optional<T> visitTranslated(StyledContentConsumer<T> consumer, Style own) {
        String format = Language.getInstance().getOrDefault(key);
        Matcher m = FORMAT.matcher(format);
        int next = 0, at = 0;
        while (m.find()) {
            if (m.start() > at) {
                Optional<T> r = consumer.accept(own, format.substring(at, m.start()));
                if (r.isPresent()) return r;
            }
            at = m.end();
            String kind = m.group(2);
            if ("%".equals(kind)) {
                Optional<T> r = consumer.accept(own, "%");
                if (r.isPresent()) return r;
                continue;
            }
            // Minecraft reacts differently to an unsupported specifier: the whole translation
            // falls back to its raw format string. This stub only shows the unknown specifier as
            // written and still fills in the other placeholders.
            if (!"s".equals(kind)) {
                // Not a format this text knows: shown as written.
                Optional<T> r = consumer.accept(own, m.group());
                if (r.isPresent()) return r;
                continue;
            }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            // An index past the end of the arguments gives "null" here. Minecraft instead treats
            // it as a format error and shows the raw format string.
            Object arg = index >= 0 && index < args.length ? args[index] : null;
            Optional<T> r = arg instanceof Component c ? c.visit(consumer, own)
                    : consumer.accept(own, arg == null ? "null" : String.valueOf(arg));
            if (r.isPresent()) return r;
        }
        return at < format.length() ? consumer.accept(own, format.substring(at)) : Optional.empty();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof MutableComponent c && java.util.Objects.equals(text, c.text) && java.util.Objects.equals(key, c.key)
                && Arrays.equals(args, c.args) && style.equals(c.style) && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(text, key, Arrays.hashCode(args), style, siblings);
    }

    @Override
    public String toString() {
        return text != null ? "literal{" + text + "}" + (siblings.isEmpty() ? "" : siblings)
                : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}" + (siblings.isEmpty() ? "" : siblings);
    }
}
