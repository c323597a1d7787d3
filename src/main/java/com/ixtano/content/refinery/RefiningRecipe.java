/*
 * Defines a data-driven recipe that maps a feed fluid and a required heat to a product fluid, with
 * an optional speed, item catalyst and compression and bed flags. The Serializer's map codec reads
 * recipe files and its stream codec syncs recipes to clients. The vanilla Recipe methods are
 * stubbed so item matching never selects these recipes. Callers instead use the static queries,
 * which scan every recipe of the refining type in the level's recipe manager. route() turns a
 * recipe into a RefiningRoute, whose yield ratio also ranks candidates in find.
 */
package com.ixtano.content.refinery;

import com.ixtano.engine.sim.Heat;
import com.ixtano.engine.sim.RefiningRoute;
import com.ixtano.registry.CERecipes;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.ExtraCodecs;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

import org.jetbrains.annotations.Nullable;

/**
 * Turns one fluid into another. Looked up by feed fluid and heat rather than by item input,
 * so {@link #matches} never fires and no item is crafted.
 */
public final class RefiningRecipe implements Recipe<RefiningRecipe.NoInput> {

    /** Empty input: this recipe is never matched against item slots. */
    public record NoInput() implements RecipeInput {
        public ItemStack getItem(int slot) {
            return ItemStack.EMPTY;
        }

        public int size() {
            return 0;
        }
    }

    /**
     * The optional item catalyst of a route, and how much feed one catalyst item covers.
     */
    public record Catalyst(Ingredient ingredient, int feedPerItem) {
        /**
         * Decoding a data file requires a non-empty ingredient and a positive feed_per_item; the
         * network form sends feed_per_item as a plain var-int with no range check.
         */
        public static final Codec<Catalyst> CODEC = RecordCodecBuilder.create(i -> i.group(
                Ingredient.CODEC_NONEMPTY.fieldOf("ingredient").forGetter(Catalyst::ingredient),
                ExtraCodecs.POSITIVE_INT.fieldOf("feed_per_item").forGetter(Catalyst::feedPerItem))
                .apply(i, Catalyst::new));
        public static final StreamCodec<RegistryFriendlyByteBuf, Catalyst> STREAM_CODEC = StreamCodec.composite(
                Ingredient.CONTENTS_STREAM_CODEC, Catalyst::ingredient,
                ByteBufCodecs.VAR_INT, Catalyst::feedPerItem,
                Catalyst::new);
    }

    /**
     * Resolves a heat by name through Heat.fromName and fails on an unknown name or on LOW, so
     * recipe files can never ask for LOW; encoding writes serializedName back.
     */
    private static final Codec<Heat> HEAT_CODEC = Codec.STRING.comapFlatMap(name -> {
        Heat heat = Heat.fromName(name);
        return heat == null || heat == Heat.LOW
                ? DataResult.<Heat>error(() -> "Unknown heat '" + name + "', expected none, heated or superheated")
                : DataResult.success(heat);
    }, Heat::serializedName);
    /**
     * Sends heat as its enum ordinal and decodes it by indexing Heat.values(), so both sides need
     * the same constant order; unlike HEAT_CODEC, this path accepts LOW.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, Heat> HEAT_STREAM_CODEC =
            ByteBufCodecs.idMapper(i -> Heat.values()[i], Enum::ordinal).cast();

    private final SizedFluidIngredient feed;
    private final FluidStack product;
    private final Heat heat;
    private final double speed;
    /**
     * Null when the recipe has no catalyst; the codecs wrap it back into an Optional when
     * encoding.
     */
    @Nullable private final Catalyst catalyst;
    private final boolean compression;
    private final boolean bed;

    /**
     * Builds a recipe with compression and bed both false.
     */
    public RefiningRecipe(SizedFluidIngredient feed, FluidStack product, Heat heat, double speed, Optional<Catalyst> catalyst) {
        this(feed, product, heat, speed, catalyst, false, false);
    }

    /**
     * Builds a recipe with bed false.
     */
    public RefiningRecipe(SizedFluidIngredient feed, FluidStack product, Heat heat, double speed, Optional<Catalyst> catalyst, boolean compression) {
        this(feed, product, heat, speed, catalyst, compression, false);
    }

    /**
     * The full constructor that both codecs call; an empty Optional catalyst is stored as null.
     */
    public RefiningRecipe(SizedFluidIngredient feed, FluidStack product, Heat heat, double speed, Optional<Catalyst> catalyst, boolean compression, boolean bed) {
        this.compression = compression;
        this.bed = bed;
        this.feed = feed;
        this.product = product;
        this.heat = heat;
        this.speed = speed;
        this.catalyst = catalyst.orElse(null);
    }

    public SizedFluidIngredient feed() {
        return this.feed;
    }

    public FluidStack product() {
        return this.product;
    }

    public Heat heat() {
        return this.heat;
    }

    public double speed() {
        return this.speed;
    }

    @Nullable
    public Catalyst catalyst() {
        return this.catalyst;
    }

    public boolean compression() {
        return this.compression;
    }

    public boolean bed() {
        return this.bed;
    }

    /**
     * Builds a new RefiningRoute on each call from the feed amount, product amount, heat, speed,
     * and feed covered per catalyst item, which is 0 when there is no catalyst.
     */
    public RefiningRoute route() {
        return new RefiningRoute(
                this.feed.amount(),
                this.product.getAmount(),
                this.heat,
                this.catalyst == null ? 0 : this.catalyst.feedPerItem(),
                this.speed);
    }

    /** The refining route for {@code feed} at {@code baseHeat}, with no catalyst held. */
    public static Optional<RecipeHolder<RefiningRecipe>> find(Level level, FluidStack feed, Heat baseHeat) {
        // An empty stack skips the catalyst narrowing in the full overload.
        return find(level, feed, baseHeat, ItemStack.EMPTY);
    }

    /**
     * Find the route for {@code feed} at {@code baseHeat}. If any fitting recipe takes the held
     * catalyst, only those are considered. The winner has the highest heat, then the best
     * yield, then the lowest id.
     */
    public static Optional<RecipeHolder<RefiningRecipe>> find(Level level, FluidStack feed, Heat baseHeat, ItemStack catalystHeld) {
        List<RecipeHolder<RefiningRecipe>> all = level.getRecipeManager()
                .getAllRecipesFor(CERecipes.REFINING.get());
        // A recipe fits when its feed ingredient accepts the fluid and the base heat satisfies the
        // recipe's heat.
        List<RecipeHolder<RefiningRecipe>> fits = all.stream()
                .filter(r -> r.value().feed.ingredient().test(feed) && baseHeat.satisfies(r.value().heat))
                .toList();
        // Narrowing applies only when some fitting recipe accepts the held item. Otherwise every
        // fit stays in, so an unusable catalyst blocks nothing. Recipes that name a catalyst also
        // stay eligible when none is held.
        if (!catalystHeld.isEmpty()) {
            List<RecipeHolder<RefiningRecipe>> taking = fits.stream()
                    .filter(r -> r.value().catalyst != null && r.value().catalyst.ingredient().test(catalystHeld))
                    .toList();
            if (!taking.isEmpty()) fits = taking;
        }
        // An empty list gives Optional.empty. On equal heat and yield, the reversed id order makes
        // the lexicographically smallest id the maximum; for example, ids ending ":a" and ":b"
        // pick ":a".
        return fits.stream().max(Comparator
                .comparingInt((RecipeHolder<RefiningRecipe> r) -> r.value().heat.ordinal())
                .thenComparingDouble(r -> r.value().route().yieldRatio())
                .thenComparing(r -> r.id().toString(), Comparator.reverseOrder()));
    }

    /**
     * Does any refining recipe take this fluid as feed? Heat is not considered here.
     */
    public static boolean takesFeed(Level level, FluidStack feed) {
        // An empty stack returns false before any recipe is scanned.
        return !feed.isEmpty() && level.getRecipeManager()
                .getAllRecipesFor(CERecipes.REFINING.get())
                .stream().anyMatch(r -> r.value().feed.ingredient().test(feed));
    }

    /**
     * Does any refining recipe make this fluid as its product?
     */
    public static boolean makes(Level level, FluidStack product) {
        // Compares fluid type only through isSameFluid, so the amount of either stack is ignored.
        return !product.isEmpty() && level.getRecipeManager()
                .getAllRecipesFor(CERecipes.REFINING.get())
                .stream().anyMatch(r -> FluidStack.isSameFluid(r.value().product, product));
    }

    /** Does any refining recipe take this item as its catalyst? */
    public static boolean takesCatalyst(Level level, ItemStack stack) {
        // Only recipes that carry a catalyst are tested.
        return !stack.isEmpty() && level.getRecipeManager()
                .getAllRecipesFor(CERecipes.REFINING.get())
                .stream().anyMatch(r -> r.value().catalyst != null && r.value().catalyst.ingredient().test(stack));
    }

    /**
     * Always false, so vanilla recipe lookups never match this recipe; find is the lookup path.
     */
    @Override
    public boolean matches(NoInput input, Level level) {
        return false;
    }

    /**
     * No item is produced; the output is the product fluid.
     */
    @Override
    public ItemStack assemble(NoInput input, HolderLookup.Provider registries) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return true;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return ItemStack.EMPTY;
    }

    /**
     * Marked special, which in vanilla keeps the recipe out of the recipe book.
     */
    @Override
    public boolean isSpecial() {
        return true;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return CERecipes.REFINING_SERIALIZER.get();
    }

    @Override
    public RecipeType<?> getType() {
        return CERecipes.REFINING.get();
    }

    public static final class Serializer implements RecipeSerializer<RefiningRecipe> {
        /**
         * Defaults: heat HEATED, speed 1.0 (allowed range 0.01 to 100), compression and bed false.
         * The field order matches the seven-argument constructor.
         */
        private static final MapCodec<RefiningRecipe> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                SizedFluidIngredient.FLAT_CODEC.fieldOf("feed").forGetter(RefiningRecipe::feed),
                FluidStack.CODEC.fieldOf("product").forGetter(RefiningRecipe::product),
                HEAT_CODEC.optionalFieldOf("heat", Heat.HEATED).forGetter(RefiningRecipe::heat),
                Codec.doubleRange(0.01, 100.0).optionalFieldOf("speed", 1.0).forGetter(RefiningRecipe::speed),
                Catalyst.CODEC.optionalFieldOf("catalyst").forGetter(r -> Optional.ofNullable(r.catalyst)),
                Codec.BOOL.optionalFieldOf("compression", false).forGetter(RefiningRecipe::compression),
                Codec.BOOL.optionalFieldOf("bed", false).forGetter(RefiningRecipe::bed))
                .apply(i, RefiningRecipe::new));

        /**
         * The encoder and decoder use the same fixed field order, so a new field has to go into
         * both lambdas at the same position. Speed is sent as a raw double with no range check.
         */
        private static final StreamCodec<RegistryFriendlyByteBuf, RefiningRecipe> STREAM_CODEC = StreamCodec.of(
                (buf, r) -> {
                    SizedFluidIngredient.STREAM_CODEC.encode(buf, r.feed);
                    FluidStack.STREAM_CODEC.encode(buf, r.product);
                    HEAT_STREAM_CODEC.encode(buf, r.heat);
                    ByteBufCodecs.DOUBLE.encode(buf, r.speed);
                    ByteBufCodecs.optional(Catalyst.STREAM_CODEC).encode(buf, Optional.ofNullable(r.catalyst));
                    ByteBufCodecs.BOOL.encode(buf, r.compression);
                    ByteBufCodecs.BOOL.encode(buf, r.bed);
                },
                buf -> new RefiningRecipe(
                        SizedFluidIngredient.STREAM_CODEC.decode(buf),
                        FluidStack.STREAM_CODEC.decode(buf),
                        HEAT_STREAM_CODEC.decode(buf),
                        ByteBufCodecs.DOUBLE.decode(buf),
                        ByteBufCodecs.optional(Catalyst.STREAM_CODEC).decode(buf),
                        ByteBufCodecs.BOOL.decode(buf),
                        ByteBufCodecs.BOOL.decode(buf)));

        @Override
        public MapCodec<RefiningRecipe> codec() {
            return CODEC;
        }

        @Override
        public StreamCodec<RegistryFriendlyByteBuf, RefiningRecipe> streamCodec() {
            return STREAM_CODEC;
        }
    }
}
