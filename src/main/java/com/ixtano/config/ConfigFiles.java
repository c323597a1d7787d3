/*
 * Moves settings from an older TOML file lying beside a mod config into that config's current
 * values. carryOver flattens the old file's nested tables into dotted paths and hands them with
 * the path table to ConfigCarryOver.carry. It then writes each moved value into the spec entry
 * found in byPath. A flag setting records that the step has run; reading failures are logged and
 * still set it.
 */
package com.ixtano.config;

import com.ixtano.IxtaNo;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.toml.TomlParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Reading an older config file next to the current one, once. */
public final class ConfigFiles {
    private ConfigFiles() {
    }

    /**
     * Carries the 1.x file {@code oldFile}, found beside {@code config}'s file, into the current
     * values by {@code table}, then sets {@code flag} so it is read only once.
     */
    public static void carryOver(ModConfig config, String oldFile, Map<String, String> table,
            Map<String, ModConfigSpec.ConfigValue<?>> byPath, ModConfigSpec.BooleanValue flag) {
        // Once the flag is set nothing is read again, even if the old file is still there.
        if (flag.get()) return;
        Path old = config.getFullPath().resolveSibling(oldFile);
        if (Files.isRegularFile(old)) {
            try {
                Map<String, Object> flat = new LinkedHashMap<>();
                // Any RuntimeException from parsing or carrying is caught below and only logged.
                flatten("", new TomlParser().parse(old, FileNotFoundAction.THROW_ERROR), flat);
                ConfigCarryOver.Result result = ConfigCarryOver.carry(table, flat);
                // A moved path with no entry in byPath gives null, which set ignores.
                result.moved().forEach((path, value) -> set(byPath.get(path), value));
                IxtaNo.LOGGER.info("Carried {} settings over from {}", result.moved().size(), old);
                if (!result.skipped().isEmpty()) {
                    IxtaNo.LOGGER.info("Settings of {} with no place now: {}", old, result.skipped());
                }
            } catch (RuntimeException e) {
                IxtaNo.LOGGER.warn("Could not carry over {}: {}", old, e.getMessage());
            }
        }
        // Set and saved whether or not anything was carried, so a broken or absent old file is not
        // looked at again on later starts.
        flag.set(true);
        flag.save();
    }

    /**
     * Walks nested tables depth-first, joining keys with dots: a table oil holding use = 2 inside
     * table server gives the key server.oil.use.
     */
    private static void flatten(String prefix, Config config, Map<String, Object> into) {
        for (Config.Entry entry : config.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Config inner) {
                flatten(prefix + entry.getKey() + ".", inner, into);
            } else {
                into.put(prefix + entry.getKey(), value);
            }
        }
    }

    /** Sets a carried value, as a double where the setting is one; a value of the wrong kind is left out. */
    @SuppressWarnings("unchecked")
    private static void set(ModConfigSpec.ConfigValue<?> target, Object value) {
        if (target == null) return;
        Object current = target.getDefault();
        // Numbers take the setting's default type, so a TOML integer 3 fits a double setting as
        // 3.0 and a 2.7 read for an integer setting becomes 2.
        if (current instanceof Double && value instanceof Number number) value = number.doubleValue();
        if (current instanceof Integer && value instanceof Number number) value = number.intValue();
        // A value still of another class, such as a string for a boolean, is dropped; a null
        // default lets any value through.
        if (current != null && !current.getClass().isInstance(value)) return;
        ((ModConfigSpec.ConfigValue<Object>) target).set(value);
    }
}
