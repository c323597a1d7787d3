// Stand-in for Minecraft's ExplosionCondition: in an explosion of radius r, a drop survives one time in r.
package net.minecraft.world.level.storage.loot.predicates;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

public class ExplosionCondition implements LootItemCondition {
    static final String TYPE = "minecraft:survives_explosion";
    private static final ExplosionCondition INSTANCE = new ExplosionCondition();

    @Override
    public com.google.gson.JsonObject toJson() {
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        json.addProperty("condition", TYPE);
        return json;
    }

    public static LootItemCondition.Builder survivesExplosion() {
        return () -> INSTANCE;
    }

    @Override
    public boolean test(LootParams params, RandomSource random) {
        Float radius = params.getOptionalParameter(LootContextParams.EXPLOSION_RADIUS);
        // A negative radius passes here; the game only compares the draw with 1/r, so it would
        // drop the item. A radius of 0 passes in both.
        return radius == null || radius <= 0 || random.nextFloat() <= 1.0F / radius;
    }
}
