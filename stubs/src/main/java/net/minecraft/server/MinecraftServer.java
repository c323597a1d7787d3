// Stand-in for Minecraft's MinecraftServer: its folder, levels, players, commands, recipes and advancements.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** The server is also the console: what it is sent goes to standard output. */
public class MinecraftServer implements CommandSource {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));

    private final Path serverDirectory;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private final RecipeManager recipeManager = new RecipeManager();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final ReloadableServerRegistries reloadableRegistries = new ReloadableServerRegistries();

    /** A server with one level, the overworld. */
    public MinecraftServer(Path serverDirectory) {
        this.serverDirectory = serverDirectory;
        // Only the overworld is made; Minecraft's server also creates the nether, the end and any
        // data-defined dimension, so getLevel gives null for those here.
        levels.put(OVERWORLD, new ServerLevel(this, OVERWORLD));
    }

    public Path getServerDirectory() {
        return serverDirectory;
    }

    /** A folder of the world's save, which lies in "world" under the server folder. */
    public Path getWorldPath(LevelResource resource) {
        // The save folder is always "world" here, while Minecraft takes it from the configured
        // level name.
        return serverDirectory.resolve("world").resolve(resource.getId());
    }

    public ServerLevel overworld() {
        return levels.get(OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return new ArrayList<>(levels.values());
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ReloadableServerRegistries reloadableRegistries() {
        return reloadableRegistries;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public RegistryAccess registryAccess() {
        return RegistryAccess.BUILT_IN;
    }

    /** One server tick: every level ticks (then its LevelTickEvent.Post), every player, then ServerTickEvent.Post. */
    public void tickServer() {
        // Only the Post events are posted; Minecraft also posts ServerTickEvent.Pre and
        // LevelTickEvent.Pre before the work.
        for (ServerLevel level : getAllLevels()) {
            level.tick();
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
        for (ServerPlayer player : playerList.getPlayers()) player.doTick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** The console's command source, with the highest permission. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, overworld(), Commands.LEVEL_OWNERS, "Server", this, null);
    }

    @Override
    public void sendSystemMessage(Component message) {
        // Printed to standard output, while Minecraft's server writes console messages to its log.
        System.out.println(message.getString());
    }

    @Override
    public boolean acceptsSuccess() {
        return true;
    }

    @Override
    public boolean acceptsFailure() {
        return true;
    }
}
