// Stand-in for NeoForge's own registries: fluid types and custom ingredient types.
package net.neoforged.neoforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.crafting.IngredientType;
import net.neoforged.neoforge.fluids.FluidType;

public final class NeoForgeRegistries {
    public static final Registry<FluidType> FLUID_TYPES = new MappedRegistry<>(Keys.FLUID_TYPES);
    public static final Registry<IngredientType<?>> INGREDIENT_TYPES = new MappedRegistry<>(Keys.INGREDIENT_TYPES);

    static {
        // Listed with the game's registries, so the host fills them with the others.
        Registry.register(BuiltInRegistries.REGISTRY, Keys.FLUID_TYPES.location(), FLUID_TYPES);
        Registry.register(BuiltInRegistries.REGISTRY, Keys.INGREDIENT_TYPES.location(), INGREDIENT_TYPES);
    }

    private NeoForgeRegistries() {
    }

    static void bootstrap() {
    }

    public static final class Keys {
        public static final ResourceKey<Registry<FluidType>> FLUID_TYPES =
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "fluid_type"));
        public static final ResourceKey<Registry<IngredientType<?>>> INGREDIENT_TYPES =
                ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("neoforge", "ingredient_serializer"));

        static {
            // Naming a key brings the registry into being.
            NeoForgeRegistries.bootstrap();
        }

        private Keys() {
        }
    }
}
