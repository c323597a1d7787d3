/*
 * Adds English strings for the differential's value box and goggle tooltips directly to
 * Registrate's raw language data, with each key prefixed by the mod's lang namespace. The class is
 * package-private, so register can only be called from inside the registry package.
 */
package com.ixtano.registry;

import com.ixtano.IxtaNo;

final class CEDrivelineLang {

    private CEDrivelineLang() {}

    static void register() {
        raw("value.differential_lock", "Lock");
        raw("goggles.differential", "Differential");
        // %1$s and %2$s are positional arguments filled by the caller, and %% prints a literal
        // percent sign.
        raw("goggles.differential.shares", "Sides at %1$s%% and %2$s%% of the input speed");
        raw("goggles.differential.lock", "Locking: %1$s%% (0 open, 100 locked)");
        raw("goggles.differential.locked", "Locked by redstone: both sides at the input speed");
        raw("goggles.differential.tied", "Held locked: its two outputs are geared back together");
        raw("goggles.differential.hint", "Drive goes in at the face with the single shaft and out of the two "
            + "faces on either side of it, both turning the same way. Open, the sides share the same torque, so a "
            + "lighter side spins up and the heavier one slows. The dial blends that towards locked. Any redstone "
            + "signal locks it. A comparator reads how far the sides would differ unlocked");

        raw("goggles.summing_differential", "Summing Differential");
        raw("goggles.summing_differential.loads", "Load on the two engines: %1$s and %2$s stress per RPM");
        raw("goggles.summing_differential.hint", "Put the end of a crankshaft against each of the two side faces; "
            + "the single shaft is the output. The output turns at the mean of the two engines' speeds and each engine "
            + "carries half of its torque. The engines stay separate, each with its own throttle and governor");
    }

    private static void raw(String key, String value) {
        // Every key gets the "create_engines." prefix, so callers look these strings up by the
        // full prefixed key.
        IxtaNo.REGISTRATE.addRawLang("create_engines." + key, value);
    }
}
