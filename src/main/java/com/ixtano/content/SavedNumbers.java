package com.ixtano.content;

import net.minecraft.nbt.CompoundTag;

/**
 * Reading numbers back out of a saved world. A non-finite float read from NBT is replaced with
 * a fallback so it never reaches the physics as a NaN or infinity.
 */
public final class SavedNumbers {
    private SavedNumbers() {
    }

    /** Returns {@code value} if it is finite, otherwise {@code fallback}. */
    public static float finite(float value, float fallback) {
        return Float.isFinite(value) ? value : fallback;
    }

    /** Reads a float if present, scrubbing it. */
    public static float read(CompoundTag tag, String key, float fallback) {
        // A missing key returns the fallback without reading. A present NaN or infinity also
        // becomes the fallback.
        return tag.contains(key) ? finite(tag.getFloat(key), fallback) : fallback;
    }
}
