/*
 * Checks the pure rules the client renderers rely on: frost growth and coverage, bubble placement
 * in a tank, blueprint shading and part colours, engine rumble strength, and how multipart models
 * are shared across block states. All but the last test call static methods with literal inputs,
 * so each asserted number is a worked example of its rule. Only the model-sharing test starts a
 * game session, because it needs the real exhaust manifold block and its full set of states.
 */
package com.ixtano.clientjobs;

import com.ixtano.client.BlueprintScreen;
import com.ixtano.client.SharedCasingModels;
import com.ixtano.client.render.BubbleField;
import com.ixtano.client.render.FrostLevel;
import com.ixtano.client.render.FrostShape;
import com.ixtano.content.Encasing;
import com.ixtano.content.airflow.ManifoldBlock;
import com.ixtano.content.effects.EngineRumble;
import com.ixtano.registry.CEBlocks;

import host.Launcher;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.jetbrains.annotations.Nullable;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The rules the client jobs rest on: frost, bubbles, blueprint sheet shading, rumble falloff and shared casing models. */
class ClientRulesTest {
    @Test
    void frostBuildsAndMeltsCreepsUpwardAndCoversTheTankToItsFill() {
        // From zero, 30 burning ticks give 0.5 and 60 give 1, so frost builds linearly and is full
        // after 60 ticks.
        assertEquals(0.5f, FrostLevel.step(0, true, 30), 1e-6f);
        assertEquals(1f, FrostLevel.step(0, true, 60), 1e-6f);
        // Melting is slower: 50 ticks take full frost down only to 0.5, so a full melt takes 100
        // ticks at this rate.
        assertEquals(0.5f, FrostLevel.step(1, false, 50), 1e-6f);
        // With zero elapsed ticks the level is returned unchanged, even while still building.
        assertEquals(0.3f, FrostLevel.step(0.3f, true, 0), 1e-6f);
        // Half built, the bottom is mostly white and the top barely started; the top begins only past 0.375.
        assertTrue(FrostLevel.creep(0.5f, 0) > 0.85f && FrostLevel.creep(0.5f, 1) < 0.15f);
        // At exactly 0.375 the top still shows nothing, which pins where the upward creep begins.
        assertEquals(0, FrostLevel.creep(0.375f, 1), 1e-6f);
        // Full below the fill line, eased away over the band above it; pipes (no fill) are covered everywhere.
        assertEquals(1, FrostLevel.reach(0.4f, 0.5f, 0.25f), 1e-6f);
        // With fill 0.5 and band 0.25 the frost fades out between 0.5 and 0.75; 0.625 is the
        // band's midpoint, so coverage there is 0.5.
        assertEquals(0.5f, FrostLevel.reach(0.625f, 0.5f, 0.25f), 1e-6f);
        assertEquals(0, FrostLevel.reach(0.8f, 0.5f, 0.25f), 1e-6f);
        // A negative fill stands for a pipe, which has no fill line, so coverage is 1 at any
        // height.
        assertEquals(1, FrostLevel.reach(0.9f, -1, 1), 1e-6f);
        // A tank box skips its bottom face, and its top is 1.5 (3 times 0.5) plus LIFT.
        FrostShape.Box tank = FrostShape.tank(2, 3, 0.5f);
        assertFalse(tank.draws(FrostShape.Face.DOWN));
        assertEquals(1.5 + FrostShape.LIFT, tank.y1(), 1e-9);
        // A pipe connected up and north gives three boxes, one more than its two connected faces.
        List<FrostShape.Box> pipe = FrostShape.pipe(EnumSet.of(FrostShape.Face.UP, FrostShape.Face.NORTH));
        assertEquals(3, pipe.size());
        // The first box hides the faces that lead into connections and keeps the open ones, such
        // as south here.
        assertFalse(pipe.get(0).draws(FrostShape.Face.UP) || pipe.get(0).draws(FrostShape.Face.NORTH));
        assertTrue(pipe.get(0).draws(FrostShape.Face.SOUTH));
    }

    @Test
    void bubblesFillAWindowedTankByAreaAndDepthAndRiseInsideIt() {
        // A liquid this shallow (0.05) gets no bubbles at all.
        assertEquals(0, BubbleField.count(BubbleField.Liquid.of(1, 2, 0.05f)));
        assertEquals(15, BubbleField.count(BubbleField.Liquid.of(1, 2, 1)));
        // A large enough tank is capped at MAX_PER_TANK rather than growing with its area.
        assertEquals(BubbleField.MAX_PER_TANK, BubbleField.count(BubbleField.Liquid.of(3, 4, 1)));
        BubbleField.Liquid liquid = BubbleField.Liquid.of(2, 3, 1);
        // One Bubble is reused as the output of every at call, so its fields hold only the latest
        // placed bubble.
        BubbleField.Bubble bubble = new BubbleField.Bubble();
        int seen = 0;
        for (int i = 0; i < BubbleField.count(liquid); i++) {
            // at may decline a slot, for example when that bubble is not shown at this time, so
            // only accepted bubbles are checked.
            if (!BubbleField.at(i, 7, 12.3, liquid, bubble)) continue;
            seen++;
            assertTrue(bubble.x > liquid.x0() && bubble.x < liquid.x1() && bubble.z > liquid.z0() && bubble.z < liquid.z1());
            // Every accepted bubble lies strictly inside the tank's horizontal bounds and between
            // the floor and the liquid surface.
            assertTrue(bubble.y >= liquid.floor() && bubble.y <= liquid.floor() + liquid.depth());
        }
        // Requiring at least one accepted bubble keeps the loop from passing when nothing is ever
        // placed.
        assertTrue(seen > 0);
        // A NaN time places nothing, rather than producing a bubble at NaN coordinates.
        assertFalse(BubbleField.at(0, 7, Double.NaN, liquid, bubble));
    }

    @Test
    void blueprintSheetsShadeLowerPartsDarkerAndColourPartsByKind() {
        // The top byte becomes 0xFF, and at depth 0 the colour channels are unchanged.
        assertEquals(0xFFC0C0C0, BlueprintScreen.shade(0xC0C0C0, 0));
        // At depth 1 each 0xFF channel drops to 0x8C, about 55 percent brightness.
        assertEquals(0xFF8C8C8C, BlueprintScreen.shade(0xFFFFFF, 1));
        // Colours are chosen by part kind, so a cylinder head is told apart from a cylinder even
        // though one name contains the other.
        assertNotEquals(BlueprintScreen.colourOf("create_engines:cylinder_head"), BlueprintScreen.colourOf("create_engines:cylinder"));
        // The namespace is ignored and crank throws share the crankshaft colour; the turbocharger
        // and muffler fall in one group.
        assertEquals(BlueprintScreen.colourOf("create_engines:crank_throw"), BlueprintScreen.colourOf("crankshaft"));
        assertEquals(BlueprintScreen.colourOf("create_engines:turbocharger"), BlueprintScreen.colourOf("create_engines:muffler"));
    }

    @Test
    void rumbleFadesWithDistanceAndNeedsABurningEngineOfThreeOrMoreCylinders() {
        // The arguments run: distance, burning, cylinder count, then three further values held
        // fixed, with the last flag true here.
        float near = EngineRumble.strength(1, true, 8, 100, 1, 0, true);
        float mid = EngineRumble.strength(3.75, true, 8, 100, 1, 0, true);
        // Strength is flat out to distance 1.5, since 1 and 1.5 give the same value.
        assertEquals(near, EngineRumble.strength(1.5, true, 8, 100, 1, 0, true), 1e-6f);
        // From 1.5 to 6 it falls linearly: at 3.75 it is (6 - 3.75) / (6 - 1.5) = 0.5 of the near
        // value.
        assertEquals(near / 2, mid, 1e-4f);
        assertEquals(0, EngineRumble.strength(6, true, 8, 100, 1, 0, true), 1e-6f);
        assertEquals(0, EngineRumble.strength(1, false, 8, 100, 1, 0, true), 1e-6f);
        // An engine that is not burning, or one with only two cylinders, gives no rumble even at
        // close range.
        assertEquals(0, EngineRumble.strength(1, true, 2, 100, 1, 0, true), 1e-6f);
        // Clearing the last flag weakens the rumble without removing it.
        assertTrue(EngineRumble.strength(1, true, 8, 100, 1, 0, false) < near);
        // Combining two sources keeps the stronger of these two, not their sum.
        assertEquals(near, EngineRumble.together(mid, near));
    }

    @Test
    void everyMultipartStateSharesOneModelAndEncasedOnesGetTheirCasingAsParticle() {
        // Starts the game session so the registered manifold block and its full state definition
        // exist.
        Launcher.session();
        Block manifold = CEBlocks.EXHAUST_MANIFOLD.get();
        TextureAtlas atlas = new TextureAtlas(TextureAtlas.LOCATION_BLOCKS);
        TextureAtlasSprite pipe = atlas.getSprite(ResourceLocation.parse("create_engines:block/pipe"));
        TextureAtlasSprite casing = atlas.getSprite(ResourceLocation.parse("create_engines:block/engine_casing"));
        Map<ModelResourceLocation, BakedModel> models = new HashMap<>();
        // Each possible state gets its own fresh multipart model, so every sharing the test sees
        // must come from share.
        for (BlockState state : manifold.getStateDefinition().getPossibleStates())
            models.put(BlockModelShaper.stateToModelLocation(state), new MultiPartBakedModel(List.of(
                    new MultiPartBakedModel.Selector(s -> !s.getValue(Encasing.ENCASED), new Part(pipe)),
                    new MultiPartBakedModel.Selector(s -> s.getValue(Encasing.ENCASED), new Part(casing)))));
        int states = manifold.getStateDefinition().getPossibleStates().size();
        // share reports one less than the number of states it was given.
        assertEquals(states - 1, SharedCasingModels.share(models));
        BlockState standard = manifold.defaultBlockState();
        BakedModel shared = models.get(BlockModelShaper.stateToModelLocation(standard));
        BlockState encased = standard.setValue(Encasing.ENCASED, true);
        BakedModel cased = models.get(BlockModelShaper.stateToModelLocation(encased));
        // Cycling the casing style of an unencased state still yields the same model object,
        // because the style is not drawn without a casing.
        assertSame(shared, models.get(BlockModelShaper.stateToModelLocation(standard.cycle(Encasing.STYLE))));
        assertNotSame(shared, cased);
        // An encased state's particle is the casing sprite; an unencased one keeps the pipe sprite
        // from its first part.
        assertSame(casing, cased.getParticleIcon(ModelData.EMPTY));
        assertSame(pipe, shared.getParticleIcon(ModelData.EMPTY));
        // One wrapper per casing style, shared by every encased state of that style.
        assertSame(cased, models.get(BlockModelShaper.stateToModelLocation(encased.cycle(ManifoldBlock.CONNECTIONS.get(Direction.UP)))));
        assertNotSame(cased, models.get(BlockModelShaper.stateToModelLocation(encased.cycle(Encasing.STYLE))));
    }

    /** A part with one north quad of its sprite, which is also its particle. */
    private record Part(TextureAtlasSprite sprite) implements BakedModel {
        @Override
        public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource random) {
            // The quad's vertex data is all zeros and its tint index is -1; only the sprite and
            // face matter to the assertions above.
            return side == Direction.NORTH ? List.of(new BakedQuad(new int[32], -1, Direction.NORTH, sprite, true)) : List.of();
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
            // Returning the sprite here is what lets the test tell which part supplied a model's
            // particle.
            return sprite;
        }
    }
}
