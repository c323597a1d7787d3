// Stand-in for Minecraft's Sound: one entry of a sounds.json event (its file, level, pitch and whether it streams).
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public class Sound {
    private final ResourceLocation location;
    /**
     * A fixed level, unlike Minecraft's Sound, whose volume and pitch are ranges sampled each time
     * the sound plays.
     */
    private final float volume;
    private final float pitch;
    private final boolean stream;
    private final int attenuationDistance;

    public Sound(ResourceLocation location, float volume, float pitch, boolean stream, int attenuationDistance) {
        this.location = location;
        this.volume = volume;
        this.pitch = pitch;
        this.stream = stream;
        this.attenuationDistance = attenuationDistance;
    }

    public ResourceLocation getLocation() {
        return location;
    }

    /** The sound file: assets/<namespace>/sounds/<path>.ogg. */
    public ResourceLocation getPath() {
        return ResourceLocation.fromNamespaceAndPath(location.getNamespace(), "sounds/" + location.getPath() + ".ogg");
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    public boolean shouldStream() {
        return stream;
    }

    public int getAttenuationDistance() {
        return attenuationDistance;
    }

    @Override
    public String toString() {
        return "Sound[" + location + (stream ? ", streamed" : "") + "]";
    }
}
