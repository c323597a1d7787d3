package com.ixtano.client;

import com.ixtano.content.CasingStyle;
import com.ixtano.content.Encasing;
import com.ixtano.content.airflow.ManifoldBlock;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.model.MultiPartBakedModel;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;

/**
 * Points every multipart state of this mod's blocks at one shared baked model: the default state's
 * model, or for encased states a per-style copy whose particle is the casing sprite.
 */
public final class SharedCasingModels {
    /** Model digests taken before sharing, for the smoke audit. */
    public static final Map<BlockState, int[]> BEFORE = new HashMap<>();
    /** Roughly how many states per block are digested during an audit. */
    private static final int SAMPLE = 400;

    private SharedCasingModels() {}

    /** Event adapter for sharing. */
    public static void onModifyBakingResult(ModelEvent.ModifyBakingResult event) {
        share(event.getModels());
    }

    /** Gives encased manifold states their casing sprite as particle. */
    public static void caseParticles(ModelEvent.ModifyBakingResult event) {
        Map<ModelResourceLocation, BakedModel> models = event.getModels();

        for (Block block : BuiltInRegistries.BLOCK) {
            // Only manifold blocks registered under this mod's namespace are handled.
            if (!(block instanceof ManifoldBlock) || !"create_engines".equals(BuiltInRegistries.BLOCK.getKey(block).getNamespace())) {
                continue;
            }
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                // getValue throws if a state lacks the property, so every manifold state must
                // carry ENCASED.
                if (!state.getValue(Encasing.ENCASED)) {
                    continue;
                }
                ModelResourceLocation id = BlockModelShaper.stateToModelLocation(state);
                BakedModel own = models.get(id);
                if (own != null) {
                    // States with no baked model entry are skipped rather than given one.
                    models.put(id, casingParticles(own, state));
                }
            }
        }
    }

    /** Replaces each state's multipart model with the shared one and returns how many were replaced. */
    public static int share(Map<ModelResourceLocation, BakedModel> models) {
        // The audit is opt in through a JVM system property and is off when the property is unset.
        boolean audit = Boolean.getBoolean("create_engines.smokeAudit");
        int shared = 0;
        for (Block block : BuiltInRegistries.BLOCK) {
            if (!("create_engines".equals(BuiltInRegistries.BLOCK.getKey(block).getNamespace()))) {
                continue;
            }

            List<BlockState> states = new ArrayList<>(block.getStateDefinition().getPossibleStates());
            BlockState standard = block.defaultBlockState();
            BakedModel canonical = models.get(BlockModelShaper.stateToModelLocation(standard));
            // Blocks whose default model is not multipart keep all of their own models.
            if (!(canonical instanceof MultiPartBakedModel)) {
                continue;
            }

            // Example: 1200 states give a step of 3, so every third state is digested. Under 800
            // states the step is 1, so every state is digested.
            int step = Math.max(1, states.size() / SAMPLE);
            // Holds one wrapped model per casing style. It is rebuilt for each block, so encased
            // states of one style share a single instance.
            Map<CasingStyle, BakedModel> cased = new EnumMap<>(CasingStyle.class);

            for (int i = 0; i < states.size(); i++) {
                BlockState state = states.get(i);
                ModelResourceLocation id = BlockModelShaper.stateToModelLocation(state);
                BakedModel own = models.get(id);
                if (!(own instanceof MultiPartBakedModel)) {
                    continue;
                }

                // The digest is taken before the replacement below, so BEFORE records the unshared
                // model.
                if (audit && i % step == 0) {
                    BEFORE.put(state, digest(own, state));
                }

                // The first encased state met for a style picks the particle sprite, and later
                // states of that style reuse it.
                BakedModel wanted = state.hasProperty(Encasing.ENCASED)
                        && state.getValue(Encasing.ENCASED)
                        ? cased.computeIfAbsent(state.getValue(Encasing.STYLE),
                            style -> casingParticles(canonical, state))
                        : canonical;
                // Models are compared by identity. States already holding the wanted model, such
                // as the default state, are not counted.
                if (own != wanted) {
                    models.put(id, wanted);
                    shared++;
                }
            }
        }
        return shared;
    }

    /** The model, wrapped so its particle is the sprite of its first north-facing quad. */
    private static BakedModel casingParticles(BakedModel model, BlockState state) {
        // The fixed seed makes the first quad, and so the sprite, the same on every bake.
        List<BakedQuad> quads = model.getQuads(state, Direction.NORTH, RandomSource.create(7L), ModelData.EMPTY, null);
        if (quads.isEmpty()) {
            return model;
        }

        TextureAtlasSprite casing = quads.get(0).getSprite();
        // The model already shows the casing particle, so it is returned unwrapped.
        if (model.getParticleIcon(ModelData.EMPTY) == casing) {
            return model;
        }
        return new BakedModelWrapper<BakedModel>(model) {
            @Override
            public TextureAtlasSprite getParticleIcon(ModelData data) {
                return casing;
            }
        };
    }

    /**
     * The state whose shared model stands in for {@code state}: the default state, or for an
     * encased state the encased default state carrying the same casing style.
     */
    public static BlockState sharedWith(BlockState state) {
        BlockState standard = state.getBlock().defaultBlockState();
        if (state.hasProperty(Encasing.ENCASED) && state.getValue(Encasing.ENCASED)) {
            // This mirrors share: an encased state maps to its style's wrapped model rather than
            // the plain default.
            return standard.setValue(Encasing.ENCASED, true).setValue(Encasing.STYLE, state.getValue(Encasing.STYLE));
        }
        return standard;
    }

    /** Per-face hash of each quad's vertices, sprite name and tint index; the last slot is the unculled quads. */
    public static int[] digest(BakedModel model, BlockState state) {
        // The fixed seed keeps the digests of one model comparable between runs.
        RandomSource random = RandomSource.create(7L);
        // There are six Direction slots plus a final slot, queried with a null face.
        int[] out = new int[Direction.values().length + 1];
        for (int i = 0; i < out.length; i++) {
            @Nullable Direction face = i < Direction.values().length ? Direction.values()[i] : null;
            int hash = 1;
            for (BakedQuad quad : model.getQuads(state, face, random, ModelData.EMPTY, null)) {
                // The hash depends on quad order, so the same quads in another order give a
                // different hash.
                hash = 31 * hash + Arrays.hashCode(quad.getVertices()) * 17
                        + quad.getSprite().contents().name().hashCode() + quad.getTintIndex();
            }
            out[i] = hash;
        }
        return out;
    }
}
