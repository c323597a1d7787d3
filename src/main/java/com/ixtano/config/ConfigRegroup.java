/*
 * Holds one watched server spec and its path defaults, set by watch, and rewrites configs of that
 * spec in place when beforeCorrect is called. ConfigCarryOver.regrouped decides from the config's
 * values whether it uses the old grouping. If it does, every REGROUP source key that moved is
 * removed and all current paths are written before the spec's correction runs.
 */
package com.ixtano.config;

import com.ixtano.IxtaNo;
import com.electronwill.nightconfig.core.CommentedConfig;

import java.util.Map;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Rewrites a server config in the old 2.x grouping into the current one before the spec corrects
 * it, so that correcting does not throw the moved values away.
 */
public final class ConfigRegroup {
    private static volatile ModConfigSpec watched;
    private static volatile Map<String, Object> defaults = Map.of();

    private ConfigRegroup() {
    }

    /** The spec to look after, with each of its paths and defaults. */
    public static void watch(ModConfigSpec spec, Map<String, Object> pathDefaults) {
        watched = spec;
        defaults = Map.copyOf(pathDefaults);
    }

    /** Called with the spec about to correct {@code config}; only the watched spec's configs are touched. */
    public static void beforeCorrect(Object spec, CommentedConfig config) {
        // Identity comparison: only the exact spec instance passed to watch counts, and before
        // watch nothing is touched.
        if (spec != watched || watched == null) return;
        ConfigCarryOver.regrouped(config::get, defaults).ifPresent(now -> {
            // The moved keys go; correcting drops the sections left empty. Every current path is written back.
            ConfigCarryOver.REGROUP.forEach((from, to) -> {
                // Keys that map to themselves stay, since removing one would lose a value that is
                // already in its current place.
                if (!from.equals(to)) config.remove(from);
            });
            now.forEach(config::set);
            IxtaNo.LOGGER.info("Regrouped the server config into the current layout ({} settings)", now.size());
        });
    }
}
