// Stand-in for Create's CombinedTankWrapper: several fluid handlers seen as one, tanks numbered in order.
package com.simibubi.create.foundation.fluid;

import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class CombinedTankWrapper implements IFluidHandler {
    protected final IFluidHandler[] itemHandler;

    public CombinedTankWrapper(IFluidHandler... fluidHandlers) {
        this.itemHandler = fluidHandlers;
    }

    @Override
    public int getTanks() {
        int tanks = 0;
        for (IFluidHandler handler : itemHandler)
            tanks += handler.getTanks();
        return tanks;
    }

    private int handlerIndex(int tank) {
        for (int i = 0; i < itemHandler.length; i++) {
            int n = itemHandler[i].getTanks();
            if (tank < n)
                return i;
            tank -= n;
        }
        return -1;
    }

    private int localTank(int tank) {
        for (IFluidHandler handler : itemHandler) {
            int n = handler.getTanks();
            if (tank < n)
                return tank;
            tank -= n;
        }
        return -1;
    }

    @Override
    public FluidStack getFluidInTank(int tank) {
        int i = handlerIndex(tank);
        return i < 0 ? FluidStack.EMPTY : itemHandler[i].getFluidInTank(localTank(tank));
    }

    @Override
    public int getTankCapacity(int tank) {
        int i = handlerIndex(tank);
        return i < 0 ? 0 : itemHandler[i].getTankCapacity(localTank(tank));
    }

    @Override
    public boolean isFluidValid(int tank, FluidStack stack) {
        int i = handlerIndex(tank);
        return i >= 0 && itemHandler[i].isFluidValid(localTank(tank), stack);
    }

    /** Fills the handlers in order until the stack is used up. */
    @Override
    public int fill(FluidStack resource, FluidAction action) {
        if (resource.isEmpty())
            return 0;
        FluidStack left = resource.copy();
        int filled = 0;
        // Handlers are offered the stack only in array order here, while Create's wrapper first
        // offers it to a handler that already holds that fluid, and only then to the rest.
        for (IFluidHandler handler : itemHandler) {
            int done = handler.fill(left.copy(), action);
            filled += done;
            left.setAmount(left.getAmount() - done);
            if (left.isEmpty())
                break;
        }
        return filled;
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        if (resource.isEmpty())
            return FluidStack.EMPTY;
        FluidStack drained = FluidStack.EMPTY;
        int wanted = resource.getAmount();
        for (IFluidHandler handler : itemHandler) {
            FluidStack ask = resource.copy();
            ask.setAmount(wanted);
            FluidStack got = handler.drain(ask, action);
            if (got.isEmpty())
                continue;
            if (drained.isEmpty())
                drained = got.copy();
            else
                drained.setAmount(drained.getAmount() + got.getAmount());
            wanted -= got.getAmount();
            if (wanted <= 0)
                break;
        }
        return drained;
    }

    @Override
    public FluidStack drain(int maxDrain, FluidAction action) {
        for (IFluidHandler handler : itemHandler) {
            FluidStack got = handler.drain(maxDrain, action);
            if (!got.isEmpty()) {
                FluidStack rest = got.copy();
                rest.setAmount(maxDrain - got.getAmount());
                if (rest.getAmount() > 0) {
                    FluidStack more = drain(rest, action);
                    got = got.copy();
                    got.setAmount(got.getAmount() + more.getAmount());
                }
                return got;
            }
        }
        return FluidStack.EMPTY;
    }
}
