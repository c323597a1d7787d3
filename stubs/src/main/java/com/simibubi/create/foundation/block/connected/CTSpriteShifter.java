// Stand-in for Create's CTSpriteShifter: hands out one sprite shift entry per texture pair.
package com.simibubi.create.foundation.block.connected;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class CTSpriteShifter {
    private static final Map<String, CTSpriteShiftEntry> ENTRIES = new HashMap<>();

    private CTSpriteShifter() {
    }

    public static synchronized CTSpriteShiftEntry getCT(CTType type, ResourceLocation blockTexture, ResourceLocation connectedTexture) {
        return ENTRIES.computeIfAbsent(type + "," + blockTexture + "->" + connectedTexture,
            key -> new CTSpriteShiftEntry(type, blockTexture, connectedTexture));
    }
}
