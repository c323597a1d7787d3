// Stand-in for JEI's plugin loading: runs a plugin's registration and records what it registered, so it can be listed.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotRichTooltipCallback;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

public class JeiRecorder implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration,
        IJeiHelpers, IGuiHelper {

    /** One placed slot of a laid-out recipe. */
    public static final class Slot implements IRecipeSlotBuilder {
        public final RecipeIngredientRole role;
        public final int x;
        public final int y;
        public final List<Object> ingredients = new ArrayList<>();
        public final List<IRecipeSlotRichTooltipCallback> tooltips = new ArrayList<>();
        public boolean outputBackground;
        public long fluidCapacity;

        Slot(RecipeIngredientRole role, int x, int y) {
            this.role = role;
            this.x = x;
            this.y = y;
        }

        @Override public IRecipeSlotBuilder setStandardSlotBackground() { outputBackground = false; return this; }
        @Override public IRecipeSlotBuilder setOutputSlotBackground() { outputBackground = true; return this; }

        @Override
        public IRecipeSlotBuilder setFluidRenderer(long capacity, boolean showCapacity, int width, int height) {
            // Only the capacity is kept, and showCapacity, width and height are ignored, while JEI
            // uses them to size and label the fluid gauge.
            fluidCapacity = capacity;
            return this;
        }

        @Override
        public <I> IRecipeSlotBuilder addIngredient(IIngredientType<I> ingredientType, I ingredient) {
            // The ingredient type is ignored, so items and fluids land in one untyped list.
            ingredients.add(ingredient);
            return this;
        }

        @Override
        public <I> IRecipeSlotBuilder addIngredients(IIngredientType<I> ingredientType, List<I> list) {
            ingredients.addAll(list);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addIngredients(Ingredient ingredient) {
            ingredients.addAll(Arrays.asList(ingredient.getItems()));
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStack(ItemStack itemStack) {
            ingredients.add(itemStack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addRichTooltipCallback(IRecipeSlotRichTooltipCallback callback) {
            tooltips.add(callback);
            return this;
        }

        /** The extra tooltip lines the slot's callbacks add. */
        public List<Component> tooltipLines() {
            List<Component> lines = new ArrayList<>();
            // Each callback gets an empty slot view, not JEI's view of the shown ingredient.
            for (IRecipeSlotRichTooltipCallback callback : tooltips) callback.onRichTooltip(new mezz.jei.api.gui.ingredient.IRecipeSlotView() {}, lines::add);
            return lines;
        }

        @Override
        public String toString() {
            return role + " @" + x + "," + y + " " + ingredients;
        }
    }

    private final List<IRecipeCategory<?>> categories = new ArrayList<>();
    private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<ItemLike>> catalysts = new LinkedHashMap<>();

    /** Runs the plugin's registration steps in JEI's order. */
    public void load(IModPlugin plugin) {
        // Unlike JEI, which also calls hooks such as registerGuiHandlers and onRuntimeAvailable,
        // only these three run.
        plugin.registerCategories(this);
        plugin.registerRecipes(this);
        plugin.registerRecipeCatalysts(this);
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
        categories.addAll(Arrays.asList(recipeCategories));
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    @Override
    public IDrawable createDrawableItemLike(ItemLike itemLike) {
        return new IDrawable() {
            @Override public int getWidth() { return 16; }
            @Override public int getHeight() { return 16; }
            // Draws nothing, unlike JEI's item drawable, which renders the item at this same 16 by
            // 16 size.
            @Override public void draw(GuiGraphics guiGraphics, int xOffset, int yOffset) { }
            @Override public String toString() { return "icon " + itemLike.asItem(); }
        };
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> list) {
        recipes.computeIfAbsent(recipeType, $ -> new ArrayList<>()).addAll(list);
    }

    @Override
    public void addRecipeCatalysts(RecipeType<?> recipeType, ItemLike... items) {
        catalysts.computeIfAbsent(recipeType, $ -> new ArrayList<>()).addAll(Arrays.asList(items));
    }

    public List<IRecipeCategory<?>> getCategories() {
        return categories;
    }

    public List<Object> getRecipes(RecipeType<?> type) {
        return recipes.getOrDefault(type, List.of());
    }

    public List<ItemLike> getCatalysts(RecipeType<?> type) {
        return catalysts.getOrDefault(type, List.of());
    }

    /** Lays one recipe out with its category and returns the slots placed. */
    @SuppressWarnings("unchecked")
    public static <T> List<Slot> layout(IRecipeCategory<T> category, Object recipe) {
        List<Slot> slots = new ArrayList<>();
        IRecipeLayoutBuilder builder = (role, x, y) -> {
            Slot slot = new Slot(role, x, y);
            slots.add(slot);
            return slot;
        };
        // An empty focus group is passed, so a category that shapes its layout by focus always
        // sees none.
        category.setRecipe(builder, (T) recipe, new mezz.jei.api.recipe.IFocusGroup() {});
        return slots;
    }
}
