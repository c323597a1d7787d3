// Stand-in for Create's AllPartialModels: the Create partial models the mod draws.
package com.simibubi.create;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;

import net.minecraft.resources.ResourceLocation;

public final class AllPartialModels {
    public static final PartialModel SHAFT = block("shaft");
    public static final PartialModel SHAFT_HALF = block("shaft_half");
    public static final PartialModel SHAFTLESS_COGWHEEL = block("cogwheel_shaftless");
    public static final PartialModel SHAFTLESS_LARGE_COGWHEEL = block("large_cogwheel_shaftless");

    private AllPartialModels() {
    }

    private static PartialModel block(String path) {
        return PartialModel.of(ResourceLocation.fromNamespaceAndPath("create", "block/" + path));
    }
}
