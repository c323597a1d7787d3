// Stand-in for Minecraft's ServerAdvancementManager: the advancements read from data/*/advancement/**.json.
package net.minecraft.server;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import org.slf4j.Logger;

public class ServerAdvancementManager extends SimpleJsonResourceReloadListener {
    private static final Logger LOGGER = LogUtils.getLogger();

    private Map<ResourceLocation, AdvancementHolder> advancements = Map.of();

    public ServerAdvancementManager() {
        super(new Gson(), "advancement");
    }

    /** A file that does not decode is logged and left out. */
    @Override
    protected void apply(Map<ResourceLocation, JsonElement> files, ResourceManager manager, ProfilerFiller profiler) {
        Map<ResourceLocation, AdvancementHolder> read = new LinkedHashMap<>();
        files.forEach((id, json) -> Advancement.CODEC.parse(JsonOps.INSTANCE, json)
                .ifSuccess(advancement -> read.put(id, new AdvancementHolder(id, advancement)))
                .ifError(error -> LOGGER.error("Parsing error loading advancement {}: {}", id, error.message())));
        // Only a map is kept; Minecraft's manager also builds the advancement tree from each
        // parent, which this stub never does.
        advancements = Map.copyOf(read);
    }

    /** The loaded advancement with this id, or null. */
    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }

    public Collection<AdvancementHolder> getAllAdvancements() {
        return List.copyOf(advancements.values());
    }
}
