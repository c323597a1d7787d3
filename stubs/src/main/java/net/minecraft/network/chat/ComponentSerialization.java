// Stand-in for Minecraft's ComponentSerialization: texts as JSON-like data ("text" or "translate"/"with", style keys, "extra").
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

public final class ComponentSerialization {
    private static final String[] FLAGS = {"bold", "italic", "underlined", "strikethrough", "obfuscated"};

    public static final Codec<Component> CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(Component input, DynamicOps<T> ops, T prefix) {
            // The prefix is ignored and the bare value returned, whereas Minecraft's component
            // codec merges its result into the given prefix.
            return DataResult.success(write(input, ops));
        }

        @Override
        public <T> DataResult<Pair<Component, T>> decode(DynamicOps<T> ops, T input) {
            return read(ops, input).map(c -> Pair.of(c, input));
        }

        @Override
        public String toString() {
            return "Component";
        }
    };

    private ComponentSerialization() {}

    private static <T> T write(Component component, DynamicOps<T> ops) {
        // Always writes an object with a text or translate key, whereas Minecraft's codec writes
        // an unstyled literal with no siblings as a bare string.
        Map<String, T> map = new LinkedHashMap<>();
        if (component instanceof MutableComponent m && m.key != null) {
            map.put("translate", ops.createString(m.key));
            if (m.args.length > 0) {
                List<T> with = new ArrayList<>();
                for (Object arg : m.args)
                    with.add(arg instanceof Component c ? write(c, ops) : ops.createString(String.valueOf(arg)));
                map.put("with", ops.createList(with.stream()));
            }
        } else {
            map.put("text", ops.createString(component instanceof MutableComponent m ? m.text : component.getString()));
        }
        Style style = component.getStyle();
        if (style.color != null) map.put("color", ops.createString(style.color.serialize()));
        Boolean[] flags = {style.bold, style.italic, style.underlined, style.strikethrough, style.obfuscated};
        for (int i = 0; i < FLAGS.length; i++) if (flags[i] != null) map.put(FLAGS[i], ops.createBoolean(flags[i]));
        if (!component.getSiblings().isEmpty())
            map.put("extra", ops.createList(component.getSiblings().stream().map(s -> write(s, ops))));
        return ops.createMap(map);
    }

    private static <T> DataResult<Component> read(DynamicOps<T> ops, T input) {
        Optional<String> plain = ops.getStringValue(input).result();
        if (plain.isPresent()) return DataResult.success(Component.literal(plain.get()));
        Optional<java.util.stream.Stream<T>> list = ops.getStream(input).result();
        if (list.isPresent()) {
            List<T> items = list.get().toList();
            if (items.isEmpty()) return DataResult.error(() -> "Empty text list");
            DataResult<Component> first = read(ops, items.get(0));
            if (first.isError()) return first;
            MutableComponent out = first.result().get().copy();
            for (T item : items.subList(1, items.size())) {
                DataResult<Component> next = read(ops, item);
                if (next.isError()) return next;
                out.append(next.result().get());
            }
            return DataResult.success(out);
        }
        return ops.getMap(input).flatMap(map -> readObject(ops, map));
    }

    private static <T> DataResult<Component> readObject(DynamicOps<T> ops, Map<String, T> map) {
        MutableComponent out;
        if (map.containsKey("text")) {
            DataResult<String> text = ops.getStringValue(map.get("text"));
            if (text.isError()) return DataResult.error(() -> "text: " + text.error().get().message());
            out = Component.literal(text.result().get());
        } else if (map.containsKey("translate")) {
            DataResult<String> key = ops.getStringValue(map.get("translate"));
            if (key.isError()) return DataResult.error(() -> "translate: " + key.error().get().message());
            List<Object> args = new ArrayList<>();
            if (map.containsKey("with")) {
                DataResult<java.util.stream.Stream<T>> with = ops.getStream(map.get("with"));
                if (with.isError()) return DataResult.error(() -> "with: " + with.error().get().message());
                for (T arg : with.result().get().toList()) {
                    DataResult<Component> c = read(ops, arg);
                    if (c.isError()) return c;
                    args.add(c.result().get());
                }
            }
            out = Component.translatable(key.result().get(), args.toArray());
        } else {
            // Only text and translate contents, color and the five format flags are read here;
            // Minecraft's codec also reads font, insertion, click and hover events, and score,
            // selector, keybind and nbt contents, which this stub ignores or rejects.
            return DataResult.error(() -> "Don't know how to turn " + map + " into a Component");
        }
        Style style = Style.EMPTY;
        if (map.containsKey("color")) {
            DataResult<TextColor> color = ops.getStringValue(map.get("color")).flatMap(TextColor::parseColor);
            if (color.isError()) return DataResult.error(() -> "color: " + color.error().get().message());
            style = style.withColor(color.result().get());
        }
        for (String flag : FLAGS) {
            if (!map.containsKey(flag)) continue;
            Optional<Boolean> value = ops.getBooleanValue(map.get(flag)).result();
            if (value.isEmpty()) return DataResult.error(() -> flag + ": not a boolean");
            style = switch (flag) {
                case "bold" -> style.withBold(value.get());
                case "italic" -> style.withItalic(value.get());
                case "underlined" -> style.withUnderlined(value.get());
                case "strikethrough" -> style.withStrikethrough(value.get());
                default -> style.withObfuscated(value.get());
            };
        }
        out.setStyle(style);
        if (map.containsKey("extra")) {
            DataResult<java.util.stream.Stream<T>> extra = ops.getStream(map.get("extra"));
            if (extra.isError()) return DataResult.error(() -> "extra: " + extra.error().get().message());
            for (T item : extra.result().get().toList()) {
                DataResult<Component> c = read(ops, item);
                if (c.isError()) return c;
                out.append(c.result().get());
            }
        }
        return DataResult.success(out);
    }
}
