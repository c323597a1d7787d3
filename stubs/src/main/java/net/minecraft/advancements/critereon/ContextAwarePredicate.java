// Stand-in for Minecraft's ContextAwarePredicate: the condition on the player a criterion may carry.
package net.minecraft.advancements.critereon;

import net.minecraft.server.level.ServerPlayer;

public record ContextAwarePredicate(EntityPredicate entity) {
    /**
     * This stub checks the player directly, while the game's ContextAwarePredicate tests a loot
     * context built from the player.
     */
    public boolean matches(ServerPlayer player) {
        return entity.matches(player);
    }
}
