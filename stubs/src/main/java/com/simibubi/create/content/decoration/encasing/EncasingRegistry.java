// Stand-in for Create's EncasingRegistry: the encased variants of each encasable block.
package com.simibubi.create.content.decoration.encasing;

import com.tterrag.registrate.builders.BlockBuilder;
import com.tterrag.registrate.util.nullness.NonNullUnaryOperator;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;

public final class EncasingRegistry {
    private record Variant(Supplier<? extends Block> encasable, Block variant) {
    }

    /** Kept unresolved: the encasable block may be registered after its variant. */
    private static final List<Variant> VARIANTS = new ArrayList<>();

    private EncasingRegistry() {
    }

    public static <B extends Block & EncasableBlock, E extends Block> void addVariant(B encasable, E variant) {
        VARIANTS.add(new Variant(() -> encasable, variant));
    }

    public static List<Block> getVariants(Block block) {
        List<Block> found = new ArrayList<>();
        for (Variant v : VARIANTS)
            if (v.encasable().get() == block)
                found.add(v.variant());
        return found;
    }

    /** Files the block being built as an encased variant of the given block. */
    public static <B extends Block & EncasableBlock, E extends Block, P> NonNullUnaryOperator<BlockBuilder<E, P>> addVariantTo(
            Supplier<B> encasable) {
        return builder -> builder.onRegister(variant -> VARIANTS.add(new Variant(encasable, variant)));
    }
}
