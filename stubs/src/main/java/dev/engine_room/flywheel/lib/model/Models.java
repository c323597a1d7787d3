// Stand-in for Flywheel's Models: model handles for partial models and block states.
package dev.engine_room.flywheel.lib.model;

import dev.engine_room.flywheel.api.model.Model;
import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import net.minecraft.world.level.block.state.BlockState;

public final class Models {
    private Models() {
    }

    public static Model partial(PartialModel partial) {
        String name = String.valueOf(partial.modelLocation());
        return () -> name;
    }

    public static Model block(BlockState state) {
        String name = String.valueOf(state);
        return () -> name;
    }
}
