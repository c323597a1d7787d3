// Stand-in for EMI's NeoForgeEmiIngredient: a sized fluid ingredient as an EMI ingredient.
package dev.emi.emi.api.neoforge;

import java.util.Arrays;
import java.util.List;

import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

public final class NeoForgeEmiIngredient {
    private NeoForgeEmiIngredient() {
    }

    public static EmiIngredient of(SizedFluidIngredient ingredient) {
        List<EmiStack> stacks = Arrays.stream(ingredient.getFluids()).map(NeoForgeEmiStack::of).toList();
        return new EmiIngredient() {
            @Override public List<EmiStack> getEmiStacks() { return stacks; }
            @Override public String toString() { return stacks.toString(); }
        };
    }
}
