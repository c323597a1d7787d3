// Stand-in for Minecraft's Ingredient: a set of items a recipe slot accepts.
package net.minecraft.world.item.crafting;

import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient EMPTY = new Ingredient(List.of());

    /** The data form, {"item": "namespace:path"}. */
    public static final Codec<Ingredient> CODEC_NONEMPTY = RecordCodecBuilder.create(i -> i.group(
            BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").forGetter(ingredient -> ingredient.items.get(0)))
            .apply(i, item -> of(item)));

    /** The network form: the item count, then each item id. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buf, ingredient) -> {
                ByteBufCodecs.VAR_INT.encode(buf, ingredient.items.size());
                for (Item item : ingredient.items)
                    ByteBufCodecs.stringUtf8(256).encode(buf, BuiltInRegistries.ITEM.getKey(item).toString());
            },
            buf -> {
                Item[] items = new Item[ByteBufCodecs.VAR_INT.decode(buf)];
                for (int k = 0; k < items.length; k++)
                    items[k] = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(ByteBufCodecs.stringUtf8(256).decode(buf)))
                            .orElse(Items.AIR);
                return of(items);
            });

    private final List<Item> items;

    private Ingredient(List<Item> items) {
        this.items = List.copyOf(items);
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemLike::asItem).filter(item -> item != Items.AIR).toList());
    }

    public static Ingredient of(ItemStack... stacks) {
        return new Ingredient(Arrays.stream(stacks).filter(s -> !s.isEmpty()).map(ItemStack::getItem).toList());
    }

    @Override
    public boolean test(ItemStack stack) {
        return stack != null && !stack.isEmpty() && items.contains(stack.getItem());
    }

    public ItemStack[] getItems() {
        return items.stream().map(ItemStack::new).toArray(ItemStack[]::new);
    }

    public boolean isEmpty() { return items.isEmpty(); }
}
