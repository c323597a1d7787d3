// Stand-in for Minecraft's MultiPartBakedModel: the quads of every part whose condition the state meets.
package net.minecraft.client.resources.model;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class MultiPartBakedModel implements BakedModel {
    private final List<Selector> selectors;

    public MultiPartBakedModel(List<Selector> selectors) {
        this.selectors = List.copyOf(selectors);
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random) {
        if (state == null) return List.of();
        List<BakedQuad> quads = new ArrayList<>();
        long seed = random.nextLong();
        for (Selector selector : selectors) {
            if (selector.condition().test(state)) {
                random.setSeed(seed);
                quads.addAll(selector.model().getQuads(state, side, random));
            }
        }
        return quads;
    }

    @Override
    public boolean useAmbientOcclusion() {
        return first().useAmbientOcclusion();
    }

    @Override
    public boolean isGui3d() {
        return first().isGui3d();
    }

    @Override
    public boolean usesBlockLight() {
        return first().usesBlockLight();
    }

    @Override
    public boolean isCustomRenderer() {
        return false;
    }

    @Override
    public TextureAtlasSprite getParticleIcon() {
        return first().getParticleIcon();
    }

    private BakedModel first() {
        return selectors.get(0).model();
    }

    /** One part of the model and the states it shows in. */
    public record Selector(Predicate<BlockState> condition, BakedModel model) {
    }
}
