// Stand-in for Minecraft's Criterion: a trigger and the conditions it must meet; in JSON {"trigger": id, "conditions": {...}}.
package net.minecraft.advancements;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public record Criterion<T extends CriterionTriggerInstance>(CriterionTrigger<T> trigger, T triggerInstance) {
    public static final Codec<Criterion<?>> CODEC = new Codec<>() {
        @Override
        public <O> DataResult<O> encode(Criterion<?> input, DynamicOps<O> ops, O prefix) {
            return encodeTyped(input, ops);
        }

        @Override
        public <O> DataResult<Pair<Criterion<?>, O>> decode(DynamicOps<O> ops, O input) {
            CriteriaTriggers.bootstrap();
            return ops.getMap(input).flatMap(fields -> {
                O id = fields.get("trigger");
                if (id == null) return DataResult.error(() -> "Criterion without a trigger");
                return ops.getStringValue(id).flatMap(name -> {
                    ResourceLocation location = ResourceLocation.tryParse(name);
                    CriterionTrigger<?> trigger = location == null ? null : BuiltInRegistries.TRIGGER_TYPES.get(location);
                    if (trigger == null) return DataResult.error(() -> "No criterion trigger " + name);
                    O conditions = fields.getOrDefault("conditions", ops.createMap(Map.of()));
                    return decodeTyped(trigger, ops, conditions).map(c -> Pair.of(c, input));
                });
            });
        }
    };

    private static <T extends CriterionTriggerInstance, O> DataResult<Criterion<?>> decodeTyped(CriterionTrigger<T> trigger,
            DynamicOps<O> ops, O conditions) {
        return trigger.codec().parse(ops, conditions).map(instance -> new Criterion<>(trigger, instance));
    }

    private static <T extends CriterionTriggerInstance, O> DataResult<O> encodeTyped(Criterion<T> criterion, DynamicOps<O> ops) {
        ResourceLocation id = BuiltInRegistries.TRIGGER_TYPES.getKey(criterion.trigger());
        if (id == null) return DataResult.error(() -> "Unregistered criterion trigger " + criterion.trigger());
        return criterion.trigger().codec().encodeStart(ops, criterion.triggerInstance()).map(conditions -> {
            Map<String, O> fields = new LinkedHashMap<>();
            fields.put("trigger", ops.createString(id.toString()));
            fields.put("conditions", conditions);
            return ops.createMap(fields);
        });
    }
}
