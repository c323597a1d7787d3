package com.ixtano.content.flywheel;

import com.ixtano.config.CEConfig;
import com.ixtano.content.EnginePoses;
import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.engine.EngineController;
import com.ixtano.engine.EngineSummary;
import com.ixtano.engine.LoadedBlocks;
import com.simibubi.create.content.kinetics.base.KineticBlockEntityRenderer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jetbrains.annotations.Nullable;

/**
 * Angles for the dual-mass flywheel's two discs: the primary follows the shaft,
 * the secondary lags it by the spring pack's twist.
 */
public final class DualMassPose {

    /** Resonance fallback when the config cannot be read. */
    private static final double DEFAULT_RESONANCE = 48.0;

    /** How many blocks along the axis to search for a crankshaft. */
    private static final int REACH = 16;

    private DualMassPose() {}

    /** The configured resonance scaled by the engine speed scale, or the fallback if that fails. */
    public static double resonance() {
        try {
            // Any runtime exception here, such as reading the config before it is loaded, falls
            // back to 48.
            return CEConfig.DUAL_MASS_RESONANCE.get() * EngineController.speedScale();
        } catch (RuntimeException unloaded) {
            return DEFAULT_RESONANCE;
        }
    }

    /** The primary disc's angle on its axis, degrees. */
    public static float primary(CastFlywheelBlockEntity be, Direction.Axis axis) {
        // Uses Create's own kinetic angle for this block, converted from radians, so the primary
        // matches ordinary shafts.
        return (float) Math.toDegrees(KineticBlockEntityRenderer.getAngleForBe(be, be.getBlockPos(), axis));
    }

    /** The secondary disc's angle on the same axis: the primary's angle lagged by the current twist. */
    public static float secondary(CastFlywheelBlockEntity be, float primaryDegrees, float renderTime) {
        return (float) SpringPackLag.secondaryAngle(primaryDegrees, be.getSpeed(), twist(be, renderTime));
    }

    /**
     * The crankshaft along this flywheel's axis, using the cached position first
     * and otherwise searching up to {@link #REACH} blocks each way.
     */
    @Nullable
    private static CrankshaftBlockEntity crankOf(CastFlywheelBlockEntity be) {
        Level level = be.getLevel();
        if (level == null)
            return null;
        // The cached position is reused only while it still holds a loaded crankshaft. Otherwise
        // it is cleared and searched again.
        if (be.crankPos != null
                && LoadedBlocks.blockEntity(level, be.crankPos) instanceof CrankshaftBlockEntity known)
            return known;
        be.crankPos = null;
        Direction.Axis axis = be.getBlockState().getValue(BlockStateProperties.AXIS);
        // Sides alternate at each distance, positive first, so the nearest crankshaft wins and
        // ties go to the positive side.
        for (int distance = 1; distance <= REACH; distance++)
            for (Direction direction : new Direction[]{Direction.get(Direction.AxisDirection.POSITIVE, axis),
                    Direction.get(Direction.AxisDirection.NEGATIVE, axis)}) {
                BlockPos at = be.getBlockPos().relative(direction, distance);
                if (LoadedBlocks.blockEntity(level, at) instanceof CrankshaftBlockEntity found) {
                    be.crankPos = at;
                    return found;
                }
            }
        return null;
    }

    private static double twist(CastFlywheelBlockEntity be, float renderTime) {
        double amplitude = 0;
        double ripple = 0;
        double fixed = 0;
        // With no crankshaft or no summary, amplitude, ripple and fixed all stay zero.
        CrankshaftBlockEntity crank = crankOf(be);
        if (crank != null) {
            EngineSummary summary = crank.engineSummary();
            if (summary != null) {
                // Load is taken as a share of available torque. Zero available torque gives 0
                // instead of dividing by zero.
                amplitude = summary.availableTorque() > 0
                        ? summary.loadTorque() / summary.availableTorque() : 0;
                ripple = summary.ripple();
                // For example, 360 drawn with 4 cylinders gives 360 / 720 * 4 = 2.
                fixed = EnginePoses.drawnShaft(crank, renderTime) / 720.0 * summary.cylinders();
            }
        }
        return SpringPackLag.twist(be.getSpeed(), resonance() * be.resonanceFactor(), amplitude, ripple, fixed);
    }
}
