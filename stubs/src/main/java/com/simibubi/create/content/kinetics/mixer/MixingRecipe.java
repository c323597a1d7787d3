// Stand-in for Create's MixingRecipe: a basin recipe read from data ("type": "create:mixing"), of item and fluid
// ingredients, fluid results, and a heat need. Basins here do not run it; it is read by what compares with it.
package com.simibubi.create.content.kinetics.mixer;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import com.simibubi.create.content.processing.recipe.ProcessingRecipeParams;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

/**
 * This stub extends ProcessingRecipe directly, whereas Create's MixingRecipe extends BasinRecipe.
 */
public class MixingRecipe extends ProcessingRecipe<RecipeInput, ProcessingRecipeParams> {
    /**
     * {"ingredients": [item ingredient | {"fluid"|"tag": id, "amount": mB}, ...], "results": [{"id": fluid, "amount": mB},
     * ...], "heat_requirement": "none"|"heated"|"superheated", "processing_time": ticks}.
     */
    public static final RecipeSerializer<MixingRecipe> SERIALIZER = new RecipeSerializer<>() {
        private final MapCodec<MixingRecipe> codec = RecordCodecBuilder.mapCodec(i -> i.group(
                either(SizedFluidIngredient.FLAT_CODEC, Ingredient.CODEC_NONEMPTY).listOf().fieldOf("ingredients").forGetter(r -> r.inputs),
                FluidStack.CODEC.listOf().fieldOf("results").forGetter(r -> r.params.fluidResults),
                Codec.STRING.optionalFieldOf("heat_requirement", "none").forGetter(r -> r.getRequiredHeat().getSerializedName()),
                Codec.INT.optionalFieldOf("processing_time", 0).forGetter(MixingRecipe::getProcessingDuration))
                .apply(i, MixingRecipe::new));

        @Override
        public MapCodec<MixingRecipe> codec() {
            return codec;
        }

        /** None: the client here shares the server's recipes, so none are sent. */
        @Override
        public StreamCodec<RegistryFriendlyByteBuf, MixingRecipe> streamCodec() {
            return null;
        }
    };

    private final List<Object> inputs;

    private MixingRecipe(List<Object> inputs, List<FluidStack> outputs, String heat, int duration) {
        super(AllRecipeTypes.MIXING.getType(), new ProcessingRecipeParams());
        this.inputs = inputs;
        for (Object in : inputs) {
            if (in instanceof SizedFluidIngredient fluid) params.fluidIngredients.add(fluid);
            else params.ingredients.add((Ingredient) in);
        }
        params.fluidResults.addAll(outputs);
        params.requiredHeat = HeatCondition.valueOf(heat.toUpperCase(Locale.ROOT));
        params.processingDuration = duration;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return SERIALIZER;
    }

    /** The first codec's value where it reads the input, else the second's. */
    private static Codec<Object> either(Codec<?> first, Codec<?> second) {
        return new Codec<>() {
            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<T> encode(Object input, DynamicOps<T> ops, T prefix) {
                return input instanceof SizedFluidIngredient
                        ? ((Codec<Object>) first).encode(input, ops, prefix) : ((Codec<Object>) second).encode(input, ops, prefix);
            }

            @Override
            @SuppressWarnings("unchecked")
            public <T> DataResult<Pair<Object, T>> decode(DynamicOps<T> ops, T input) {
                DataResult<Pair<Object, T>> read = ((Codec<Object>) first).decode(ops, input);
                return read.result().isPresent() ? read : ((Codec<Object>) second).decode(ops, input);
            }
        };
    }
}
