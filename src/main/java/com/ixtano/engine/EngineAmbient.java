package com.ixtano.engine;

import com.ixtano.compat.pollution.PollutionCompat;
import com.ixtano.compat.sable.SableCompat;
import com.ixtano.content.airflow.PortKind;
import com.ixtano.content.airflow.PortOpeningBlock;
import com.ixtano.engine.sim.Altitude;
import com.ixtano.engine.sim.BiomeAir;
import com.ixtano.engine.sim.IntakeAir;
import com.ixtano.engine.sim.Tuning;
import com.ixtano.engine.topology.EngineLayout;
import com.ixtano.engine.topology.EngineTopology;

import net.minecraft.core.BlockPos;
import net.minecraft.core.QuartPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The ambient side of the simulation: intake air cleanliness, air density with height, the
 * biome temperature at the intakes, and water in the world around the engine.
 */
final class EngineAmbient {
    private final EngineController engine;

    /** The mean share of the intake charge lost to dirty air across the intake networks. */
    double intakeLoss;

    EngineAmbient(EngineController engine) {
        this.engine = engine;
    }

    /** The air density reaching the cylinders: the height density, less the dirty-air loss. */
    double airDensity() {
        readIntakeAir();
        // A height density of 0.8 with a quarter of the charge lost gives 0.8 × 0.75 = 0.6.
        return heightDensity() * (1 - intakeLoss);
    }

    /**
     * Reads the pollution at the outlets of each intake network and averages the loss the
     * network's filtering lets through. Zero when pollution does not affect intakes.
     */
    void readIntakeAir() {
        Level level = engine.primary.getLevel();
        // The loss is reset rather than left as is, so an old reading does not linger once
        // pollution stops applying.
        if (level == null || !PollutionCompat.pollutedIntake()) {
            intakeLoss = 0;
            return;
        }
        long full = PollutionCompat.dirtiestAir();
        double lost = 0;
        int lines = 0;
        for (EngineLayout.PortNetwork port : engine.layout.ports()) {
            // Networks without outlets count neither in the sum nor in the divisor, which also
            // keeps the mean below from dividing by zero.
            if (port.kind() != PortKind.INTAKE || port.outlets().isEmpty()) {
                continue;
            }
            double dirt = 0;
            for (BlockPos outlet : port.outlets()) {
                dirt += IntakeAir.dirt(PollutionCompat.gasAtMouth(level, outlet), full);
            }
            // Dirt is averaged within each network and the loss averaged across networks, so every
            // network weighs the same whatever its outlet count.
            lost += IntakeAir.loss(dirt / port.outlets().size(), port.filtering());
            lines++;
        }
        // With no intake outlet at all, no loss applies.
        intakeLoss = lines == 0 ? 0 : lost / lines;
    }

    /**
     * The relative air density at the engine's height: 1.0 with altitude thinning off, otherwise
     * Sable's air pressure where it gives one, else the altitude rule at the engine's world height.
     */
    double heightDensity() {
        if (!Tuning.altitudeThinning) {
            return 1.0;
        }
        Level level = engine.primary.getLevel();
        if (level != null && Tuning.sableAirPressure) {
            double pressure = SableCompat.airPressure(level, engine.primary.getBlockPos());
            // NaN means Sable gives no pressure here, so the altitude rule takes over.
            if (!Double.isNaN(pressure)) {
                return pressure;
            }
        }
        // Without a level, the stored Y stands in for the world height.
        return Altitude.density(
                level == null ? engine.primary.getBlockPos().getY() : SableCompat.worldY(level, engine.primary.getBlockPos()));
    }

    /** The intake air temperature last read; -1000 marks biome intake air as off. */
    float intakeCelsius = -1000f;
    /** The world-water hash seen last check, so a change can be noticed. */
    int lastWorldWater;
    boolean worldWaterKnown;

    /**
     * Reads the mean biome temperature across the intake outlets (or at the engine when none can be
     * read) and returns the charge-temperature factor for it. Returns 1 when biome intake air is off.
     */
    double readBiomeAir() {
        Level level = engine.primary.getLevel();
        if (level == null || !Tuning.biomeIntakeAir) {
            // Setting the -1000 marker lets followBiomeAir see that biome air is off.
            intakeCelsius = -1000f;
            return 1;
        }
        double sum = 0;
        int read = 0;
        for (EngineLayout.PortNetwork port : engine.layout.ports()) {
            if (port.kind() != PortKind.INTAKE) {
                continue;
            }
            for (BlockPos outlet : port.outlets()) {
                double celsius = celsiusAt(level, outlet);
                if (!Double.isNaN(celsius)) {
                    sum += celsius;
                    read++;
                }
            }
        }
        // The engine's own position is read only when no outlet was loaded. If that is unloaded
        // too, 20 °C is assumed.
        double celsius = read == 0 ? celsiusAt(level, engine.primary.getBlockPos()) : sum / read;
        if (Double.isNaN(celsius)) {
            celsius = 20.0;
        }
        intakeCelsius = (float) celsius;
        return BiomeAir.chargeTemperature(celsius);
    }

    /**
     * Re-reads the intake air when the biome setting has been toggled, or every call while the
     * engine sits on a moving structure.
     */
    void followBiomeAir(Level level) {
        // Returns when the recorded state matches the setting and the air is off or the engine is
        // not on a structure. A toggle either way re-reads, and turning it off pushes a factor of
        // 1.
        boolean scored = intakeCelsius != -1000f;
        if (scored == Tuning.biomeIntakeAir
                && (!scored || !SableCompat.onStructure(level, engine.primary.getBlockPos()))) {
            return;
        }
        engine.sim.setAirTemperature(readBiomeAir());
    }

    /** The biome's temperature at a position, or NaN where the world is not loaded. */
    private static double celsiusAt(Level level, BlockPos outlet) {
        // Read where the block actually is in the world, not where a structure stores it.
        BlockPos where = SableCompat.worldBlockPos(level, outlet);
        if (!level.isLoaded(where)) {
            return Double.NaN;
        }
        Biome biome = level.getNoiseBiome(QuartPos.fromBlock(where.getX()), QuartPos.fromBlock(where.getY()),
                QuartPos.fromBlock(where.getZ())).value();
        return BiomeAir.celsius(biome.getBaseTemperature());
    }

    /**
     * On a moving structure, watches the world water around the engine and marks the topology dirty
     * when it changes.
     */
    void watchWorldWater(Level level) {
        if (!SableCompat.onStructure(level, engine.primary.getBlockPos())) {
            // Clearing the flag means the first check after boarding a structure only records the
            // hash, without marking the topology dirty.
            worldWaterKnown = false;
            return;
        }
        int now = worldWater(level);
        // The topology is marked dirty only on a change against a recorded hash.
        if (worldWaterKnown && now != lastWorldWater) {
            EngineTopology.markDirty(level, engine.primary.getBlockPos());
        }
        lastWorldWater = now;
        worldWaterKnown = true;
    }

    /** One hash of the wetness of every cylinder and every flooded port outlet. */
    int worldWater(Level level) {
        int hash = 1;
        for (EngineLayout.Cylinder cylinder : engine.layout.cylinders()) {
            // The head counts as well as the body.
            boolean wet = SableCompat.wetInWorld(level, cylinder.pos())
                    || (cylinder.head() != null && SableCompat.wetInWorld(level, cylinder.head()));
            // Each cylinder adds one slot in layout order, then each outlet. The hash depends on
            // order as well as wetness.
            hash = 31 * hash + (wet ? 1 : 0);
        }
        for (EngineLayout.PortNetwork port : engine.layout.ports()) {
            for (BlockPos outlet : port.outlets()) {
                BlockState state = level.getBlockState(outlet);
                // Only port opening blocks can count as wet. Any other block at an outlet reads
                // dry.
                boolean wet = state.getBlock() instanceof PortOpeningBlock
                        && PortOpeningBlock.isFlooded(level, outlet, state);
                hash = 31 * hash + (wet ? 1 : 0);
            }
        }
        return hash;
    }

}
