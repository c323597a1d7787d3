// Stand-in for Minecraft's ConstantValue: always the same number.
package net.minecraft.world.level.storage.loot.providers.number;

import net.minecraft.util.RandomSource;

public record ConstantValue(float value) implements NumberProvider {
    public static ConstantValue exactly(float value) {
        return new ConstantValue(value);
    }

    /**
     * Minecraft passes a LootContext here, not a RandomSource.
     */
    @Override
    public float getFloat(RandomSource random) {
        return value;
    }

    @Override
    public com.google.gson.JsonElement toJson() {
        return new com.google.gson.JsonPrimitive(value);
    }
}
