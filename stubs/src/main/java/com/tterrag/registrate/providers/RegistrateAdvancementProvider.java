// Stand-in for Registrate's RegistrateAdvancementProvider: receives the advancements a generator saves.
package com.tterrag.registrate.providers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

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
        saved.add(holder);
    }

    public List<AdvancementHolder> getSaved() {
        return Collections.unmodifiableList(saved);
    }
}
