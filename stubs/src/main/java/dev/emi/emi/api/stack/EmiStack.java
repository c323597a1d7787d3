// Stand-in for EMI's EmiStack: one item or fluid stack.
package dev.emi.emi.api.stack;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class EmiStack implements EmiIngredient {
    private final Object stack;

    protected EmiStack(Object stack) {
        this.stack = stack;
    }

    public static EmiStack of(ItemStack stack) {
        return new EmiStack(stack.copy());
    }

    public static EmiStack of(ItemLike item) {
        return of(new ItemStack(item));
    }

    /** The item or fluid stack this stands for. */
    public Object getStack() {
        return stack;
    }

    @Override
    public List<EmiStack> getEmiStacks() {
        return List.of(this);
    }

    @Override
    public String toString() {
        return String.valueOf(stack);
    }
}
