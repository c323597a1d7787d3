// Stand-in for Registrate's RegistrateItemModelProvider: records the item models a callback builds.
package com.tterrag.registrate.providers;

import com.tterrag.registrate.util.nullness.NonNullSupplier;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.client.model.generators.ItemModelBuilder;
import net.neoforged.neoforge.client.model.generators.ModelFile;

public class RegistrateItemModelProvider implements RegistrateProvider {
    private final String modid;
    private final Map<ResourceLocation, ItemModelBuilder> models = new LinkedHashMap<>();

    public RegistrateItemModelProvider(String modid) {
        this.modid = modid;
    }

    @Override
    public String getModid() {
        return modid;
    }

    public ResourceLocation modLoc(String path) {
        return ResourceLocation.fromNamespaceAndPath(modid, path);
    }

    public ResourceLocation mcLoc(String path) {
        return ResourceLocation.withDefaultNamespace(path);
    }

    /** item/<name> with the given parent model. */
    public ItemModelBuilder withExistingParent(String name, ResourceLocation parent) {
        ResourceLocation location = name.contains(":") ? ResourceLocation.parse(name) : modLoc("item/" + name);
        // The parent is wrapped unchecked here, unlike Registrate, where withExistingParent fails
        // on a parent model that does not exist.
        ItemModelBuilder builder = new ItemModelBuilder(location).parent(new ModelFile.UncheckedModelFile(parent));
        models.put(location, builder);
        return builder;
    }

    /** A flat item model drawing the given textures in layers. */
    public ItemModelBuilder generated(NonNullSupplier<? extends ItemLike> item, ResourceLocation... layers) {
        ItemModelBuilder builder = withExistingParent(BuiltInRegistries.ITEM.getKey(item.get().asItem()).getPath(),
            mcLoc("item/generated"));
        for (int i = 0; i < layers.length; i++)
            builder = builder.texture("layer" + i, layers[i]);
        return builder;
    }

    public Map<ResourceLocation, ItemModelBuilder> getModels() {
        return Collections.unmodifiableMap(models);
    }
}
