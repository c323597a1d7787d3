// Stand-in for Create's CreateClient: the client-side registries the mod reads (casing connectivity, CT behaviours).
package com.simibubi.create;

import com.simibubi.create.content.decoration.encasing.CasingConnectivity;
import com.simibubi.create.foundation.block.connected.ConnectedTextureBehaviour;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;

public final class CreateClient {
    public static final CasingConnectivity CASING_CONNECTIVITY = new CasingConnectivity();
    /** Each block's connected-texture behaviour, made on the client when asked for. */
    public static final Map<Block, Supplier<ConnectedTextureBehaviour>> CT_BEHAVIOURS = new IdentityHashMap<>();

    private CreateClient() {
    }
}
