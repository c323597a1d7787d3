// Stand-in for Create's SmartFluidTank: a fluid tank that reports every change of its contents.
package com.simibubi.create.foundation.fluid;

import java.util.function.Consumer;

import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;

public class SmartFluidTank extends FluidTank {
    private final Consumer<FluidStack> updateCallback;

    public SmartFluidTank(int capacity, Consumer<FluidStack> updateCallback) {
        super(capacity);
        this.updateCallback = updateCallback;
    }

    /**
     * Unlike Create's tank, which also reports setFluid, a direct setFluid reaches no callback
     * here, since FluidTank.setFluid skips onContentsChanged.
     */
    @Override
    protected void onContentsChanged() {
        super.onContentsChanged();
        updateCallback.accept(getFluid());
    }
}
