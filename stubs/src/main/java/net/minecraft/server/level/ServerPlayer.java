// Stand-in for Minecraft's ServerPlayer: a player on the server, with its advancement progress.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final PlayerAdvancements advancements;

    public ServerPlayer(MinecraftServer server, ServerLevel level, BlockPos pos, GameProfile profile) {
        super(level, pos, 0f, profile);
        this.server = server;
        this.advancements = new PlayerAdvancements(this);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }

    /** The player's part of a server tick: the tick trigger fires. */
    public void doTick() {
        // Only the tick trigger fires, while Minecraft's doTick also updates menus, stats and
        // other per-tick player state.
        CriteriaTriggers.TICK.trigger(this);
    }
}
