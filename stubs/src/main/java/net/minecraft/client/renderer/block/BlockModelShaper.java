// Stand-in for Minecraft's BlockModelShaper: names the model of a block state as block id plus property variant.
package net.minecraft.client.renderer.block;

import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class BlockModelShaper {
    public static ModelResourceLocation stateToModelLocation(BlockState state) {
        String variant = state.getValues().entrySet().stream()
                .map(BlockModelShaper::describe)
                .sorted()
                .collect(Collectors.joining(","));
        return new ModelResourceLocation(BuiltInRegistries.BLOCK.getKey(state.getBlock()), variant);
    }

    private static String describe(Map.Entry<Property<?>, Comparable<?>> entry) {
        return entry.getKey().getName() + "=" + valueName(entry.getKey(), entry.getValue());
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }
}
