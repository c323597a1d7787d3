// Stand-in for Create's EncasedPipeBlock: a fluid pipe inside a casing.
package com.simibubi.create.content.fluids.pipes;

/**
 * Here it connects on every side, like an open pipe; Create's encased pipe opens only the faces
 * toggled with a wrench.
 */
public class EncasedPipeBlock extends FluidPipeBlock {

    public EncasedPipeBlock(Properties properties) {
        super(properties);
    }
}
