// Stand-in for Minecraft's SimpleCriterionTrigger: when it fires for a player, every loaded advancement criterion of this trigger whose conditions pass is awarded.
package net.minecraft.advancements.critereon;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.CriterionTrigger;
import net.minecraft.advancements.CriterionTriggerInstance;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.level.ServerPlayer;

public abstract class SimpleCriterionTrigger<T extends SimpleCriterionTrigger.SimpleInstance> implements CriterionTrigger<T> {
    @SuppressWarnings("unchecked")
    protected void trigger(ServerPlayer player, Predicate<T> test) {
        MinecraftServer server = player.getServer();
        if (server == null) return;
        PlayerAdvancements progress = player.getAdvancements();
        // This stub scans every loaded advancement each time it fires; the game keeps per-player
        // listeners for criteria not yet done.
        for (AdvancementHolder holder : server.getAdvancements().getAllAdvancements()) {
            for (Map.Entry<String, Criterion<?>> criterion : holder.value().criteria().entrySet()) {
                if (criterion.getValue().trigger() != this) continue;
                T instance = (T) criterion.getValue().triggerInstance();
                if (instance.player().map(p -> p.matches(player)).orElse(true) && test.test(instance)) {
                    progress.award(holder, criterion.getKey());
                }
            }
        }
    }

    public interface SimpleInstance extends CriterionTriggerInstance {
        Optional<ContextAwarePredicate> player();
    }
}
