// Stand-in for Sable's wrapper of a sound in a sub-level: the sound engine plays this in the sound's place, at the
// sound's world position (projected out of the sub-level); all else is the wrapped sound's.
package dev.ryanhcode.sable.sound;

import dev.ryanhcode.sable.companion.SableCompanion;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class SubLevelSoundInstance implements TickableSoundInstance {
    private final SoundInstance sound;

    private SubLevelSoundInstance(SoundInstance sound) {
        this.sound = sound;
    }

    /**
     * What the engine plays for the sound: a wrapper (set as the sound's delegate) when its position lies in a
     * sub-level, else the sound itself.
     */
    public static SoundInstance wrap(SoundInstance sound) {
        if (sound instanceof SubLevelSoundInstance || sound.isRelative()
                || !SableCompanion.INSTANCE.isInPlotGrid(Minecraft.getInstance().level, BlockPos.containing(sound.getX(), sound.getY(), sound.getZ())))
            return sound;
        SubLevelSoundInstance wrapper = new SubLevelSoundInstance(sound);
        if (sound instanceof SoundInstanceDelegated delegated) delegated.setDelegate(wrapper);
        return wrapper;
    }

    /** The wrapped sound's position in the world, moved with its sub-level. */
    private Vec3 at() {
        return SableCompanion.INSTANCE.projectOutOfSubLevel(Minecraft.getInstance().level, new Vec3(sound.getX(), sound.getY(), sound.getZ()));
    }

    @Override
    public double getX() {
        return at().x;
    }

    @Override
    public double getY() {
        return at().y;
    }

    @Override
    public double getZ() {
        return at().z;
    }

    @Override
    public boolean isStopped() {
        return sound instanceof TickableSoundInstance ticking && ticking.isStopped();
    }

    @Override
    public void tick() {
        if (sound instanceof TickableSoundInstance ticking) ticking.tick();
    }

    @Override
    public ResourceLocation getLocation() {
        return sound.getLocation();
    }

    @Override
    @Nullable
    public Sound resolve(SoundManager manager) {
        return sound.resolve(manager);
    }

    @Override
    @Nullable
    public Sound getSound() {
        return sound.getSound();
    }

    @Override
    public SoundSource getSource() {
        return sound.getSource();
    }

    @Override
    public boolean isLooping() {
        return sound.isLooping();
    }

    @Override
    public boolean isRelative() {
        return sound.isRelative();
    }

    @Override
    public int getDelay() {
        return sound.getDelay();
    }

    @Override
    public float getVolume() {
        return sound.getVolume();
    }

    @Override
    public float getPitch() {
        return sound.getPitch();
    }

    @Override
    public Attenuation getAttenuation() {
        return sound.getAttenuation();
    }

    @Override
    public boolean canStartSilent() {
        return sound.canStartSilent();
    }

    @Override
    public boolean canPlaySound() {
        return sound.canPlaySound();
    }

    @Override
    public CompletableFuture<AudioStream> getStream(SoundBufferLibrary soundBuffers, Sound resolved, boolean looping) {
        return sound.getStream(soundBuffers, resolved, looping);
    }
}
