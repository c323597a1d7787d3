// Stand-in for Create's SteamEngineBlock: an engine block that attaches to a fluid tank and makes it a boiler.
package com.simibubi.create.content.kinetics.steamEngine;

import net.minecraft.world.level.block.Block;

/**
 * This is a bare Block here, without the block entity that Create's engine has.
 */
public class SteamEngineBlock extends Block {

    public SteamEngineBlock(Properties properties) {
        super(properties);
    }
}
