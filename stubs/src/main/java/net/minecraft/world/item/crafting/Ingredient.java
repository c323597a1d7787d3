// Stand-in for Minecraft's Ingredient: the items (or the item tag) a recipe slot accepts.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import org.jetbrains.annotations.Nullable;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    /** The data form, {"item": "namespace:path"} or {"tag": "namespace:path"}. */
    public static final Codec<Ingredient> CODEC_NONEMPTY = RecordCodecBuilder.<Ingredient>create(i -> i.group(
            BuiltInRegistries.ITEM.byNameCodec().optionalFieldOf("item")
                    .forGetter(ing -> ing.tag != null || ing.items.isEmpty() ? Optional.empty() : Optional.of(ing.items.get(0))),
            ResourceLocation.CODEC.optionalFieldOf("tag").forGetter(ing -> Optional.ofNullable(ing.tag).map(TagKey::location)))
            .apply(i, (item, tag) -> tag.isPresent() ? new Ingredient(List.of(), TagKey.create(Registries.ITEM, tag.get()))
                    : new Ingredient(item.stream().toList(), null)))
            .validate(ing -> ing.tag == null && ing.items.isEmpty()
                    ? DataResult.error(() -> "Item array cannot be empty, at least one item must be defined") : DataResult.success(ing));

    /** The network form: the count of accepted items, then each item id. */
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buf, ingredient) -> {
                List<Item> items = ingredient.accepted();
                // Items go as registry names here, unlike Minecraft's stream codec, which sends
                // item stacks.
                ByteBufCodecs.VAR_INT.encode(buf, items.size());
                for (Item item : items)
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
    @Nullable
    private final TagKey<Item> tag;

    private Ingredient(List<Item> items, @Nullable TagKey<Item> tag) {
        this.items = List.copyOf(items);
        this.tag = tag;
    }

    public static Ingredient of(ItemLike... items) {
        return new Ingredient(Arrays.stream(items).map(ItemLike::asItem).filter(item -> item != Items.AIR).toList(), null);
    }

    public static Ingredient of(ItemStack... stacks) {
        return new Ingredient(Arrays.stream(stacks).filter(s -> !s.isEmpty()).map(ItemStack::getItem).toList(), null);
    }

    private List<Item> accepted() {
        if (tag == null) return items;
        List<Item> tagged = new ArrayList<>();
        for (Holder<Item> holder : BuiltInRegistries.ITEM.getTagOrEmpty(tag)) tagged.add(holder.value());
        return tagged;
    }

    @Override
    public boolean test(ItemStack stack) {
        // An empty stack never passes here, even for an empty ingredient; Minecraft's empty
        // ingredient accepts exactly the empty stack.
        if (stack == null || stack.isEmpty()) return false;
        return tag != null ? stack.is(tag) : items.contains(stack.getItem());
    }

    public ItemStack[] getItems() {
        return accepted().stream().map(ItemStack::new).toArray(ItemStack[]::new);
    }

    public boolean isEmpty() { return accepted().isEmpty(); }
}
