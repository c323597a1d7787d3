// Stand-in for Create's BoilerData: a tank acting as a boiler, with the steam engines on it and the heat under it.
package com.simibubi.create.content.fluids.tank;

import com.simibubi.create.api.boiler.BoilerHeater;
import com.simibubi.create.content.kinetics.steamEngine.SteamEngineBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public class BoilerData {
    /** Steam engines attached to the tank's sides or top. */
    public int attachedEngines;
    /** Heat from the active heaters below (passive heat counts 0). */
    public int activeHeat;
    /** Whether any heater, passive or active, is below. */
    public boolean passiveHeat;

    /** Counts engines and heat around the tank at pos. */
    public boolean evaluate(Level level, BlockPos pos) {
        // Only the five faces of this single block are counted here, and water supply and whistles
        // are ignored, although Create's boiler tracks both.
        int engines = 0;
        for (Direction d : Direction.values()) {
            if (d == Direction.DOWN)
                continue;
            BlockPos at = pos.relative(d);
            if (level.isLoaded(at) && level.getBlockState(at).getBlock() instanceof SteamEngineBlock)
                engines++;
        }
        BlockPos below = pos.below();
        float heat = level.isLoaded(below) ? BoilerHeater.findHeat(level, below, level.getBlockState(below)) : BoilerHeater.NO_HEAT;
        int active = heat > 0 ? (int) heat : 0;
        boolean passive = heat >= 0;
        boolean changed = engines != attachedEngines || active != activeHeat || passive != passiveHeat;
        attachedEngines = engines;
        activeHeat = active;
        passiveHeat = passive;
        return changed;
    }

    public boolean isActive() {
        return attachedEngines > 0 && (activeHeat > 0 || passiveHeat);
    }

    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("Engines", attachedEngines);
        tag.putInt("ActiveHeat", activeHeat);
        tag.putBoolean("PassiveHeat", passiveHeat);
        return tag;
    }

    public void read(CompoundTag tag) {
        attachedEngines = tag.getInt("Engines");
        activeHeat = tag.getInt("ActiveHeat");
        passiveHeat = tag.getBoolean("PassiveHeat");
    }
}
