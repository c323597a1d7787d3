// Stand-in for Create's EncasedBlock: a block that is another block wrapped in a casing.
package com.simibubi.create.content.decoration.encasing;

import net.minecraft.world.level.block.Block;

public interface EncasedBlock {
    /** The casing block whose item encases the plain block into this one. */
    Block getCasing();
}
