// The stand-in host's model baking: the baking result the client's model listeners see and change.
package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ixtano.IxtaNo;
import com.tterrag.registrate.providers.ProviderType;
import com.tterrag.registrate.providers.RegistrateBlockstateProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.BlockModelShaper;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.resources.model.MultiPartBakedModel;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.jetbrains.annotations.Nullable;

final class Baking {
    /** The baked models by state, after the listeners of the baking result had their turn. */
    static final Map<ModelResourceLocation, BakedModel> MODELS = new HashMap<>();

    private Baking() {
    }

    /**
     * Bakes the multipart blockstates the mod's data generation declares as the game would read them: a model of its
     * own for each state, made of the parts whose conditions the state meets. The parts have no quads, as nothing is
     * drawn here.
     */
    static Map<ModelResourceLocation, BakedModel> bake() {
        RegistrateBlockstateProvider blockstates = IxtaNo.REGISTRATE.genData(ProviderType.BLOCKSTATE,
                new RegistrateBlockstateProvider(IxtaNo.MOD_ID));
        TextureAtlasSprite missing = Minecraft.getInstance().getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                .apply(ResourceLocation.withDefaultNamespace("missingno"));
        // Only multipart blockstates get models here. The game bakes variant blockstates too, so
        // Baking.MODELS gives null for any other block.
        blockstates.getMultiparts().forEach((block, definition) -> {
            List<JsonObject> parts = new ArrayList<>();
            for (JsonElement part : definition.toJson().getAsJsonArray("multipart")) parts.add(part.getAsJsonObject());
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                List<MultiPartBakedModel.Selector> selectors = new ArrayList<>();
                for (JsonObject part : parts) selectors.add(new MultiPartBakedModel.Selector(when(part), new Part(missing)));
                MODELS.put(BlockModelShaper.stateToModelLocation(state), new MultiPartBakedModel(selectors));
            }
        });
        return MODELS;
    }

    /** A part's condition: every property it names has one of the listed values. */
    private static Predicate<BlockState> when(JsonObject part) {
        if (!part.has("when")) return state -> true;
        Map<String, List<String>> wanted = new HashMap<>();
        // Only plain property lists are read here. The game also reads OR and AND groups and
        // values starting with !, and it fails on an unknown property, which here just doesn't
        // match.
        part.getAsJsonObject("when").entrySet().forEach(e -> wanted.put(e.getKey(), List.of(e.getValue().getAsString().split("\\|"))));
        return state -> wanted.entrySet().stream().allMatch(e -> {
            Property<?> property = state.getBlock().getStateDefinition().getProperty(e.getKey());
            return property != null && e.getValue().contains(name(property, state));
        });
    }

    private static <T extends Comparable<T>> String name(Property<T> property, BlockState state) {
        return property.getName(state.getValue(property));
    }

    /** One part of a multipart model; it has no quads here. */
    private record Part(TextureAtlasSprite particle) implements BakedModel {
        @Override
        public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random) {
            return List.of();
        }

        @Override
        public boolean useAmbientOcclusion() {
            return true;
        }

        @Override
        public boolean isGui3d() {
            return true;
        }

        @Override
        public boolean usesBlockLight() {
            return true;
        }

        @Override
        public boolean isCustomRenderer() {
            return false;
        }

        @Override
        public TextureAtlasSprite getParticleIcon() {
            // Every part's particle is the missing sprite here, where the game takes it from the
            // particle texture of the part's own model.
            return particle;
        }
    }
}
