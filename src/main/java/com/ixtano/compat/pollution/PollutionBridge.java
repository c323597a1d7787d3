package com.ixtano.compat.pollution;

import com.ixtano.compat.sable.SableCompat;
import com.endertech.minecraft.mods.adpother.blocks.Pollutant;
import com.endertech.minecraft.mods.adpother.init.Pollutants;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The gas exchange with Pollution of the Realms.
 *
 * <p>This class names the companion's classes, so it is only safe to load once its presence has
 * been established.
 */
final class PollutionBridge {
    /** How many blocks along the outlet's facing gas is pumped into. */
    private static final int REACH = 4;

    /** Radius of the cube around a mouth whose gas is counted. */
    static final int CAP_RADIUS = 3;

    private PollutionBridge() {}

    /**
     * Writes carbon and sulfur into the column standing on {@code facing}.
     */
    static void release(Level level, BlockPos outlet, Direction facing, int carbon, int sulfur) {
        // Recorded as requested and before pumping, so the ledger shows what was asked for even
        // when fewer steps fit.
        PollutionProbe.record(outlet, true, carbon);
        PollutionProbe.record(outlet, false, sulfur);
        pump(Pollutants.BuiltIn.CARBON.get(), level, outlet, facing, carbon);
        pump(Pollutants.BuiltIn.SULFUR.get(), level, outlet, facing, sulfur);
    }

    /**
     * Carbon plus sulfur held in the loaded blocks around {@code mouth}.
     */
    static long airHolds(Level serverLevel, BlockPos mouth) {
        // Measured around the mouth's world position.
        BlockPos centre = SableCompat.worldBlockPos(serverLevel, mouth);
        long total = 0;
        // With CAP_RADIUS 3 this is a 7×7×7 cube, 343 blocks per measurement.
        for (BlockPos pos : BlockPos.betweenClosed(
                centre.offset(-CAP_RADIUS, -CAP_RADIUS, -CAP_RADIUS),
                centre.offset(CAP_RADIUS, CAP_RADIUS, CAP_RADIUS))) {
            // Unloaded blocks are skipped, so they count as holding nothing.
            if (!serverLevel.isLoaded(pos)) {
                continue;
            }
            // Plain air carries nothing, so only other states are asked.
            BlockState state = serverLevel.getBlockState(pos);
            if (state.is(Blocks.AIR)) {
                continue;
            }
            total += Pollutants.BuiltIn.CARBON.get().getCarriedPollutionAmount(state)
                    + Pollutants.BuiltIn.SULFUR.get().getCarriedPollutionAmount(state);
        }
        return total;
    }

    private static void pump(Pollutant<?> gas, Level level, BlockPos outlet, Direction facing, int steps) {
        BlockPos along = outlet.relative(facing);
        // Walks at most REACH cells out. Steps still left after the last cell are dropped.
        for (int reach = 0; reach < REACH && steps > 0; reach++) {
            // Pumped into the cell's world position.
            BlockPos cell = SableCompat.worldBlockPos(level, along);
            if (level.isLoaded(cell) && gas.canStateBePumped(level.getBlockState(cell))) {
                // Subtracts what the pump reports taking. A negative report is clamped to 0, so
                // steps never grow.
                steps -= Math.max(0, gas.pump(level, cell, steps));
            }
            along = along.relative(facing);
        }
    }
}
