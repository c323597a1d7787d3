// Stand-in for Create's FluidValveBlock: a straight pipe section with a valve, open here.
package com.simibubi.create.content.fluids.pipes.valve;

import com.simibubi.create.content.fluids.pipes.AxisPipeBlock;

/**
 * Not kinetic here, so no shaft opens or shuts it, unlike Create's valve.
 */
public class FluidValveBlock extends AxisPipeBlock {

    public FluidValveBlock(Properties properties) {
        super(properties);
    }
}
