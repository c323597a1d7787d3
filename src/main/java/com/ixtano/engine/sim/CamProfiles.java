package com.ixtano.engine.sim;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Valve-timing profiles as data: one set of values per {@link Kind}, parsed
 * over the built-in profile and checked before use.
 */
public final class CamProfiles {

    /** The kinds of profile. */
    public enum Kind {
        /** See {@link CamProfile#BASIC}. */
        BASIC(CamProfile.BASIC),
        /** See {@link CamProfile#ROTARY}. */
        ROTARY(CamProfile.ROTARY);

        private final CamProfile builtIn;

        Kind(CamProfile builtIn) {
            this.builtIn = builtIn;
        }

        /** The file name: the enum name in lower case. */
        public String fileName() {
            // This gives "basic" and "rotary".
            return name().toLowerCase(Locale.ROOT);
        }

        /** The built-in profile, and the baseline every file is parsed over. */
        public CamProfile builtIn() {
            return builtIn;
        }
    }

    /** Every key a profile may carry; unknown keys are rejected. */
    public static final Set<String> KEYS = Set.of(
        "intake_open", "intake_close", "exhaust_open", "exhaust_close", "injection", "spark");

    /** The shortest and longest a valve may stay open, in cycle degrees. */
    public static final double MIN_DURATION = 40;

    public static final double MAX_DURATION = 400;

    /**
     * Readers only ever see a whole immutable map that is swapped in at once, never a
     * half-installed set.
     */
    private static volatile Map<Kind, CamProfile> current = builtIns();

    private CamProfiles() {}

    private static Map<Kind, CamProfile> builtIns() {
        var map = new EnumMap<Kind, CamProfile>(Kind.class);
        for (var kind : Kind.values()) map.put(kind, kind.builtIn());
        return Map.copyOf(map);
    }

    /** The current basic profile. */
    public static CamProfile basic() {
        return current.get(Kind.BASIC);
    }

    /** The current rotary profile. @see #basic() */
    public static CamProfile rotary() {
        return current.get(Kind.ROTARY);
    }

    /** The current profile of a kind. */
    public static CamProfile of(Kind kind) {
        return current.get(kind);
    }

    /** Installs profiles by kind, over the built-in ones. */
    public static void set(Map<Kind, CamProfile> profiles) {
        Map<Kind, CamProfile> merged = new EnumMap<>(Kind.class);
        // Built-ins go in first, so any kind missing from profiles falls back to its built-in
        // profile, not to the one installed before.
        merged.putAll(builtIns());
        merged.putAll(profiles);
        // Map.copyOf throws on a null profile, so a null value cannot be installed.
        current = Map.copyOf(merged);
    }

    /** Every kind back to its built-in profile. */
    public static void reset() {
        current = builtIns();
    }

    /**
     * A profile from key/value pairs. The built-in profile supplies any key
     * left out. Unknown keys, out-of-range angles and valve durations outside
     * the allowed range are rejected with a reason.
     */
    public static CamProfile parse(Kind kind, Map<String, Double> values) {
        // Keys are checked before any value, so an unknown key is reported even if another value
        // is also out of range.
        for (var key : values.keySet()) {
            if (!KEYS.contains(key)) {
                throw new IllegalArgumentException("unknown key \"" + key
                        + "\"; the keys are " + new TreeSet<>(KEYS));
            }
        }
        var base = kind.builtIn();
        var profile = new CamProfile(
                get(values, "intake_open", base.intakeOpen()),
                get(values, "intake_close", base.intakeClose()),
                get(values, "exhaust_open", base.exhaustOpen()),
                get(values, "exhaust_close", base.exhaustClose()),
                get(values, "injection", base.injection()),
                get(values, "spark", base.spark()));
        // The checks run on the merged profile. A single overridden key is therefore checked
        // against its built-in partner.
        duration("intake", profile.intakeOpen(), profile.intakeClose());
        duration("exhaust", profile.exhaustOpen(), profile.exhaustClose());
        return profile;
    }

    private static double get(Map<String, Double> values, String key, double fallback) {
        var value = values.get(key);
        // A null value counts as a key left out.
        if (value == null) return fallback;
        // NaN fails both comparisons and is rejected. 720 is excluded, so every angle lies in [0,
        // 720).
        if (value >= 0 && value < 720) return value;
        throw new IllegalArgumentException(
                "\"" + key + "\" is an angle in cycle degrees from 0 up to 720, not " + value);
    }

    private static void duration(String valve, double open, double close) {
        // The duration wraps, so close may come before open: 710 to 220 gives 230 degrees.
        double duration = SimMath.wrap(close - open);
        if (duration >= MIN_DURATION && duration <= MAX_DURATION) return;
        throw new IllegalArgumentException("the " + valve + " would be open for "
                + Math.round(duration) + " degrees; it must be between "
                + (int) MIN_DURATION + " and " + (int) MAX_DURATION);
    }
}
