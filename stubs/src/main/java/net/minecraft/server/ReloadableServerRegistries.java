// Stand-in for Minecraft's ReloadableServerRegistries: the loot tables read from data/<namespace>/loot_table/**.json.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.storage.loot.LootTable;

public class ReloadableServerRegistries extends SimpleJsonResourceReloadListener {
    private static final Logger LOGGER = LogUtils.getLogger();

    private Map<ResourceKey<LootTable>, LootTable> lootTables = Map.of();

    public ReloadableServerRegistries() {
        super(new Gson(), "loot_table");
    }

    /** A table that does not read (unknown item, component, function...) is logged and left out. */
    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceKey<LootTable>, LootTable> read = new HashMap<>();
        files.forEach((id, json) -> {
            try {
                read.put(ResourceKey.create(Registries.LOOT_TABLE, id), LootTable.fromJson(json));
            } catch (RuntimeException e) {
                LOGGER.error("Couldn't parse loot table {}: {}", id, e.getMessage());
            }
        });
        lootTables = Map.copyOf(read);
    }

    /** The loaded table with this key, or null when no pack has one. */
    @Nullable
    public LootTable getLootTable(ResourceKey<LootTable> key) {
        // A missing key gives null in this stub, unlike Minecraft, which gives LootTable.EMPTY.
        return lootTables.get(key);
    }
}
