// Stand-in for NeoForge's ModConfigSpec: a tree of typed, commented values read from and written to a TOML config.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.InMemoryFormat;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.FileConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

import org.jetbrains.annotations.Nullable;

public class ModConfigSpec implements IConfigSpec {
    private final Config spec;
    private final Map<List<String>, String> levelComments;
    private final List<ConfigValue<?>> values;
    @Nullable
    private CommentedConfig loaded;

    private ModConfigSpec(Config spec, Map<List<String>, String> levelComments, List<ConfigValue<?>> values) {
        this.spec = spec;
        this.levelComments = levelComments;
        this.values = values;
    }

    /** The spec tree: sections hold sub-configs, and each value's path holds its {@link ValueSpec}. */
    public UnmodifiableConfig getSpec() {
        return spec.unmodifiable();
    }

    @Override
    public void acceptConfig(@Nullable CommentedConfig config) {
        this.loaded = config;
        for (ConfigValue<?> value : values) value.clearCache();
    }

    /** Writes the loaded config back to its file. */
    public void save() {
        // With nothing loaded this does nothing, where NeoForge throws because no config is
        // assigned.
        if (loaded instanceof FileConfig file) file.save();
    }

    @Override
    public boolean isCorrect(CommentedConfig config) {
        return isCorrect(spec, config);
    }

    private boolean isCorrect(UnmodifiableConfig level, UnmodifiableConfig data) {
        if (data.size() != level.size()) return false;
        for (UnmodifiableConfig.Entry entry : level.entrySet()) {
            Object present = data.get(List.of(entry.getKey()));
            if (entry.getValue() instanceof Config section) {
                if (!(present instanceof UnmodifiableConfig sub) || !isCorrect(section, sub)) return false;
            } else if (!((ValueSpec) entry.getValue()).test(present)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void correct(CommentedConfig config) {
        correct(spec, config, new ArrayList<>());
        for (ConfigValue<?> value : values) value.clearCache();
    }

    private void correct(UnmodifiableConfig level, CommentedConfig data, List<String> parent) {
        for (UnmodifiableConfig.Entry entry : level.entrySet()) {
            List<String> key = List.of(entry.getKey());
            List<String> path = new ArrayList<>(parent);
            path.add(entry.getKey());
            Object present = data.get(key);
            if (entry.getValue() instanceof Config section) {
                CommentedConfig sub;
                if (present instanceof CommentedConfig existing) {
                    sub = existing;
                } else {
                    sub = data.createSubConfig();
                    data.set(key, sub);
                }
                correct(section, sub, path);
                String comment = levelComments.get(path);
                if (comment != null) data.setComment(key, comment);
            } else {
                ValueSpec valueSpec = (ValueSpec) entry.getValue();
                if (!valueSpec.test(present)) data.set(key, valueSpec.correct(present));
                String comment = valueSpec.fileComment();
                if (comment != null) data.setComment(key, comment);
            }
        }
        List<String> extra = new ArrayList<>();
        for (UnmodifiableConfig.Entry entry : data.entrySet()) {
            if (!level.contains(List.of(entry.getKey()))) extra.add(entry.getKey());
        }
        for (String key : extra) data.remove(List.of(key));
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    public static class Builder {
        private final Config storage = Config.of(LinkedHashMap::new, InMemoryFormat.withUniversalSupport());
        private final Map<List<String>, String> levelComments = new LinkedHashMap<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> currentPath = new ArrayList<>();
        @Nullable
        private String comment;

        public Builder comment(String comment) {
            this.comment = comment;
            return this;
        }

        public Builder comment(String... lines) {
            this.comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String path) {
            currentPath.addAll(split(path));
            List<String> full = List.copyOf(currentPath);
            if (!storage.contains(full)) storage.set(full, storage.createSubConfig());
            if (comment != null) levelComments.put(full, comment);
            reset();
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalArgumentException("pop() without a matching push()");
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            // Only a Boolean passes here; NeoForge's boolean values also accept the strings "true"
            // and "false".
            return define(path, defaultValue, o -> o instanceof Boolean, BooleanValue::new);
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            Range<Integer> range = new Range<>(Integer.class, min, max);
            return define(path, defaultValue, range, range, IntValue::new);
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            Range<Double> range = new Range<>(Double.class, min, max);
            return define(path, defaultValue, range, range, DoubleValue::new);
        }

        private <T, V extends ConfigValue<T>> V define(String path, T defaultValue, Predicate<Object> validator,
                ValueFactory<T, V> factory) {
            return define(path, defaultValue, null, validator, factory);
        }

        private <T, V extends ConfigValue<T>> V define(String path, T defaultValue, @Nullable Range<?> range,
                Predicate<Object> validator, ValueFactory<T, V> factory) {
            List<String> full = new ArrayList<>(currentPath);
            full.addAll(split(path));
            if (storage.contains(full)) throw new IllegalArgumentException("Config value " + String.join(".", full) + " is defined twice");
            ValueSpec spec = new ValueSpec(defaultValue, validator, range, comment);
            storage.set(full, spec);
            V value = factory.create(this, List.copyOf(full), defaultValue);
            values.add(value);
            reset();
            return value;
        }

        private void reset() {
            comment = null;
        }

        public ModConfigSpec build() {
            // A comment set but never taken by a push or define is dropped here; NeoForge's build
            // throws on it.
            ModConfigSpec built = new ModConfigSpec(storage, levelComments, List.copyOf(values));
            for (ConfigValue<?> value : values) value.spec = built;
            return built;
        }

        private interface ValueFactory<T, V extends ConfigValue<T>> {
            V create(Builder builder, List<String> path, T defaultValue);
        }
    }

    public static class Range<V extends Comparable<? super V>> implements Predicate<Object> {
        private final Class<V> clazz;
        private final V min;
        private final V max;

        private Range(Class<V> clazz, V min, V max) {
            this.clazz = clazz;
            this.min = min;
            this.max = max;
        }

        public V getMin() {
            return min;
        }

        public V getMax() {
            return max;
        }

        /** Numbers read from a file may come back as another number type; they are compared as this range's type. */
        @Nullable
        private V cast(Object value) {
            if (clazz.isInstance(value)) return clazz.cast(value);
            if (value instanceof Number n) {
                if (clazz == Integer.class && n.doubleValue() == n.intValue()) return clazz.cast(n.intValue());
                if (clazz == Double.class) return clazz.cast(n.doubleValue());
            }
            return null;
        }

        @Override
        public boolean test(Object value) {
            V v = value == null ? null : cast(value);
            return v != null && v.compareTo(min) >= 0 && v.compareTo(max) <= 0;
        }

        /** A value of the right type is clamped into the range; anything else becomes the default. */
        public Object correct(@Nullable Object value, Object defaultValue) {
            V v = value == null ? null : cast(value);
            if (v == null) return defaultValue;
            if (v.compareTo(min) < 0) return min;
            if (v.compareTo(max) > 0) return max;
            return v;
        }

        @Override
        public String toString() {
            // Always shows min ~ max; NeoForge writes "> min" for an int range up to
            // Integer.MAX_VALUE and "< max" for one down from Integer.MIN_VALUE.
            return "Range: " + min + " ~ " + max;
        }
    }

    public static class ValueSpec {
        private final Object defaultValue;
        private final Predicate<Object> validator;
        @Nullable
        private final Range<?> range;
        @Nullable
        private final String comment;

        private ValueSpec(Object defaultValue, Predicate<Object> validator, @Nullable Range<?> range,
                @Nullable String comment) {
            this.defaultValue = defaultValue;
            this.validator = validator;
            this.range = range;
            this.comment = comment;
        }

        @Nullable
        public String getComment() {
            return comment;
        }

        @SuppressWarnings("unchecked")
        @Nullable
        public <V extends Comparable<? super V>> Range<V> getRange() {
            return (Range<V>) range;
        }

        public Object getDefault() {
            return defaultValue;
        }

        public boolean test(@Nullable Object value) {
            return value != null && validator.test(value);
        }

        public Object correct(@Nullable Object value) {
            return range == null ? defaultValue : range.correct(value, defaultValue);
        }

        @Nullable
        String fileComment() {
            if (range == null) return comment;
            return comment == null ? range.toString() : comment + "\n" + range;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final T defaultValue;
        private ModConfigSpec spec;
        @Nullable
        private T cached;

        ConfigValue(Builder parent, List<String> path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
        }

        public List<String> getPath() {
            return path;
        }

        public T getDefault() {
            return defaultValue;
        }

        public ModConfigSpec getSpec() {
            return spec;
        }

        /** The value in the loaded file; throws IllegalStateException before the config is loaded. */
        @Override
        public T get() {
            if (spec == null || spec.loaded == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            }
            T value = cached;
            if (value == null) {
                Object raw = spec.loaded.get(path);
                value = raw == null ? defaultValue : convert(raw);
                cached = value;
            }
            return value;
        }

        @SuppressWarnings("unchecked")
        protected T convert(Object raw) {
            return (T) raw;
        }

        /** Sets the value in the loaded config; {@link #save()} writes it to the file. */
        public void set(T value) {
            if (spec == null || spec.loaded == null) {
                throw new IllegalStateException("Cannot set config value before config is loaded: " + String.join(".", path));
            }
            spec.loaded.set(path, value);
            cached = value;
        }

        public void save() {
            spec.save();
        }

        public void clearCache() {
            cached = null;
        }

        @Override
        public String toString() {
            return String.join(".", path);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder parent, List<String> path, Boolean defaultValue) {
            super(parent, path, defaultValue);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder parent, List<String> path, Integer defaultValue) {
            super(parent, path, defaultValue);
        }

        @Override
        protected Integer convert(Object raw) {
            return ((Number) raw).intValue();
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder parent, List<String> path, Double defaultValue) {
            super(parent, path, defaultValue);
        }

        @Override
        protected Double convert(Object raw) {
            return ((Number) raw).doubleValue();
        }
    }
}
