// Stand-in for Create's AllTags: the Create block tags the mod reads.
package com.simibubi.create;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public final class AllTags {
    private AllTags() {
    }

    public enum AllBlockTags {
        PASSIVE_BOILER_HEATERS;

        public final TagKey<Block> tag;

        AllBlockTags() {
            tag = TagKey.create(Registries.BLOCK, ResourceLocation.fromNamespaceAndPath("create", name().toLowerCase(java.util.Locale.ROOT)));
        }

        public boolean matches(BlockState state) {
            return state.is(tag);
        }
    }
}
