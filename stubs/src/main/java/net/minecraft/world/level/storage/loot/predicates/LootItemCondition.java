// Stand-in for Minecraft's LootItemCondition: a test a loot roll must pass.
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.LootParams;

public interface LootItemCondition {
    boolean test(LootParams params, RandomSource random);

    com.google.gson.JsonObject toJson();

    /** Reads {"condition": "minecraft:survives_explosion"}, the one condition the stand-ins know. */
    static LootItemCondition fromJson(com.google.gson.JsonObject json) {
        String type = json.get("condition").getAsString();
        if (type.equals(ExplosionCondition.TYPE)) return ExplosionCondition.survivesExplosion().build();
        throw new com.google.gson.JsonParseException("Unknown loot condition " + type);
    }

    interface Builder {
        LootItemCondition build();
    }
}
