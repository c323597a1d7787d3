// Stand-in for Minecraft's PlayerAdvancements: one player's progress on each advancement.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement, a -> {
            AdvancementProgress started = new AdvancementProgress();
            started.update(a.value().requirements());
            return started;
        });
    }

    /**
     * Grants one criterion; completing the advancement posts the earn event and, when its display says so, tells every
     * player in chat. False when it was already held.
     */
    public boolean award(AdvancementHolder advancement, String criterion) {
        AdvancementProgress state = getOrStartProgress(advancement);
        boolean wasDone = state.isDone();
        if (!state.grantProgress(criterion)) return false;
        // No rewards are granted and the announce game rule is not checked, unlike Minecraft,
        // which grants the rewards and announces only when that rule is on.
        if (!wasDone && state.isDone()) {
            advancement.value().display().filter(DisplayInfo::shouldAnnounceChat).ifPresent(display -> {
                String made = switch (display.getType()) {
                    case TASK -> " has made the advancement ";
                    case GOAL -> " has reached the goal ";
                    case CHALLENGE -> " has completed the challenge ";
                };
                Component text = Component.empty().append(player.getName()).append(made)
                        .append(Component.literal("[").append(display.getTitle()).append("]"));
                for (ServerPlayer online : player.getServer().getPlayerList().getPlayers()) online.sendSystemMessage(text);
            });
            NeoForge.EVENT_BUS.post(new AdvancementEvent.AdvancementEarnEvent(player, advancement));
        }
        return true;
    }
}
