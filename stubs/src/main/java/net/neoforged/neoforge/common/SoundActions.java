// Stand-in for NeoForge's SoundActions: the sound actions a fluid type may have sounds for.
package net.neoforged.neoforge.common;

/**
 * No FLUID_VAPORIZE, unlike NeoForge.
 */
public final class SoundActions {
    public static final SoundAction BUCKET_FILL = SoundAction.get("bucket_fill");
    public static final SoundAction BUCKET_EMPTY = SoundAction.get("bucket_empty");

    private SoundActions() {
    }
}
