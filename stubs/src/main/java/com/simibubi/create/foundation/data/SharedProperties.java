// Stand-in for Create's SharedProperties: template blocks whose properties new blocks start from.
package com.simibubi.create.foundation.data;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

public final class SharedProperties {
    private static Block softMetal;
    private static Block copperMetal;
    private static Block stone;
    private static Block wooden;

    private SharedProperties() {
    }

    public static synchronized Block softMetal() {
        // Create returns existing vanilla blocks from these methods. The stub instead builds its
        // own unregistered Block with similar properties once, on the first call.
        if (softMetal == null)
            softMetal = new Block(BlockBehaviour.Properties.of().mapColor(MapColor.GOLD).sound(SoundType.NETHERITE_BLOCK)
                .strength(3f, 6f).requiresCorrectToolForDrops());
        return softMetal;
    }

    public static synchronized Block copperMetal() {
        if (copperMetal == null)
            copperMetal = new Block(BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_ORANGE).sound(SoundType.COPPER)
                .strength(3f, 6f).requiresCorrectToolForDrops());
        return copperMetal;
    }

    public static synchronized Block stone() {
        if (stone == null)
            stone = new Block(BlockBehaviour.Properties.of().mapColor(MapColor.STONE).sound(SoundType.STONE)
                .strength(1.5f, 6f).requiresCorrectToolForDrops());
        return stone;
    }

    public static synchronized Block wooden() {
        if (wooden == null)
            wooden = new Block(BlockBehaviour.Properties.of().mapColor(MapColor.WOOD).sound(SoundType.WOOD).strength(2f));
        return wooden;
    }
}
