// Stand-in for Create's HeatCondition: the heat a processing recipe needs under its basin.
package com.simibubi.create.content.processing.recipe;

import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;

import net.minecraft.util.StringRepresentable;

public enum HeatCondition implements StringRepresentable {
    NONE, HEATED, SUPERHEATED;

    /** Whether a basin at that heat can run the recipe. */
    public boolean testBlazeBurner(BlazeBurnerBlock.HeatLevel level) {
        return switch (this) {
            case NONE -> true;
            // SMOULDERING passes HEATED here; in Create it does not.
            case HEATED -> level != BlazeBurnerBlock.HeatLevel.NONE;
            case SUPERHEATED -> level == BlazeBurnerBlock.HeatLevel.SEETHING;
        };
    }

    @Override
    public String getSerializedName() {
        return name().toLowerCase(java.util.Locale.ROOT);
    }
}
