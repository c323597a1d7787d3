// Stand-in for Create's SmartFluidPipeBlock: a straight pipe with a filter; here it passes any fluid.
package com.simibubi.create.content.fluids.pipes;

/**
 * Oriented by an axis here; Create's smart pipe is a face-attached directional block.
 */
public class SmartFluidPipeBlock extends AxisPipeBlock {

    public SmartFluidPipeBlock(Properties properties) {
        super(properties);
    }
}
