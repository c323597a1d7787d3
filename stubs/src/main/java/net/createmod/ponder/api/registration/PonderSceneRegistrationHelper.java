// Stand-in for Ponder's PonderSceneRegistrationHelper: names components and gives them storyboards.
package net.createmod.ponder.api.registration;

import java.util.function.Function;

public interface PonderSceneRegistrationHelper<T> {
    @SuppressWarnings("unchecked")
    MultiSceneBuilder forComponents(T... components);

    <S> PonderSceneRegistrationHelper<S> withKeyFunction(Function<S, T> keyGen);
}
