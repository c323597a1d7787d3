// Stand-in for Minecraft's ClientLevel: the client's copy of a level; its sounds play and its particles spawn for real.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class ClientLevel extends Level {
    /** Blocks sound travels per tick, for sounds that arrive late with distance. */
    private static final double SOUND_BLOCKS_PER_TICK = 17.0;

    private final RegistryAccess registryAccess;
    private final RecipeManager recipeManager;

    public ClientLevel(ResourceKey<Level> dimension, RegistryAccess registryAccess, RecipeManager recipeManager) {
        super(true, dimension);
        this.registryAccess = registryAccess;
        this.recipeManager = recipeManager;
    }

    @Override
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    @Override
    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    @Override
    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // On the client only the local player's own sounds are played straight away; the rest come from the server.
        if (player == Minecraft.getInstance().player) playLocalSound(x, y, z, sound, source, volume, pitch, false);
    }

    @Override
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        Minecraft minecraft = Minecraft.getInstance();
        SimpleSoundInstance instance = new SimpleSoundInstance(sound, source, volume, pitch, random, x, y, z);
        int delay = 0;
        // Distance is measured from the player; Minecraft uses the camera and delays only sounds
        // beyond ten blocks.
        if (distanceDelay && minecraft.player != null) {
            delay = (int) (Math.sqrt(minecraft.player.distanceToSqr(x, y, z)) / SOUND_BLOCKS_PER_TICK);
        }
        if (delay > 0) {
            minecraft.getSoundManager().playDelayed(instance, delay);
        } else {
            minecraft.getSoundManager().play(instance);
        }
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        // This goes straight to the engine; Minecraft routes it through the level renderer, which
        // drops particles by the particle setting and beyond 32 blocks from the camera.
        Minecraft.getInstance().particleEngine.createParticle(particle, x, y, z, xSpeed, ySpeed, zSpeed);
    }
}
