package com.ixtano.advancement;

import com.ixtano.IxtaNo;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.ServerAdvancementManager;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.slf4j.Logger;

/**
 * Carries a player's 1.x advancement progress through to the 2.0 advancements.
 */
public final class LegacyProgress {

    private static final Logger LOGGER = LogUtils.getLogger();

    private LegacyProgress() {}

    /**
     * On login, before the game next saves the player's advancements and drops the 1.x rows:
     * carries them over from the player's advancement file.
     */
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        MinecraftServer server = player.getServer();
        Path file = server.getWorldPath(LevelResource.PLAYER_ADVANCEMENTS_DIR).resolve(player.getUUID() + ".json");
        if (Files.isRegularFile(file)) carryOver(file, server.getAdvancements(), player.getAdvancements());
    }

    /**
     * Reads the 1.x rows from the player's advancement file and grants the
     * migrated criteria. The file itself is never written; failures are logged
     * and leave whatever was already granted in place.
     */
    public static void carryOver(Path file, ServerAdvancementManager advancements,
                                 PlayerAdvancements progresses) {
        try {
            Map<String, Set<String>> earned = readEarned(file);
            if (earned.isEmpty()) return;

            Map<String, Set<String>> grants = AdvancementMigration.migrate(earned);

            int moved = 0;
            for (var grant : grants.entrySet()) {
                AdvancementHolder holder = advancements.get(IxtaNo.asResource(grant.getKey()));
                // An advancement not loaded on this server gets nothing.
                if (holder == null) continue; // not a loaded advancement
                for (String criterion : grant.getValue()) {
                    // Skip criteria the 2.0 advancement does not have.
                    if (!holder.value().criteria().containsKey(criterion)) continue;
                    // award grants as an earned criterion does (the advancement, its rewards and
                    // its toast), and returns false for a criterion already held, so moved counts
                    // only new credits and a second run over the same file grants and logs
                    // nothing.
                    if (progresses.award(holder, criterion)) moved++;
                }
            }

            // The first number counts 1.x rows read, the second the criteria actually granted.
            if (moved > 0)
                LOGGER.info("Carried {} earned 1.x advancement rows over to the 2.0 ones"
                        + " ({} criteria credited) from {}", earned.size(), moved, file.getFileName());
        } catch (IOException | RuntimeException e) {
            // Gson reports malformed JSON through unchecked exceptions, which is why
            // RuntimeException is caught alongside IOException.
            LOGGER.warn("Could not carry the 1.x advancements over from {}", file, e);
        }
    }

    /**
     * 1.x advancement id path -> its completed criterion names, for this mod's
     * namespace out of one player's advancement file. An id with no completed
     * criteria does not appear.
     */
    public static Map<String, Set<String>> readEarned(Path file) throws IOException {
        Map<String, Set<String>> earned = new LinkedHashMap<>();
        // No file, as for a player new to the world, means nothing to migrate.
        if (!Files.isRegularFile(file)) return earned;

        JsonElement parsed;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            parsed = JsonParser.parseReader(reader);
        }
        // A file holding JSON null, an array or a primitive yields nothing.
        if (!parsed.isJsonObject()) return earned;

        final String prefix = "create_engines:";
        for (var entry : parsed.getAsJsonObject().entrySet()) {
            if (!entry.getKey().startsWith(prefix) || !entry.getValue().isJsonObject()) continue;
            String path = entry.getKey().substring(prefix.length());
            // 2.0 rows such as "builder/camshaft" share the namespace but are not table keys, so
            // they are skipped here.
            if (!AdvancementMigration.legacyIds().contains(path)) continue; // not a 1.x id

            JsonElement criteria = entry.getValue().getAsJsonObject().get("criteria");
            if (criteria == null || !criteria.isJsonObject()) continue;
            // Only the keys of "criteria" are read; a criterion present there counts as earned.
            Set<String> names = new LinkedHashSet<>(criteria.getAsJsonObject().keySet());
            if (!names.isEmpty()) earned.put(path, names);
        }
        return earned;
    }
}
