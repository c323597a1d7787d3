// Stand-in for Minecraft's Advancement: parent, display, rewards, named criteria and the requirements over them; built by its Builder, read and written by its codec.
package net.minecraft.advancements;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

public record Advancement(Optional<ResourceLocation> parent, Optional<DisplayInfo> display, AdvancementRewards rewards,
        Map<String, Criterion<?>> criteria, AdvancementRequirements requirements) {

    /** Criteria by name, in order. */
    private static final Codec<Map<String, Criterion<?>>> CRITERIA_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(Map<String, Criterion<?>> input, DynamicOps<T> ops, T prefix) {
            Map<String, T> fields = new LinkedHashMap<>();
            for (Map.Entry<String, Criterion<?>> entry : input.entrySet()) {
                DataResult<T> encoded = Criterion.CODEC.encodeStart(ops, entry.getValue());
                if (encoded.isError()) return encoded;
                fields.put(entry.getKey(), encoded.getOrThrow());
            }
            return DataResult.success(ops.createMap(fields));
        }

        @Override
        public <T> DataResult<Pair<Map<String, Criterion<?>>, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getMap(input).flatMap(fields -> {
                Map<String, Criterion<?>> criteria = new LinkedHashMap<>();
                for (Map.Entry<String, T> entry : fields.entrySet()) {
                    DataResult<Criterion<?>> decoded = Criterion.CODEC.parse(ops, entry.getValue());
                    if (decoded.isError()) {
                        return DataResult.error(() -> "Criterion " + entry.getKey() + ": " + decoded.error().orElseThrow().message());
                    }
                    criteria.put(entry.getKey(), decoded.getOrThrow());
                }
                return DataResult.success(Pair.of(criteria, input));
            });
        }
    };

    public static final Codec<Advancement> CODEC = RecordCodecBuilder.<Advancement>create(instance -> instance.group(
            ResourceLocation.CODEC.optionalFieldOf("parent").forGetter(Advancement::parent),
            DisplayInfo.CODEC.optionalFieldOf("display").forGetter(Advancement::display),
            AdvancementRewards.CODEC.optionalFieldOf("rewards", AdvancementRewards.EMPTY).forGetter(Advancement::rewards),
            CRITERIA_CODEC.fieldOf("criteria").forGetter(Advancement::criteria),
            AdvancementRequirements.CODEC.optionalFieldOf("requirements").forGetter(a -> Optional.of(a.requirements()))
    ).apply(instance, (parent, display, rewards, criteria, requirements) -> new Advancement(parent, display, rewards, criteria,
            requirements.orElseGet(() -> AdvancementRequirements.allOf(criteria.keySet())))))
            .validate(Advancement::validate);

    public Advancement {
        criteria = Collections.unmodifiableMap(new LinkedHashMap<>(criteria));
    }

    /**
     * Minecraft's own validation rejects requirements that don't exactly match the criteria,
     * whether a requirement names a criterion that doesn't exist or a criterion appears in no
     * requirement; this stub rejects only the first case, so a criterion left out of every group
     * still passes.
     */
    private static DataResult<Advancement> validate(Advancement advancement) {
        for (String name : advancement.requirements().names()) {
            if (!advancement.criteria().containsKey(name)) {
                return DataResult.error(() -> "Requirement names an unknown criterion " + name);
            }
        }
        return DataResult.success(advancement);
    }

    public static class Builder {
        private Optional<ResourceLocation> parent = Optional.empty();
        private Optional<DisplayInfo> display = Optional.empty();
        private AdvancementRewards rewards = AdvancementRewards.EMPTY;
        private final Map<String, Criterion<?>> criteria = new LinkedHashMap<>();
        @Nullable
        private AdvancementRequirements requirements;

        public static Builder advancement() {
            return new Builder();
        }

        public Builder parent(AdvancementHolder parent) {
            this.parent = Optional.of(parent.id());
            return this;
        }

        public Builder parent(ResourceLocation parent) {
            this.parent = Optional.of(parent);
            return this;
        }

        public Builder display(ItemStack icon, Component title, Component description, @Nullable ResourceLocation background,
                AdvancementType type, boolean showToast, boolean announceChat, boolean hidden) {
            return display(new DisplayInfo(icon, title, description, Optional.ofNullable(background), type, showToast, announceChat, hidden));
        }

        public Builder display(ItemLike icon, Component title, Component description, @Nullable ResourceLocation background,
                AdvancementType type, boolean showToast, boolean announceChat, boolean hidden) {
            return display(new ItemStack(icon.asItem()), title, description, background, type, showToast, announceChat, hidden);
        }

        public Builder display(DisplayInfo display) {
            this.display = Optional.of(display);
            return this;
        }

        public Builder rewards(AdvancementRewards.Builder rewards) {
            return rewards(rewards.build());
        }

        public Builder rewards(AdvancementRewards rewards) {
            this.rewards = rewards;
            return this;
        }

        public Builder addCriterion(String name, Criterion<?> criterion) {
            if (criteria.putIfAbsent(name, criterion) != null) throw new IllegalArgumentException("Duplicate criterion " + name);
            return this;
        }

        public Builder requirements(AdvancementRequirements requirements) {
            this.requirements = requirements;
            return this;
        }

        public AdvancementHolder build(ResourceLocation id) {
            if (criteria.isEmpty()) throw new IllegalStateException("Advancement " + id + " has no criteria");
            AdvancementRequirements needed = requirements != null ? requirements : AdvancementRequirements.allOf(criteria.keySet());
            return new AdvancementHolder(id, new Advancement(parent, display, rewards, criteria, needed));
        }

        /** Builds the advancement under the id and hands it to the output (a data generator's, say). */
        public AdvancementHolder save(Consumer<AdvancementHolder> output, String id) {
            AdvancementHolder holder = build(ResourceLocation.parse(id));
            output.accept(holder);
            return holder;
        }
    }
}
