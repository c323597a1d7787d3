package com.ixtano.advancement;

import java.util.Collection;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Grants milestone advancements to the player who last worked on an engine.
 *
 * <p>The operator is looked up in {@link Operators}. Nothing happens on the
 * client, when no operator is recorded, or when that player is not online.
 */
public final class Achievements {

    private Achievements() {}

    /** Grant milestone advancements to the player who last touched this engine. */
    public static void award(Level level, Collection<BlockPos> engine, Milestone m) {
        // Operators keeps its log only on the server, so a client level has no operator to look up
        // and no player to grant to.
        if (!(level instanceof ServerLevel server)) return;
        UUID who = Operators.latest(level, engine);
        if (who == null) return;
        ServerPlayer player = server.getServer().getPlayerList().getPlayer(who);
        // An operator who has logged off since gets nothing; the grant is not kept for later.
        if (player == null) return;

        CETriggers.EVENT.get().trigger(player, m);
    }
}
