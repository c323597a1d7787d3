// Stand-in for Create's BoilerHeater: how much heat a block under a boiler gives (-1 none, 0 passive, 1+ active).
package com.simibubi.create.api.boiler;

import com.simibubi.create.AllTags;
import com.simibubi.create.content.processing.burner.BlazeBurnerBlock;
import com.simibubi.create.foundation.utility.BlockHelper;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

@FunctionalInterface
public interface BoilerHeater {
    float NO_HEAT = -1;
    float PASSIVE_HEAT = 0;

    /** Heat by the state's blaze burner level: none, passive (smouldering), 1 (kindled or fading), 2 (seething). */
    BoilerHeater BLAZE_BURNER = (level, pos, state) -> {
        BlazeBurnerBlock.HeatLevel heat = BlazeBurnerBlock.getHeatLevelOf(state);
        return switch (heat) {
            case NONE -> NO_HEAT;
            case SMOULDERING -> PASSIVE_HEAT;
            case FADING, KINDLED -> 1;
            case SEETHING -> 2;
        };
    };

    /** Lit passive heaters (fire, lava, magma...) give passive heat. */
    BoilerHeater PASSIVE = (level, pos, state) -> AllTags.AllBlockTags.PASSIVE_BOILER_HEATERS.matches(state)
        && BlockHelper.isNotUnheated(state) ? PASSIVE_HEAT : NO_HEAT;

    Registry REGISTRY = new Registry();

    float getHeat(Level level, BlockPos pos, BlockState state);

    /** The heat of whatever is at pos: its registered heater, else the passive rule. */
    static float findHeat(Level level, BlockPos pos, BlockState state) {
        // With no heater registered, this stub falls back to the blaze burner or passive rule
        // itself, unlike Create, where those heaters are registered and a block that matches
        // nothing gives no heat.
        BoilerHeater heater = REGISTRY.get(state.getBlock());
        if (heater == null)
            heater = state.getBlock() instanceof BlazeBurnerBlock ? BLAZE_BURNER : PASSIVE;
        return heater.getHeat(level, pos, state);
    }

    /** Heaters by block. */
    final class Registry {
        private final Map<Block, BoilerHeater> heaters = new IdentityHashMap<>();

        public void register(Block block, BoilerHeater heater) {
            heaters.put(block, heater);
        }

        public BoilerHeater get(Block block) {
            return heaters.get(block);
        }
    }
}
