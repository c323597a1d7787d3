// Stand-in for Registrate's RegistrateAdvancementProvider: receives the advancements a generator saves.
package com.tterrag.registrate.providers;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;

public class RegistrateAdvancementProvider implements RegistrateProvider, Consumer<AdvancementHolder> {
    private final String modid;
    private final List<AdvancementHolder> saved = new ArrayList<>();

    public RegistrateAdvancementProvider(String modid) {
        this.modid = modid;
    }

    @Override
    public String getModid() {
        return modid;
    }

    @Override
    public void accept(AdvancementHolder holder) {
        // This stub keeps holders with a repeated id, unlike Registrate's provider, which throws
        // when it is given an advancement id it has already accepted.
        saved.add(holder);
    }

    public List<AdvancementHolder> getSaved() {
        return Collections.unmodifiableList(saved);
    }

    /** Writes each as data/<namespace>/advancement/<path>.json under the output root. */
    public void write(Path outputRoot) throws IOException {
        for (AdvancementHolder holder : saved) {
            JsonElement json = Advancement.CODEC.encodeStart(JsonOps.INSTANCE, holder.value()).getOrThrow();
            Path file = outputRoot.resolve("data").resolve(holder.id().getNamespace()).resolve("advancement")
                .resolve(holder.id().getPath() + ".json");
            Files.createDirectories(file.getParent());
            Files.writeString(file, new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create().toJson(json) + "\n");
        }
    }
}
