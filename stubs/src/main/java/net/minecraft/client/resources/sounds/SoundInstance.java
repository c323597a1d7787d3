// Stand-in for Minecraft's SoundInstance (with NeoForge's getStream hook): what to play, where and how loud.
package net.minecraft.client.resources.sounds;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

public interface SoundInstance {
    ResourceLocation getLocation();

    /** Looks the sound up in the manager's sound definitions; null when the event has none. */
    @Nullable
    Sound resolve(SoundManager manager);

    /**
     * Holds the Sound that resolve picked; in Minecraft, resolve returns the event's
     * WeighedSoundEvents instead of this Sound.
     */
    @Nullable
    Sound getSound();

    SoundSource getSource();

    boolean isLooping();

    boolean isRelative();

    int getDelay();

    float getVolume();

    float getPitch();

    double getX();

    double getY();

    double getZ();

    Attenuation getAttenuation();

    default boolean canStartSilent() {
        return false;
    }

    default boolean canPlaySound() {
        return true;
    }

    static RandomSource createUnseededRandom() {
        return RandomSource.create();
    }

    /** The stream a streamed sound plays from; by default its file's, through the buffer library. */
    default CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers, Sound sound, boolean looping) {
        return soundBuffers.getStream(sound.getPath(), looping);
    }

    enum Attenuation {
        NONE,
        LINEAR
    }
}
