/*
 * Applies a named preset to the server settings. apply first sets every path in CEConfig.values()
 * to its default, then sets the preset's switches and scales chosen balance settings from their
 * defaults. It writes only values that differ, saves the spec and calls CEConfig.applyTuning. With
 * nothing changed, standard is a reset to defaults. Each run reports changed lines, a count of
 * settings already at the value, and any problems.
 */
package com.ixtano.config;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Named sets of server settings. Each starts from every default; casual then turns off the
 * running costs and halves them, expert turns on the wear mode and raises them by half.
 */
public final class ConfigPresets {
    /**
     * Names accepted by exists and apply, matched case-sensitively.
     */
    public static final List<String> NAMES = List.of("casual", "standard", "expert");

    /** The switches that make running an engine harder. */
    private static final List<String> HARDSHIPS = List.of("oil.oilAgeing", "oil.oilDilution",
            "electrical.sparkFouling", "electrical.batteryCold", "electrical.crankingDraw", "fuel.fuelFire");

    /** The balance settings that are costs of running, by their Balance name. */
    private static final List<String> COSTS = List.of("oilUse", "oilAgeRate", "oilDilutionRate", "coolantUse",
            "dryFriction", "coldFriction", "sparkFoulingRate", "sparkCost", "batteryColdLoss", "crankingDrawRate");

    /** The wear settings raised in expert, by their Balance name. */
    private static final List<String> WEAR = List.of("pistonWear", "rodWear", "gasketWear", "sealWear", "turboWear",
            "plugWear", "knockWear", "batteryWear", "failureChance", "seizeRate");

    private ConfigPresets() {
    }

    /** The settings changed (each as "path: old -> new"), how many already had the value, and what could not be set. */
    public record Result(List<String> changed, int same, List<String> problems) {
    }

    public static boolean exists(String name) {
        return NAMES.contains(name);
    }

    /** Applies a preset to the server config, saves it and hands the values to the engines. */
    public static Result apply(String name) {
        // An unknown name changes nothing and saves nothing.
        if (!exists(name)) {
            return new Result(List.of(), 0, List.of("There is no preset called " + name + "."));
        }
        Map<String, Object> wanted = new LinkedHashMap<>();
        // Starting from defaults means a preset overwrites earlier manual edits rather than
        // layering on them.
        CEConfig.values().forEach((path, value) -> wanted.put(path, value.getDefault()));
        List<String> problems = new ArrayList<>();
        if (name.equals("casual")) {
            wanted.put("wear.wearMode", false);
            for (String path : HARDSHIPS) wanted.put(path, false);
            // casual halves the costs but leaves the wear settings at their defaults.
            scale(wanted, COSTS, 0.5, problems);
        } else if (name.equals("expert")) {
            wanted.put("wear.wearMode", true);
            scale(wanted, COSTS, 1.5, problems);
            scale(wanted, WEAR, 1.5, problems);
        }

        List<String> changed = new ArrayList<>();
        int same = 0;
        // wanted keeps insertion order, so changed lines follow CEConfig.values() order; a scaled
        // value put under an existing path keeps that path's place.
        for (Map.Entry<String, Object> entry : wanted.entrySet()) {
            ModConfigSpec.ConfigValue<?> value = CEConfig.values().get(entry.getKey());
            if (value == null) {
                problems.add("No setting " + entry.getKey() + ".");
                continue;
            }
            Object was = value.get();
            // was is the live value; settings already equal to the preset's value count in same
            // and are not rewritten.
            if (was.equals(entry.getValue())) {
                same++;
                continue;
            }
            set(value, entry.getValue());
            changed.add(entry.getKey() + ": " + was + " -> " + entry.getValue());
        }
        // Saved and applied even when nothing changed or problems were found.
        CEConfig.SPEC.save();
        CEConfig.applyTuning();
        return new Result(changed, same, problems);
    }

    /** Scales balance settings from their defaults, held to each one's range. */
    private static void scale(Map<String, Object> wanted, List<String> keys, double factor, List<String> problems) {
        Map<String, ModConfigSpec.DoubleValue> balance = CEBalanceConfig.values();
        for (String key : keys) {
            ModConfigSpec.DoubleValue value = balance.get(key);
            if (value == null) {
                problems.add("No balance setting " + key + ".");
                continue;
            }
            double[] range = CEBalanceConfig.range(key);
            // Scaling starts from the default, not the current value, so applying expert twice
            // does not compound: a default of 1.0 becomes 1.5 both times, clamped to the range
            // given by CEBalanceConfig.range, low at index 0 and high at 1. The key is the
            // setting's full dotted path, so it replaces the default put in apply.
            wanted.put(String.join(".", value.getPath()), Math.clamp(value.getDefault() * factor, range[0], range[1]));
        }
    }

    @SuppressWarnings("unchecked")
    private static void set(ModConfigSpec.ConfigValue<?> value, Object to) {
        ((ModConfigSpec.ConfigValue<Object>) value).set(to);
    }
}
