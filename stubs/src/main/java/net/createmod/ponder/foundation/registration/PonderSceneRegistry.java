// Stand-in for Ponder's scene registry: which storyboards each component has, in registration order.
package net.createmod.ponder.foundation.registration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.createmod.ponder.api.registration.MultiSceneBuilder;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.scene.PonderStoryBoard;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.PonderSceneBuilder;
import net.minecraft.resources.ResourceLocation;

public class PonderSceneRegistry {

    /** One storyboard registered for one component. */
    public record StoryBoardEntry(String namespace, ResourceLocation component, ResourceLocation schematic,
                                  PonderStoryBoard board) {
        /** Runs the storyboard into a fresh scene and returns what it recorded. */
        public PonderScene build() {
            PonderScene scene = new PonderScene(namespace, schematic);
            board.program(new PonderSceneBuilder(scene), new SceneBuildingUtil());
            return scene;
        }
    }

    private final Map<ResourceLocation, List<StoryBoardEntry>> entries = new LinkedHashMap<>();

    /** The helper a plugin of this namespace registers through. */
    public PonderSceneRegistrationHelper<ResourceLocation> helper(String namespace) {
        return new Helper<>(namespace, Function.identity());
    }

    public Set<ResourceLocation> getComponents() {
        return Collections.unmodifiableSet(entries.keySet());
    }

    public List<StoryBoardEntry> getEntries(ResourceLocation component) {
        return entries.getOrDefault(component, List.of());
    }

    public List<StoryBoardEntry> getAllEntries() {
        List<StoryBoardEntry> all = new ArrayList<>();
        entries.values().forEach(all::addAll);
        return all;
    }

    /** The scenes of a component, built now, in registration order. */
    public List<PonderScene> compile(ResourceLocation component) {
        List<PonderScene> scenes = new ArrayList<>();
        for (StoryBoardEntry entry : getEntries(component)) scenes.add(entry.build());
        return scenes;
    }

    private final class Helper<T> implements PonderSceneRegistrationHelper<T> {
        private final String namespace;
        private final Function<T, ResourceLocation> key;

        Helper(String namespace, Function<T, ResourceLocation> key) {
            this.namespace = namespace;
            this.key = key;
        }

        @SafeVarargs
        @Override
        public final MultiSceneBuilder forComponents(T... components) {
            List<ResourceLocation> ids = Arrays.stream(components).map(key).toList();
            return new MultiSceneBuilder() {
                @Override
                public MultiSceneBuilder addStoryBoard(String schematicPath, PonderStoryBoard storyBoard) {
                    ResourceLocation schematic = ResourceLocation.fromNamespaceAndPath(namespace, schematicPath);
                    for (ResourceLocation id : ids) {
                        entries.computeIfAbsent(id, $ -> new ArrayList<>())
                                .add(new StoryBoardEntry(namespace, id, schematic, storyBoard));
                    }
                    return this;
                }
            };
        }

        @Override
        public <S> PonderSceneRegistrationHelper<S> withKeyFunction(Function<S, T> keyGen) {
            return new Helper<>(namespace, keyGen.andThen(key));
        }
    }
}
