/*
 * Defines an advancement criterion keyed by a Milestone enum value. waitingFor builds a criterion
 * whose instance holds the milestone and no player predicate. trigger later meets every listening
 * instance whose milestone is the same constant. The codec reads and writes the criterion in
 * advancement data, storing the milestone as its id string.
 */
package com.ixtano.advancement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.Optional;

import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.critereon.ContextAwarePredicate;
import net.minecraft.advancements.critereon.EntityPredicate;
import net.minecraft.advancements.critereon.SimpleCriterionTrigger;
import net.minecraft.server.level.ServerPlayer;

/**
 * The {@code create_engines:event} criterion: met when the player is credited with its
 * {@link Milestone}.
 */
public final class EventTrigger extends SimpleCriterionTrigger<EventTrigger.TriggerInstance> {

    @Override
    public Codec<TriggerInstance> codec() {
        return TriggerInstance.CODEC;
    }

    /** Credits the player with a milestone, meeting every criterion waiting for it. */
    public void trigger(ServerPlayer player, Milestone milestone) {
        // Compared by identity, which holds for enum constants; no other field of the instance is
        // looked at here.
        trigger(player, instance -> instance.milestone() == milestone);
    }

    /** A criterion met by this milestone. */
    public Criterion<TriggerInstance> waitingFor(Milestone milestone) {
        return createCriterion(new TriggerInstance(Optional.empty(), milestone));
    }

    public record TriggerInstance(Optional<ContextAwarePredicate> player, Milestone milestone)
            implements SimpleCriterionTrigger.SimpleInstance {

        /**
         * Decodes by scanning every constant for one whose id equals the string, giving an error
         * result if none does; encodes by id. If two constants shared an id, the first declared
         * would win.
         */
        private static final Codec<Milestone> MILESTONE = Codec.STRING.comapFlatMap(
                id -> Arrays.stream(Milestone.values()).filter(m -> m.id().equals(id)).findFirst()
                        .map(DataResult::success).orElseGet(() -> DataResult.error(() -> "Unknown milestone " + id)),
                Milestone::id);

        public static final Codec<TriggerInstance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                EntityPredicate.ADVANCEMENT_CODEC.optionalFieldOf("player").forGetter(TriggerInstance::player),
                MILESTONE.fieldOf("milestone").forGetter(TriggerInstance::milestone)
        ).apply(instance, TriggerInstance::new));
    }
}
