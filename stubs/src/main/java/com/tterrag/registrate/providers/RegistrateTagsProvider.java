// Stand-in for Registrate's RegistrateTagsProvider: the tag memberships builders declared.
package com.tterrag.registrate.providers;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

public class RegistrateTagsProvider implements RegistrateProvider {
    private final String modid;
    private final Map<TagKey<?>, Set<ResourceLocation>> tags = new LinkedHashMap<>();

    public RegistrateTagsProvider(String modid) {
        this.modid = modid;
    }

    @Override
    public String getModid() {
        return modid;
    }

    public void add(TagKey<?> tag, ResourceLocation member) {
        tags.computeIfAbsent(tag, t -> new LinkedHashSet<>()).add(member);
    }

    public Map<TagKey<?>, Set<ResourceLocation>> getTags() {
        return Collections.unmodifiableMap(tags);
    }
}
