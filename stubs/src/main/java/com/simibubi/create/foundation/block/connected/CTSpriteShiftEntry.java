// Stand-in for Create's CTSpriteShiftEntry: which sprite is swapped for which connected sheet; only data here.
package com.simibubi.create.foundation.block.connected;

import net.minecraft.resources.ResourceLocation;

public class CTSpriteShiftEntry {
    private final CTType type;
    private final ResourceLocation original;
    private final ResourceLocation target;

    public CTSpriteShiftEntry(CTType type, ResourceLocation original, ResourceLocation target) {
        this.type = type;
        this.original = original;
        this.target = target;
    }

    public CTType getType() {
        return type;
    }

    public ResourceLocation getOriginalResourceLocation() {
        return original;
    }

    public ResourceLocation getTargetResourceLocation() {
        return target;
    }

    @Override
    public String toString() {
        return "CT[" + original + " -> " + target + "]";
    }
}
