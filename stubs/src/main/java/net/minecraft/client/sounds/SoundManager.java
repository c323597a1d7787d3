// Stand-in for Minecraft's SoundManager: reads the sounds.json definitions and fronts the sound engine.
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Camera;
import net.minecraft.client.resources.sounds.Sound;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SoundManager {
    private static final Logger LOGGER = LoggerFactory.getLogger(SoundManager.class);
    private static final int DEFAULT_ATTENUATION = 16;

    /** Private in the game; this mod's access transformer makes it public. */
    public final SoundEngine soundEngine = new SoundEngine(this, new SoundBufferLibrary());
    /** Each event's entries: a sound file, or another event to take one from. */
    private final Map<ResourceLocation, List<Entry>> events = new HashMap<>();

    /** Reads every sounds.json of the known namespaces and restarts the engine. */
    public void reload() {
        events.clear();
        Set<String> namespaces = new TreeSet<>();
        namespaces.add("minecraft");
        // The game loads sounds.json from every resource pack through the resource manager; this
        // stub instead scans the classpath for assets/<namespace>/sounds.json, for "minecraft" and
        // each namespace in the sound event registry.
        BuiltInRegistries.SOUND_EVENT.keySet().forEach(id -> namespaces.add(id.getNamespace()));
        for (String namespace : namespaces) {
            try {
                Enumeration<URL> files = SoundManager.class.getClassLoader().getResources("assets/" + namespace + "/sounds.json");
                while (files.hasMoreElements()) read(namespace, files.nextElement());
            } catch (IOException e) {
                LOGGER.warn("Could not read the sounds.json files of {}", namespace, e);
            }
        }
        soundEngine.reload();
    }

    private void read(String namespace, URL file) throws IOException {
        try (InputStream in = file.openStream()) {
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> event : json.entrySet()) {
                ResourceLocation id = ResourceLocation.fromNamespaceAndPath(namespace, event.getKey());
                JsonObject definition = event.getValue().getAsJsonObject();
                List<Entry> entries = definition.has("replace") && definition.get("replace").getAsBoolean()
                        ? new ArrayList<>() : events.getOrDefault(id, new ArrayList<>());
                if (definition.has("sounds")) {
                    for (JsonElement sound : definition.getAsJsonArray("sounds")) entries.add(entry(namespace, sound));
                }
                events.put(id, entries);
            }
        }
    }

    private static Entry entry(String namespace, JsonElement sound) {
        if (sound.isJsonPrimitive()) return new Entry(new Sound(name(namespace, sound.getAsString()), 1f, 1f, false, DEFAULT_ATTENUATION), null);
        JsonObject object = sound.getAsJsonObject();
        ResourceLocation name = name(namespace, object.get("name").getAsString());
        if (object.has("type") && object.get("type").getAsString().equals("event")) return new Entry(null, name);
        return new Entry(new Sound(name,
                object.has("volume") ? object.get("volume").getAsFloat() : 1f,
                object.has("pitch") ? object.get("pitch").getAsFloat() : 1f,
                object.has("stream") && object.get("stream").getAsBoolean(),
                object.has("attenuation_distance") ? object.get("attenuation_distance").getAsInt() : DEFAULT_ATTENUATION), null);
    }

    private static ResourceLocation name(String namespace, String name) {
        return name.contains(":") ? ResourceLocation.parse(name) : ResourceLocation.fromNamespaceAndPath(namespace, name);
    }

    /** One of the event's sounds, picked at random; null when no sounds.json defines the event. */
    @Nullable
    public Sound getSound(ResourceLocation event, RandomSource random) {
        for (int depth = 0; depth < 8; depth++) {
            List<Entry> entries = events.get(event);
            if (entries == null || entries.isEmpty()) return null;
            // Every entry has the same chance here, because entry() never reads the weight field;
            // the game picks sounds in proportion to their weights.
            Entry picked = entries.get(random.nextInt(entries.size()));
            if (picked.sound() != null) return picked.sound();
            event = picked.event();
        }
        return null;
    }

    public void play(SoundInstance sound) {
        ensureLoaded();
        soundEngine.play(sound);
    }

    public void playDelayed(SoundInstance sound, int delay) {
        ensureLoaded();
        soundEngine.playDelayed(sound, delay);
    }

    public void queueTickingSound(TickableSoundInstance sound) {
        ensureLoaded();
        soundEngine.queueTickingSound(sound);
    }

    public void stop(SoundInstance sound) {
        soundEngine.stop(sound);
    }

    public void stop() {
        soundEngine.stopAll();
    }

    public boolean isActive(SoundInstance sound) {
        return soundEngine.isActive(sound);
    }

    public void tick(boolean paused) {
        soundEngine.tick(paused);
    }

    public void updateSource(Camera camera) {
        soundEngine.updateSource(camera);
    }

    public void destroy() {
        soundEngine.destroy();
    }

    /** Writes what the sound streams produce over the next seconds into a WAV file; see SoundEngine.capture. */
    public CompletableFuture<Path> capture(Path file, float seconds) {
        ensureLoaded();
        return soundEngine.capture(file, seconds);
    }

    /** The engine starts with the first sound if nothing reloaded it before. */
    private void ensureLoaded() {
        // The game does not reload on the first sound; its engine is loaded by the resource reload
        // and drops sounds played before that, while this stub loads on demand.
        if (!soundEngine.isLoaded()) reload();
    }

    private record Entry(@Nullable Sound sound, @Nullable ResourceLocation event) {
    }
}
