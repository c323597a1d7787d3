// Stand-in for Minecraft's EntityPredicate: conditions on an entity; none of the game's conditions are used here, so the empty predicate ({}) admits any entity.
package net.minecraft.advancements.critereon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import net.minecraft.world.entity.Entity;

public record EntityPredicate() {
    public static final Codec<EntityPredicate> CODEC = MapCodec.unit(new EntityPredicate()).codec();
    /** A player condition in an advancement criterion. */
    public static final Codec<ContextAwarePredicate> ADVANCEMENT_CODEC = CODEC.xmap(ContextAwarePredicate::new, ContextAwarePredicate::entity);

    public boolean matches(Entity entity) {
        // Every entity passes in this stub, whatever it is; the game's predicate tests its listed
        // conditions.
        return true;
    }
}
