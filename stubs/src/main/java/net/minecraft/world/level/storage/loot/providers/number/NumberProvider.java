// Stand-in for Minecraft's NumberProvider: a number drawn for a loot roll.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.util.RandomSource;

public interface NumberProvider {
    float getFloat(RandomSource random);

    /** Written as a plain number (a constant). */
    com.google.gson.JsonElement toJson();

    static NumberProvider fromJson(com.google.gson.JsonElement json) {
        // Reads only plain numbers; an object such as a uniform range throws here, where the game
        // accepts it.
        return ConstantValue.exactly(json.getAsFloat());
    }

    default int getInt(RandomSource random) {
        return Math.round(getFloat(random));
    }
}
