package com.ixtano.content;

import net.minecraft.util.StringRepresentable;

/**
 * The compression a part is fitted with.
 *
 * <ul>
 *   <li>{@link #HIGH}</li>
 *   <li>{@link #STANDARD}, the unaltered part.</li>
 *   <li>{@link #LOW}</li>
 * </ul>
 */
public enum PartCompression implements StringRepresentable {
    /**
     * The serialized names are the values this enum takes as a block-state property, so renaming
     * one changes how saved states read back.
     */
    STANDARD("standard", 0),
    /**
     * HIGH and LOW each take a distinct single bit, and STANDARD adds none.
     */
    HIGH("high", 16),
    LOW("low", 32);

    private final String name;
    private final int bits;

    PartCompression(String name, int bits) {
        this.name = name;
        this.bits = bits;
    }

    @Override
    public String getSerializedName() {
        return name;
    }

    /** The packed bits this compression stands for; {@code 0} for {@link #STANDARD}. */
    public int bits() {
        return this.bits;
    }
}
