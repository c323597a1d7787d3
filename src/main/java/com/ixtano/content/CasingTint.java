package com.ixtano.content;

/**
 * The casing paint colours as 24-bit RGB, one per dye, gamma-adjusted.
 */
public final class CasingTint {

    /**
     * Indexed by dye id 0..15, in the same order as CasingPaint's colours after NONE. An index
     * outside 0..15 throws.
     */
    private static final int[] DYES = {
        0xF9FFFE, 0xF9801D, 0xC74EBD, 0x3AB3DA,
        0xFED83D, 0x80C71F, 0xF38BAA, 0x474F52,
        0x9D9D97, 0x169C9C, 0x8932B8, 0x3C44AA,
        0x835432, 0x5E7C16, 0xB02E26, 0x1D1D21,
    };

    private static final double GAMMA = 0.70;

    private CasingTint() {}

    public static int dyes() {
        return DYES.length;
    }

    /** The 24-bit colour of one dye, gamma-adjusted per channel. */
    public static int rgb(int dye) {
        int base = DYES[dye];
        // The shifts leave the higher bytes in place. channel() masks each value down to its low 8
        // bits.
        return (channel(base >> 16) << 16)
            | (channel(base >> 8) << 8)
            | channel(base);
    }

    private static int channel(int value) {
        int c = value & 0xFF;
        // A gamma of 0.70 brightens the mid tones while 0 and 255 stay fixed. For example, 128
        // becomes 157.
        return (int) Math.min(255, Math.round(255 * Math.pow(c / 255.0, GAMMA)));
    }
}
