package com.ixtano.config;

import com.ixtano.engine.sim.Balance;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The balance settings, mapped onto the public fields of {@code Balance}.
 *
 * <p>Every field of {@code Balance} must have a setting or the game does not
 * start. Settings that name no field are left out.</p>
 */
public final class CEBalanceConfig {

    private static final Map<String, ModConfigSpec.DoubleValue> BY_KEY = new LinkedHashMap<>();

    private CEBalanceConfig() {
    }

    /** Collects the double settings that name a field of {@link Balance}, and checks every field has one. */
    static void collect(Map<String, ModConfigSpec.ConfigValue<?>> byPath) {
        for (Map.Entry<String, ModConfigSpec.ConfigValue<?>> entry : byPath.entrySet()) {
            // Paths are "section.key"; the key follows the first dot.
            String key = entry.getKey().substring(entry.getKey().indexOf('.') + 1);
            // Only double settings whose key names a public field of Balance are kept. Any other
            // setting is left out without an error.
            if (entry.getValue() instanceof ModConfigSpec.DoubleValue value
                    && field(key) != null) {
                BY_KEY.put(key, value);
            }
        }
        // getFields lists every public field, inherited ones too. One field without a setting
        // throws here and stops startup.
        for (Field field : Balance.class.getFields()) {
            if (!BY_KEY.containsKey(field.getName())) {
                throw new IllegalStateException("no setting for the Balance field " + field.getName());
            }
        }
    }

    private static Field field(String key) {
        try {
            return Balance.class.getField(key);
        } catch (NoSuchFieldException e) {
            return null;
        }
    }

    /** The balance settings by field name, read-only. */
    public static Map<String, ModConfigSpec.DoubleValue> values() {
        return Collections.unmodifiableMap(BY_KEY);
    }

    /** The range written beside a value, read back off the spec rather than restated here. */
    public static double[] range(String key) {
        ModConfigSpec.ValueSpec spec =
                (ModConfigSpec.ValueSpec) CEConfig.SPEC.getSpec().get(BY_KEY.get(key).getPath());
        ModConfigSpec.Range<Double> range = spec.getRange();
        return new double[] { range.getMin(), range.getMax() };
    }

    /** Writes each setting into its {@code Balance} field. */
    static void apply() {
        BY_KEY.forEach((key, value) -> {
            try {
                // Balance's fields are static, so the target is null. setDouble accepts only a
                // field type that a double can be stored in.
                field(key).setDouble(null, value.get());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("cannot set the Balance field " + key, e);
            }
        });
    }
}
