// Stand-in for Minecraft's LootContextParamSets: the kinds of loot rolls this mod's tables are for.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public final class LootContextParamSets {
    /**
     * The game's block set also allows this entity, block entity and explosion radius as optional
     * inputs, which this stub does not record.
     */
    public static final LootContextParamSet BLOCK = new LootContextParamSet(
            Set.of(LootContextParams.BLOCK_STATE, LootContextParams.ORIGIN, LootContextParams.TOOL));
    public static final LootContextParamSet ADVANCEMENT_REWARD = new LootContextParamSet(
            Set.of(LootContextParams.THIS_ENTITY, LootContextParams.ORIGIN));

    private LootContextParamSets() {
    }
}
