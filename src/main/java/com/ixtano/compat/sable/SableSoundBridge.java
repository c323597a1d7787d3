package com.ixtano.compat.sable;

import dev.ryanhcode.sable.sound.SoundInstanceDelegated;

/**
 * The contact engine sounds make with Sable. Kept apart from
 * {@link SableCompat} so Sable's sound classes are only resolved when Sable is
 * installed.
 */
final class SableSoundBridge {
    private SableSoundBridge() {
    }

    /** The delegate Sable plays this sound through, or the sound itself. */
    static Object playedAs(Object sound) {
        // A null sound fails the instanceof test and comes back as is.
        if (sound instanceof SoundInstanceDelegated delegated) {
            Object wrapper = delegated.getDelegate();
            // A delegated sound with no delegate yet is played as itself.
            if (wrapper != null) {
                return wrapper;
            }
        }
        return sound;
    }
}
