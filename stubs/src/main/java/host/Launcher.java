// The stand-in host: loads the mod as NeoForge and the game would, starts one level with one player, and hands
// the console the game (see README, "Running the stand-in game").
package host;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixtano.IxtaNo;
import com.ixtano.IxtaNoClient;
import com.mojang.authlib.GameProfile;
import com.simibubi.create.Create;
import com.tterrag.registrate.providers.RegistrateLootTableProvider;
import com.tterrag.registrate.providers.RegistrateTagsProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockColor;
import net.minecraft.client.color.item.ItemColor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagManager;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.sound.SoundEngineLoadEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import net.neoforged.neoforge.registries.datamaps.DataMapLoader;
import net.neoforged.neoforge.registries.datamaps.RegisterDataMapTypesEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the mod as a game from the console, or with datagen writes the generated tags and loot
 * tables and exits. load posts the mod-bus events in the loader's order: construction,
 * per-registry registration, client config, setup and client registrations. start then builds the
 * server, reloads data, registers commands, loads server configs and loads the spawn chunks on
 * both sides. Finally it joins one operator player. session keeps one game per JVM and deletes the
 * previous world folder first, while main feeds standard input lines to the Console until quit or
 * end of input.
 */
public final class Launcher {
    static final Logger LOG = LoggerFactory.getLogger("host");
    /** Mods that count as present besides the mod and what it needs; -Dhost.mods=jei,emi,... adds optional ones. */
    private static final List<String> REQUIRED = List.of("minecraft", "neoforge", "create", "flywheel", "ponder", IxtaNo.MOD_ID);
    private static final int SPAWN_CHUNKS = 4;
    private static Console session;
    private static IEventBus modBus;
    private static ModContainer container;
    /** What the client's registrations filed: tint handlers and block entity renderers. */
    static final Map<Block, BlockColor> BLOCK_COLOURS = new HashMap<>();
    static final Map<Item, ItemColor> ITEM_COLOURS = new HashMap<>();
    static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> RENDERERS = new HashMap<>();

    static {
        // The bus library logs through Log4j's API; its simple logger writes to the console without a warning first.
        if (System.getProperty("log4j2.loggerContextFactory") == null)
            System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
    }

    private Launcher() {
    }

    /** Runs the game on standard input, or with -Dhost.datagen=<dir> (or "datagen <dir>") writes the generated data and exits. */
    public static void main(String[] args) throws Exception {
        String datagen = System.getProperty("host.datagen", args.length == 2 && args[0].equals("datagen") ? args[1] : "");
        if (!datagen.isEmpty()) {
            load(Path.of(System.getProperty("host.run", "run")));
            datagen(Path.of(datagen));
            return;
        }
        Console console = start(Path.of(System.getProperty("host.run", "run")));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            for (String out : console.run(line)) System.out.println(out);
            if (console.quit) break;
        }
        console.stop();
    }

    /**
     * The game of this JVM, started on first use in ./run: the mod's registries and statics live once per JVM, so
     * tests share one game (each may build in its own area of the level).
     */
    public static synchronized Console session() {
        // Tests play a pack that has every optional mod this one talks to, unless -Dhost.mods says which.
        if (System.getProperty("host.mods") == null) System.setProperty("host.mods", "jei,emi,jade,kubejs,computercraft,curios,adpother,sable,example_addon");
        if (session == null) {
            // The tests' game begins from a new world each JVM: the last one's folder goes.
            Path runDir = Path.of(System.getProperty("host.run", "target/host-run"));
            deleteTree(runDir.resolve("world"));
            session = start(runDir);
        }
        return session;
    }

    /**
     * The mod's data generation: Registrate's providers write the lang and the advancements; the tags its builders
     * declared and the loot tables of its blocks (loot_table/blocks/<id>.json) and loot actions are written here.
     * Block states and models are not written (nothing here renders).
     */
    private static void datagen(Path root) throws IOException {
        var providers = IxtaNo.REGISTRATE.runDataGenerators(root);
        int tags = 0;
        for (var provider : providers.values()) {
            if (!(provider instanceof RegistrateTagsProvider tagsProvider)) continue;
            for (var tag : tagsProvider.getTags().entrySet()) {
                var id = tag.getKey().location();
                Path file = root.resolve("data").resolve(id.getNamespace()).resolve("tags")
                        .resolve(tag.getKey().registry().location().getPath()).resolve(id.getPath() + ".json");
                JsonArray values = new JsonArray();
                tag.getValue().stream().map(Object::toString).sorted().forEach(values::add);
                JsonObject json = new JsonObject();
                json.add("values", values);
                Files.createDirectories(file.getParent());
                Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(json) + "\n");
                tags++;
            }
        }
        int loot = 0;
        for (var provider : providers.values()) {
            if (!(provider instanceof RegistrateLootTableProvider lootProvider)) continue;
            Map<ResourceLocation, LootTable.Builder> tables = new LinkedHashMap<>();
            lootProvider.getBlockLootTables().getTables().forEach((block, table) -> {
                ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
                tables.put(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "blocks/" + id.getPath()), table);
            });
            lootProvider.getTables().forEach((key, table) -> tables.put(key.location(), table));
            for (var table : tables.entrySet()) {
                Path file = root.resolve("data").resolve(table.getKey().getNamespace()).resolve("loot_table")
                        .resolve(table.getKey().getPath() + ".json");
                Files.createDirectories(file.getParent());
                Files.writeString(file, new GsonBuilder().setPrettyPrinting().create().toJson(table.getValue().build().toJson()) + "\n");
                loot++;
            }
        }
        System.out.println("Wrote the generated lang, advancements, " + tags + " tag files and " + loot + " loot tables to " + root.toAbsolutePath());
    }

    /** What the loader does: mod list, construction, registration, client config, setup and client registrations. */
    private static void load(Path runDir) {
        modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        Set<String> present = new LinkedHashSet<>(REQUIRED);
        for (String id : System.getProperty("host.mods", "").split(",")) if (!id.isBlank()) present.add(id.trim());
        List<ModContainer> containers = new ArrayList<>();
        for (String id : present) {
            ModContainer mod = id.equals(IxtaNo.MOD_ID) ? new ModContainer(id, "2.0.0", modBus)
                    : new ModContainer(id, "stand-in", BusBuilder.builder().markerType(IModBusEvent.class).build());
            if (id.equals(IxtaNo.MOD_ID)) container = mod;
            containers.add(mod);
        }
        ModList.of(containers);
        LOG.info("Mods present: {}", present);

        // Mods are constructed by direct calls in this set order rather than found through their
        // metadata as the game's loader does, so a mod named in -Dhost.mods has only a container
        // here unless it is the example add-on.
        new Create(modBus);
        new IxtaNo(modBus, container);
        new IxtaNoClient(modBus, container);
        // An add-on built on the mod's API, when asked for (-Dhost.mods=example_addon); it listens on the same mod bus.
        if (present.contains(ExampleAddon.ID)) new ExampleAddon(modBus);
        LOG.info("Constructed {} {}", IxtaNo.MOD_ID, container.getModInfo().getVersion());

        // The game's own blocks and items are in their registries before the mods'; then registration: blocks, fluid
        // types, fluids, items, block entity types, then every other registry.
        Objects.requireNonNull(Blocks.AIR);
        Objects.requireNonNull(Items.AIR);
        List<ResourceKey<? extends Registry<?>>> order = new ArrayList<>(List.of(Registries.BLOCK,
                NeoForgeRegistries.Keys.FLUID_TYPES, Registries.FLUID, Registries.ITEM, Registries.BLOCK_ENTITY_TYPE));
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) if (!order.contains(registry.key())) order.add(registry.key());
        for (ResourceKey<? extends Registry<?>> key : order)
            modBus.post(new RegisterEvent(key, BuiltInRegistries.REGISTRY.get(key.location())));
        // Mods add their blocks to other mods' block entity types once everything is registered.
        modBus.post(new net.neoforged.neoforge.event.BlockEntityTypeAddBlocksEvent());
        for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
            long ours = registry.keySet().stream().filter(id -> id.getNamespace().equals(IxtaNo.MOD_ID)).count();
            if (ours > 0) LOG.info("Registered {} {} entries under {}", ours, registry.key().location(), IxtaNo.MOD_ID);
        }

        loadConfigs(ModConfig.Type.CLIENT, runDir.resolve("config"));
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new RegisterCapabilitiesEvent());
        modBus.post(new RegisterDataMapTypesEvent());
        modBus.post(new RegisterPayloadHandlersEvent());

        Minecraft minecraft = Minecraft.getInstance();
        modBus.post(new RegisterColorHandlersEvent.Block(BLOCK_COLOURS));
        modBus.post(new RegisterColorHandlersEvent.Item(ITEM_COLOURS));
        modBus.post(new RegisterParticleProvidersEvent(minecraft.particleEngine));
        modBus.post(new EntityRenderersEvent.RegisterRenderers(RENDERERS));
        // The mod's multipart blockstates, a model per state; their parts draw nothing here.
        modBus.post(new ModelEvent.ModifyBakingResult(Baking.bake()));
        modBus.post(new SoundEngineLoadEvent());
        modBus.post(new FMLClientSetupEvent());
    }

    /**
     * Loads the mod, then starts a server with one level and one operator player, and its client. The world is the
     * run folder's world/, kept between starts (its chunks, server config, saved data and advancement files); a new
     * one is begun where there is none.
     */
    static Console start(Path runDir) {
        boolean kept = Files.isDirectory(runDir.resolve("world"));
        load(runDir);
        MinecraftServer server = new MinecraftServer(runDir);
        reloadData(server, runDir);
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands().getDispatcher()));
        loadConfigs(ModConfig.Type.SERVER, runDir.resolve("world").resolve("serverconfig"));
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        MixinAgent.audit();

        ServerLevel level = server.overworld();
        // The spawn area the player keeps loaded: the chunks within SPAWN_CHUNKS of the origin.
        for (int x = -SPAWN_CHUNKS; x <= SPAWN_CHUNKS; x++)
            for (int z = -SPAWN_CHUNKS; z <= SPAWN_CHUNKS; z++) level.getChunkSource().getChunk(x, z, true);
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8)), "Dev");
        ServerPlayer player = new ServerPlayer(server, level, new BlockPos(0, 64, -4), profile);
        server.getPlayerList().placeNewPlayer(player);
        ClientLevel clientLevel = new ClientLevel(MinecraftServer.OVERWORLD, server.registryAccess(), server.getRecipeManager());
        for (int x = -SPAWN_CHUNKS; x <= SPAWN_CHUNKS; x++)
            for (int z = -SPAWN_CHUNKS; z <= SPAWN_CHUNKS; z++) clientLevel.getChunkSource().getChunk(x, z, true);
        LocalPlayer localPlayer = new LocalPlayer(clientLevel, profile);
        // The client's level holds its own player, as the game's does (effects look for a player near them).
        clientLevel.addFreshEntity(localPlayer);
        Minecraft.getInstance().setLevel(clientLevel, localPlayer);
        NetworkRegistry.connect(() -> localPlayer, () -> player);
        ModHosts.start(clientLevel);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        LOG.info("Server started in {} ({} world); {} joined (operator)", runDir.toAbsolutePath(), kept ? "saved" : "new", profile.getName());
        return new Console(server, player, clientLevel, localPlayer);
    }

    private static void loadConfigs(ModConfig.Type type, Path dir) {
        ConfigTracker.INSTANCE.loadConfigs(type, dir);
        for (ModConfig config : ConfigTracker.INSTANCE.configs(type))
            LOG.info("Loaded {} config of {} from {}", type.extension(), config.getModId(), config.getFullPath());
    }

    private static void deleteTree(Path dir) {
        if (!Files.isDirectory(dir)) return;
        try (var paths = Files.walk(dir)) {
            for (Path p : paths.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * The data reload: tags, data maps, recipes, advancements, then the listeners mods add. The packs are the class
     * path, then each folder in <run>/datapacks holding a data/ folder, as a world's datapacks folder.
     */
    private static void reloadData(MinecraftServer server, Path runDir) {
        List<URL> packs = new ArrayList<>();
        if (Files.isDirectory(runDir.resolve("datapacks"))) try (var dirs = Files.list(runDir.resolve("datapacks"))) {
            for (Path pack : dirs.filter(Files::isDirectory).sorted().toList()) packs.add(pack.toUri().toURL());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (!packs.isEmpty()) LOG.info("Data packs: {}", packs);
        ResourceManager data = new MultiPackResourceManager(PackType.SERVER_DATA,
                new URLClassLoader(packs.toArray(URL[]::new), Launcher.class.getClassLoader()));
        List<PreparableReloadListener> listeners = new ArrayList<>(List.of(new TagManager(), new DataMapLoader(),
                server.getRecipeManager(), server.getAdvancements(), server.reloadableRegistries()));
        AddReloadListenerEvent added = new AddReloadListenerEvent();
        NeoForge.EVENT_BUS.post(added);
        listeners.addAll(added.getListeners());
        // Each listener's prepare and apply steps run at once on this thread through inline
        // executors and an empty profiler, and join waits for each before the next starts; the
        // game runs reload preparation on worker threads.
        for (PreparableReloadListener listener : listeners)
            listener.reload(CompletableFuture::completedFuture, data, ProfilerFiller.EMPTY,
                    ProfilerFiller.EMPTY, Runnable::run, Runnable::run).join();
    }
}
