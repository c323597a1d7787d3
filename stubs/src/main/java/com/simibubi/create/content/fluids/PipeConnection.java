// Stand-in for Create's PipeConnection: one face of a fluid-carrying block and the flow through it.
package com.simibubi.create.content.fluids;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.fluids.FluidStack;

public class PipeConnection {
    public final Direction side;
    Flow flow;
    long flowTime;

    public PipeConnection(Direction side) {
        this.side = side;
    }

    public Flow getFlow() {
        return flow;
    }

    /** Fluid moving through a face: inbound when it enters the block there. */
    public static class Flow {
        public FluidStack fluid;
        public boolean inbound;

        /**
         * Create's Flow also tracks how far the fluid has advanced; this one does not.
         */
        public Flow(boolean inbound, FluidStack fluid) {
            this.inbound = inbound;
            this.fluid = fluid;
        }
    }
}
