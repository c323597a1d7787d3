// Stand-in for Create's DisplayLinkBlock: the block that reads a display source; placed only as a block here.
package com.simibubi.create.content.redstone.displayLink;

import net.minecraft.world.level.block.Block;

public class DisplayLinkBlock extends Block {

    public DisplayLinkBlock(Properties properties) {
        super(properties);
    }
}
