// Stand-in for NeoForge's SizedFluidIngredient: a fluid ingredient with the amount a recipe takes.
package net.neoforged.neoforge.fluids.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.neoforged.neoforge.fluids.FluidStack;

public final class SizedFluidIngredient {
    /** The ingredient's fields with "amount" beside them: {"fluid"|"tag": id, "amount": mB (default 1000)}. */
    public static final Codec<SizedFluidIngredient> FLAT_CODEC = RecordCodecBuilder.create(i -> i.group(
                    FluidIngredient.MAP_CODEC.forGetter(SizedFluidIngredient::ingredient),
                    Codec.intRange(1, Integer.MAX_VALUE).optionalFieldOf("amount", 1000).forGetter(SizedFluidIngredient::amount))
            .apply(i, SizedFluidIngredient::new));

    /** Whether it is a tag, the fluid's or tag's id, then the amount. */
    public static final StreamCodec<RegistryFriendlyByteBuf, SizedFluidIngredient> STREAM_CODEC = StreamCodec.of(
            (buf, sized) -> {
                boolean isTag = sized.ingredient.tagKey() != null;
                ByteBufCodecs.BOOL.encode(buf, isTag);
                ResourceLocation id = isTag ? sized.ingredient.tagKey().location()
                        : BuiltInRegistries.FLUID.getKey(sized.ingredient.fluid());
                ByteBufCodecs.stringUtf8(32767).encode(buf, id.toString());
                ByteBufCodecs.VAR_INT.encode(buf, sized.amount);
            },
            buf -> {
                boolean isTag = ByteBufCodecs.BOOL.decode(buf);
                ResourceLocation id = ResourceLocation.parse(ByteBufCodecs.stringUtf8(32767).decode(buf));
                FluidIngredient ingredient = isTag ? FluidIngredient.tag(TagKey.create(Registries.FLUID, id))
                        : FluidIngredient.of(BuiltInRegistries.FLUID.get(id));
                return new SizedFluidIngredient(ingredient, ByteBufCodecs.VAR_INT.decode(buf));
            });

    private final FluidIngredient ingredient;
    private final int amount;

    public SizedFluidIngredient(FluidIngredient ingredient, int amount) {
        this.ingredient = ingredient;
        this.amount = amount;
    }

    public FluidIngredient ingredient() {
        return ingredient;
    }

    public int amount() {
        return amount;
    }

    /** The matching fluids, each at this amount. */
    public FluidStack[] getFluids() {
        return ingredient.getStacks(amount);
    }

    /** Whether the stack is a matching fluid with at least this amount. */
    public boolean test(FluidStack stack) {
        return ingredient.test(stack) && stack.getAmount() >= amount;
    }

    @Override
    public String toString() {
        return amount + " mB " + ingredient;
    }
}
