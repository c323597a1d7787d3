/*
 * Registers the refining recipe type, its serializer and a custom new_part ingredient type. Each
 * goes through its own deferred register under the create_engines namespace. register() hooks all
 * three registers to the mod bus, and the holders resolve only after that and the registry events
 * run.
 */
package com.ixtano.registry;

import com.ixtano.IxtaNo;
import com.ixtano.content.NewPartIngredient;
import com.ixtano.content.refinery.RefiningRecipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.crafting.IngredientType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Recipe registrations for IxtaNo. */
public final class CERecipes {
    /**
     * Recipe types and serializers live in separate vanilla registries, hence separate registers,
     * both using the path refining.
     */
    private static final DeferredRegister<RecipeType<?>> TYPES =
            DeferredRegister.create(Registries.RECIPE_TYPE, "create_engines");
    private static final DeferredRegister<RecipeSerializer<?>> SERIALIZERS =
            DeferredRegister.create(Registries.RECIPE_SERIALIZER, "create_engines");

    /**
     * RecipeType.simple builds a type whose string form is the given location.
     */
    public static final DeferredHolder<RecipeType<?>, RecipeType<RefiningRecipe>> REFINING =
            TYPES.register("refining", () -> RecipeType.simple(IxtaNo.asResource("refining")));

    /**
     * The serializer is created from the recipe's nested Serializer constructor when the registry
     * event runs.
     */
    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<RefiningRecipe>> REFINING_SERIALIZER =
            SERIALIZERS.register("refining", RefiningRecipe.Serializer::new);

    /** Custom ingredient types. */
    private static final DeferredRegister<IngredientType<?>> INGREDIENTS =
            DeferredRegister.create(NeoForgeRegistries.Keys.INGREDIENT_TYPES,
                    "create_engines");

    /**
     * Wraps the ingredient's codec, so recipe data that names the new_part type can be decoded
     * into a NewPartIngredient.
     */
    public static final DeferredHolder<
            IngredientType<?>,
            IngredientType<NewPartIngredient>> NEW_PART =
            INGREDIENTS.register("new_part",
                    () -> new IngredientType<>(NewPartIngredient.CODEC));

    private CERecipes() {}

    /**
     * All three registers must be attached; skipping one leaves its holders unbound.
     */
    public static void register(IEventBus modEventBus) {
        TYPES.register(modEventBus);
        SERIALIZERS.register(modEventBus);
        INGREDIENTS.register(modEventBus);
    }
}
