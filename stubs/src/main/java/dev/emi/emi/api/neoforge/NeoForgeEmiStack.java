// Stand-in for EMI's NeoForgeEmiStack: fluid stacks as EMI stacks.
package dev.emi.emi.api.neoforge;

import dev.emi.emi.api.stack.EmiStack;
import net.neoforged.neoforge.fluids.FluidStack;

public final class NeoForgeEmiStack extends EmiStack {
    private NeoForgeEmiStack(FluidStack stack) {
        super(stack);
    }

    public static EmiStack of(FluidStack stack) {
        return new NeoForgeEmiStack(stack.copy());
    }
}
