// Stand-in for Minecraft's ServerLevel: the server's level of one dimension.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Set<BlockPos> changed = new LinkedHashSet<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(false, dimension);
        this.server = server;
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public RecipeManager getRecipeManager() {
        return server.getRecipeManager();
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    /** Saved data lives in the world's data folder (the overworld's) or in the dimension's own. */
    @Override
    protected Path dataFolder() {
        Path world = server.getServerDirectory().resolve("world");
        return dimension() == MinecraftServer.OVERWORLD ? world.resolve("data")
                : world.resolve("dimensions").resolve(dimension().location().getNamespace()).resolve(dimension().location().getPath()).resolve("data");
    }

    /** Chunks are saved beside the data folder. */
    @Override
    public Path chunkFolder() {
        return dataFolder().resolveSibling("chunks");
    }

    /**
     * Sends particles to the players within 32 blocks (a client shows them); returns how many players got them.
     */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                        double xDist, double yDist, double zDist, double speed) {
        int sent = 0;
        // Nothing is sent and the particle, count, spreads and speed are ignored; only the count
        // of near players follows Minecraft.
        for (Player player : players())
            if (player.distanceToSqr(x, y, z) < 32 * 32) sent++;
        return sent;
    }

    /** Positions whose block or block entity changed since the clients were last sent them. */
    public Set<BlockPos> takeChangedBlocks() {
        Set<BlockPos> out = new LinkedHashSet<>(changed);
        changed.clear();
        return out;
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        // Only the position is kept, and the states and flags are ignored.
        changed.add(pos.immutable());
    }

    @Override
    public String toString() {
        return "ServerLevel[" + dimension().location() + "]";
    }
}
