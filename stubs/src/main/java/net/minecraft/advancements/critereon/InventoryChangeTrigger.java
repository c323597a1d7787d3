// Stand-in for Minecraft's InventoryChangeTrigger: fires when a player's inventory changes; met when it holds every listed item.
package net.minecraft.advancements.critereon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.advancements.Criterion;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class InventoryChangeTrigger extends SimpleCriterionTrigger<InventoryChangeTrigger.TriggerInstance> {
    @Override
    public Codec<TriggerInstance> codec() {
        return TriggerInstance.CODEC;
    }

    public void trigger(ServerPlayer player, Inventory inventory, ItemStack changed) {
        // This stub ignores the changed stack and checks only the item list; the game's trigger
        // also counts full, empty and occupied slots for a slot condition.
        trigger(player, instance -> instance.matches(inventory));
    }

    public record TriggerInstance(Optional<ContextAwarePredicate> player, List<ItemPredicate> items)
            implements SimpleCriterionTrigger.SimpleInstance {
        public static final Codec<TriggerInstance> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                EntityPredicate.ADVANCEMENT_CODEC.optionalFieldOf("player").forGetter(TriggerInstance::player),
                ItemPredicate.CODEC.listOf().optionalFieldOf("items", List.of()).forGetter(TriggerInstance::items)
        ).apply(instance, TriggerInstance::new));

        public static Criterion<TriggerInstance> hasItems(ItemLike... items) {
            List<ItemPredicate> wanted = Arrays.stream(items).map(item -> new ItemPredicate(List.of(item.asItem()), 1)).toList();
            return CriteriaTriggers.INVENTORY_CHANGED.createCriterion(new TriggerInstance(Optional.empty(), wanted));
        }

        /** Every listed item is somewhere in the inventory. */
        public boolean matches(Inventory inventory) {
            for (ItemPredicate wanted : items) {
                boolean found = false;
                for (int slot = 0; slot < inventory.getContainerSize() && !found; slot++) found = wanted.test(inventory.getItem(slot));
                if (!found) return false;
            }
            return true;
        }
    }
}
