// Stand-in for Minecraft's ParticleEngine: providers by particle type, sprite sets read from particles/*.json, and the live particles it ticks and draws.
package net.minecraft.client.particle;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.Tesselator;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;

public class ParticleEngine {
    /** Most live particles of one render type. */
    private static final int MAX_PER_TYPE = 16384;

    private final TextureManager textureManager;
    private final Map<ParticleType<?>, ParticleProvider<?>> providers = new IdentityHashMap<>();
    private final Map<ParticleRenderType, Queue<Particle>> particles = new LinkedHashMap<>();
    private final Queue<Particle> added = new ArrayDeque<>();
    /** The type each particle made from options was made for. */
    private final Map<Particle, ParticleType<?>> typeOf = new IdentityHashMap<>();
    @Nullable
    private ClientLevel level;

    public ParticleEngine(TextureManager textureManager) {
        this.textureManager = textureManager;
    }

    public void setLevel(@Nullable ClientLevel level) {
        this.level = level;
        particles.clear();
        added.clear();
        typeOf.clear();
    }

    public <T extends ParticleOptions> void register(ParticleType<T> type, ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    /** Registers a provider that draws from the sprites listed in the type's particles/<name>.json. */
    public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
        // Sprites are read once, from the classpath at registration; Minecraft reads them on every
        // resource reload into the registered sprite set.
        providers.put(type, registration.create(loadSprites(type)));
    }

    /** Makes and adds the particle for these options; null when no provider knows the type or it declines. */
    @Nullable
    public Particle createParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        Particle particle = make(options, x, y, z, xSpeed, ySpeed, zSpeed);
        if (particle != null) {
            add(particle);
            typeOf.put(particle, options.getType());
        }
        return particle;
    }

    @SuppressWarnings("unchecked")
    @Nullable
    private <T extends ParticleOptions> Particle make(T options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        ParticleProvider<T> provider = (ParticleProvider<T>) providers.get(options.getType());
        if (provider == null || level == null) return null;
        return provider.createParticle(options, level, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    public void add(Particle particle) {
        added.add(particle);
    }

    public void tick() {
        for (Queue<Particle> group : particles.values()) {
            group.removeIf(particle -> {
                particle.tick();
                boolean gone = !particle.isAlive();
                if (gone) typeOf.remove(particle);
                return gone;
            });
        }
        Particle next;
        while ((next = added.poll()) != null) {
            Queue<Particle> group = particles.computeIfAbsent(next.getRenderType(), t -> new ArrayDeque<>());
            // Minecraft also enforces limits per particle group, which this stub lacks.
            if (group.size() >= MAX_PER_TYPE) typeOf.remove(group.poll());
            group.add(next);
        }
    }

    /** Has every live particle write its quad into its render type's buffer. */
    public void render(Camera camera, float partialTick) {
        // Buffers are filled but never drawn here; Minecraft draws each one after filling it and
        // visits only the types in its fixed render order.
        for (Map.Entry<ParticleRenderType, Queue<Particle>> group : particles.entrySet()) {
            BufferBuilder buffer = group.getKey().begin(Tesselator.getInstance(), textureManager);
            if (buffer == null) continue;
            for (Particle particle : group.getValue()) particle.render(buffer, camera, partialTick);
        }
    }

    public String countParticles() {
        return String.valueOf(particles.values().stream().mapToInt(Queue::size).sum());
    }

    /** The live particles, by render type. */
    public Map<ParticleRenderType, List<Particle>> particles() {
        Map<ParticleRenderType, List<Particle>> copy = new LinkedHashMap<>();
        particles.forEach((type, group) -> copy.put(type, List.copyOf(group)));
        return copy;
    }

    /** How many live particles within the distance of a point there are of each particle type (those made from options). */
    public Map<ResourceLocation, Integer> countByType(double x, double y, double z, double distance) {
        Map<ResourceLocation, Integer> counts = new java.util.TreeMap<>();
        for (Queue<Particle> group : particles.values())
            for (Particle particle : group) {
                double dx = particle.x - x, dy = particle.y - y, dz = particle.z - z;
                if (dx * dx + dy * dy + dz * dz <= distance * distance && typeOf.get(particle) instanceof ParticleType<?> type)
                    counts.merge(BuiltInRegistries.PARTICLE_TYPE.getKey(type), 1, Integer::sum);
            }
        return counts;
    }

    private SpriteSet loadSprites(ParticleType<?> type) {
        TextureAtlas atlas = textureManager.getAtlas(TextureAtlas.LOCATION_PARTICLES);
        List<TextureAtlasSprite> sprites = new ArrayList<>();
        ResourceLocation id = BuiltInRegistries.PARTICLE_TYPE.getKey(type);
        if (id != null) {
            String path = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
            try (InputStream in = ParticleEngine.class.getClassLoader().getResourceAsStream(path)) {
                if (in != null) {
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    if (json.has("textures")) {
                        for (JsonElement texture : json.getAsJsonArray("textures")) {
                            sprites.add(atlas.getSprite(ResourceLocation.parse(texture.getAsString())));
                        }
                    }
                }
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("Could not read particle definition " + path, e);
            }
        }
        if (sprites.isEmpty()) sprites.add(atlas.getSprite(ResourceLocation.fromNamespaceAndPath("minecraft", "missingno")));
        return new MutableSpriteSet(sprites);
    }

    private record MutableSpriteSet(List<TextureAtlasSprite> sprites) implements SpriteSet {
        @Override
        public TextureAtlasSprite get(int age, int lifetime) {
            // Minecraft computes age * (size - 1) / lifetime unclamped; here age is floored at 0,
            // lifetime at 1 and the index capped at the last sprite. For example, 3 sprites,
            // lifetime 10 and age 15 give 15 * 2 / 10 = 3, which is capped to sprite 2.
            return sprites.get(Math.min(sprites.size() - 1, Math.max(0, age) * (sprites.size() - 1) / Math.max(1, lifetime)));
        }

        @Override
        public TextureAtlasSprite get(RandomSource random) {
            return sprites.get(random.nextInt(sprites.size()));
        }
    }

    @FunctionalInterface
    public interface SpriteParticleRegistration<T extends ParticleOptions> {
        ParticleProvider<T> create(SpriteSet sprites);
    }
}
