// Stand-in for Minecraft's MappedRegistry: entries by id, holders, tags and NeoForge data maps.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.registries.datamaps.DataMapType;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> byLocation = new LinkedHashMap<>();
    private final Map<ResourceKey<T>, T> byKey = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    private final Map<T, Holder.Reference<T>> intrusive = new IdentityHashMap<>();
    private final Map<TagKey<T>, List<Holder<T>>> tags = new LinkedHashMap<>();
    private final Map<DataMapType<T, ?>, Map<ResourceKey<T>, ?>> dataMaps = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    @Override
    public synchronized Holder.Reference<T> register(ResourceKey<T> entryKey, T value) {
        if (byLocation.containsKey(entryKey.location()))
            throw new IllegalStateException("Adding duplicate key '" + entryKey + "' to registry " + key.location());
        Holder.Reference<T> holder = intrusive.remove(value);
        if (holder == null) holder = new Holder.Reference<>(this, entryKey, value);
        holder.bindKey(entryKey);
        holder.bindValue(value);
        byLocation.put(entryKey.location(), holder);
        byKey.put(entryKey, value);
        byValue.put(value, holder);
        return holder;
    }

    /**
     * Always hands out a holder; Minecraft's throws unless the registry was made with intrusive
     * holders, and freezing it fails while any such holder is still unregistered.
     */
    @Override
    public synchronized Holder.Reference<T> createIntrusiveHolder(T value) {
        return intrusive.computeIfAbsent(value, v -> new Holder.Reference<>(this, null, v));
    }

    @Override
    public ResourceLocation getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().location();
    }

    @Override
    public T get(ResourceLocation id) {
        Holder.Reference<T> holder = id == null ? null : byLocation.get(id);
        return holder == null ? null : holder.value();
    }

    @Override
    public T get(ResourceKey<T> entryKey) {
        return byKey.get(entryKey);
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byLocation.containsKey(id);
    }

    @Override
    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byLocation.keySet());
    }

    @Override
    public Set<Map.Entry<ResourceKey<T>, T>> entrySet() {
        return Collections.unmodifiableSet(byKey.entrySet());
    }

    @Override
    public Stream<T> stream() {
        return new ArrayList<>(byKey.values()).stream();
    }

    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableCollection(byKey.values()).iterator();
    }

    @Override
    public Stream<Holder.Reference<T>> holders() {
        return new ArrayList<>(byLocation.values()).stream();
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceLocation id) {
        return Optional.ofNullable(byLocation.get(id));
    }

    @Override
    public Optional<Holder.Reference<T>> getHolder(ResourceKey<T> entryKey) {
        return getHolder(entryKey.location());
    }

    @Override
    public synchronized void bindTags(Map<TagKey<T>, ? extends Iterable<Holder<T>>> newTags) {
        tags.clear();
        Map<Holder.Reference<T>, List<TagKey<T>>> perHolder = new IdentityHashMap<>();
        for (Holder.Reference<T> holder : byLocation.values()) perHolder.put(holder, new ArrayList<>());
        newTags.forEach((tag, members) -> {
            List<Holder<T>> list = new ArrayList<>();
            for (Holder<T> member : members) {
                list.add(member);
                if (member instanceof Holder.Reference<T> ref) perHolder.computeIfAbsent(ref, r -> new ArrayList<>()).add(tag);
            }
            tags.put(tag, List.copyOf(list));
        });
        perHolder.forEach(Holder.Reference::bindTags);
    }

    @Override
    public Iterable<Holder<T>> getTagOrEmpty(TagKey<T> tag) {
        return tags.getOrDefault(tag, List.of());
    }

    @Override
    public synchronized <A> void setDataMap(DataMapType<T, A> type, Map<ResourceKey<T>, A> values) {
        dataMaps.put(type, Map.copyOf(values));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <A> A getData(DataMapType<T, A> type, ResourceKey<T> entryKey) {
        Map<ResourceKey<T>, ?> values = dataMaps.get(type);
        return values == null ? null : (A) values.get(entryKey);
    }

    @Override
    public String toString() {
        return "Registry[" + key.location() + "]";
    }
}
