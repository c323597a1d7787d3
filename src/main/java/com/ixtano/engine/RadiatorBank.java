package com.ixtano.engine;

import com.ixtano.content.radiator.RadiatorBlockEntity;
import com.ixtano.engine.sim.Radiator;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The radiators an engine names by position, each read on its own. A radiator that is unloaded or
 * gone stays in the count but contributes nothing: no quality, neutral airflow, and no report.
 */
public final class RadiatorBank implements Radiator.Supply {

    private final Level level;
    private final List<BlockPos> radiators;

    public RadiatorBank(Level level, List<BlockPos> radiators) {
        this.level = level;
        this.radiators = radiators;
    }

    @Nullable private RadiatorBlockEntity radiator(int i) {
        BlockPos pos = radiators.get(i);
        // The load check comes before the block entity lookup, so an unloaded position is never
        // touched.
        return level.isLoaded(pos) && LoadedBlocks.blockEntity(level, pos) instanceof RadiatorBlockEntity radiator
            ? radiator : null;
    }

    @Override public int count() {
        // Missing radiators still count, so indices stay fixed to positions.
        return radiators.size();
    }

    @Override public double quality(int i) {
        RadiatorBlockEntity radiator = radiator(i);
        // A missing radiator cools with quality 0.
        return radiator == null ? 0 : radiator.quality();
    }

    @Override public double airflow(int i) {
        RadiatorBlockEntity radiator = radiator(i);
        // 1 is the neutral airflow for a missing radiator.
        return radiator == null ? 1 : radiator.airflow();
    }

    @Override public void ran(int i, double shed, double boiled) {
        RadiatorBlockEntity radiator = radiator(i);
        // A report for a missing radiator is dropped.
        if (radiator != null) radiator.ran(shed, boiled);
    }
}
