// Stand-in for Registrate's RegistrateBlockstateProvider: records the variants and multiparts a block's callback builds.
package com.tterrag.registrate.providers;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.neoforged.neoforge.client.model.generators.ConfiguredModel;
import net.neoforged.neoforge.client.model.generators.ModelFile;
import net.neoforged.neoforge.client.model.generators.MultiPartBlockStateBuilder;

public class RegistrateBlockstateProvider implements RegistrateProvider {
    private final String modid;
    private final Map<Block, Variants> variants = new LinkedHashMap<>();
    private final Map<Block, MultiPartBlockStateBuilder> multiparts = new LinkedHashMap<>();
    private final Models models = new Models();

    public RegistrateBlockstateProvider(String modid) {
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

    public Models models() {
        return models;
    }

    public Variants getVariantBuilder(Block block) {
        return variants.computeIfAbsent(block, Variants::new);
    }

    public MultiPartBlockStateBuilder getMultipartBuilder(Block block) {
        return multiparts.computeIfAbsent(block, MultiPartBlockStateBuilder::new);
    }

    public Map<Block, Variants> getVariants() {
        return Collections.unmodifiableMap(variants);
    }

    public Map<Block, MultiPartBlockStateBuilder> getMultiparts() {
        return Collections.unmodifiableMap(multiparts);
    }

    /** The models a blockstate refers to; files are taken as existing. */
    public static class Models {
        private final Set<ResourceLocation> referenced = new LinkedHashSet<>();

        public ModelFile getExistingFile(ResourceLocation location) {
            // This stub never checks that the model exists and only records the location, unlike
            // Registrate's provider, which checks through the existing file helper and throws when
            // the model is missing.
            referenced.add(location);
            return new ModelFile.UncheckedModelFile(location);
        }

        public Set<ResourceLocation> getReferenced() {
            return Collections.unmodifiableSet(referenced);
        }
    }

    /** One block's variants: the models chosen for each state, keyed by the state's properties left after ignoring some. */
    public static class Variants {
        private final Block block;
        private final Map<String, ConfiguredModel[]> models = new LinkedHashMap<>();

        Variants(Block block) {
            this.block = block;
        }

        public Variants forAllStates(Function<BlockState, ConfiguredModel[]> mapper) {
            return forAllStatesExcept(mapper);
        }

        public Variants forAllStatesExcept(Function<BlockState, ConfiguredModel[]> mapper, Property<?>... ignored) {
            List<Property<?>> skip = List.of(ignored);
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                StringBuilder key = new StringBuilder();
                for (Property<?> property : state.getProperties()) {
                    if (skip.contains(property))
                        continue;
                    if (key.length() > 0)
                        key.append(',');
                    key.append(property.getName()).append('=').append(valueName(state, property));
                }
                models.putIfAbsent(key.toString(), mapper.apply(state));
            }
            return this;
        }

        private static <V extends Comparable<V>> String valueName(BlockState state, Property<V> property) {
            return property.getName(state.getValue(property));
        }

        public Map<String, ConfiguredModel[]> getModels() {
            return Collections.unmodifiableMap(models);
        }
    }
}
