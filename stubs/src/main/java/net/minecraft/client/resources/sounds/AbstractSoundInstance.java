// Stand-in for Minecraft's AbstractSoundInstance: the fields a sound keeps, read through the SoundInstance getters, and
// (as Sable adds to every sound) the wrapper Sable plays it through.
package net.minecraft.client.resources.sounds;

import dev.ryanhcode.sable.sound.SoundInstanceDelegated;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

public abstract class AbstractSoundInstance implements SoundInstance, SoundInstanceDelegated {
    @Nullable
    protected Sound sound;
    protected final SoundSource source;
    protected final ResourceLocation location;
    protected float volume = 1f;
    protected float pitch = 1f;
    protected double x;
    protected double y;
    protected double z;
    protected boolean looping;
    protected int delay;
    protected SoundInstance.Attenuation attenuation = SoundInstance.Attenuation.LINEAR;
    protected boolean relative;
    protected RandomSource random;
    @Nullable
    private Object delegate;

    protected AbstractSoundInstance(SoundEvent soundEvent, SoundSource source, RandomSource random) {
        this(soundEvent.getLocation(), source, random);
    }

    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
        this.location = location;
        this.source = source;
        this.random = random;
    }

    @Override
    public ResourceLocation getLocation() {
        return location;
    }

    @Override
    @Nullable
    public Sound resolve(SoundManager manager) {
        // An unknown event leaves sound null here, unlike Minecraft, which sets an empty sound and
        // returns the event's WeighedSoundEvents rather than a Sound.
        sound = manager.getSound(location, random);
        return sound;
    }

    @Override
    @Nullable
    public Sound getSound() {
        return sound;
    }

    @Override
    public SoundSource getSource() {
        return source;
    }

    @Override
    public boolean isLooping() {
        return looping;
    }

    @Override
    public boolean isRelative() {
        return relative;
    }

    @Override
    public int getDelay() {
        return delay;
    }

    @Override
    public float getVolume() {
        // Minecraft samples the Sound's volume (and, in getPitch, pitch) range on each call; this
        // stub multiplies by a fixed level and treats an unresolved sound as 1.
        return volume * (sound == null ? 1f : sound.getVolume());
    }

    @Override
    public float getPitch() {
        return pitch * (sound == null ? 1f : sound.getPitch());
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    @Override
    public double getZ() {
        return z;
    }

    @Override
    public SoundInstance.Attenuation getAttenuation() {
        return attenuation;
    }

    @Override
    @Nullable
    public Object getDelegate() {
        return delegate;
    }

    @Override
    public void setDelegate(Object delegate) {
        this.delegate = delegate;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + location + "]";
    }
}
