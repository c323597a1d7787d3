// Stand-in for Create's TagGen: tag shortcuts for block builders.
package com.simibubi.create.foundation.data;

import com.tterrag.registrate.builders.BlockBuilder;
import com.tterrag.registrate.util.nullness.NonNullUnaryOperator;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public final class TagGen {
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE =
        TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("mineable/pickaxe"));
    public static final TagKey<Block> MINEABLE_WITH_AXE =
        TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("mineable/axe"));

    private TagGen() {
    }

    /** Mined with a pickaxe. */
    public static <T extends Block, P> NonNullUnaryOperator<BlockBuilder<T, P>> pickaxeOnly() {
        return b -> b.tag(MINEABLE_WITH_PICKAXE);
    }

    public static <T extends Block, P> NonNullUnaryOperator<BlockBuilder<T, P>> axeOrPickaxe() {
        return b -> b.tag(MINEABLE_WITH_AXE, MINEABLE_WITH_PICKAXE);
    }
}
