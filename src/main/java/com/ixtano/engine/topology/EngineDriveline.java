package com.ixtano.engine.topology;

import com.ixtano.config.CEConfig;
import com.ixtano.content.flywheel.CastFlywheelBlock;
import com.ixtano.content.flywheel.CastFlywheelBlockEntity;
import com.ixtano.content.flywheel.DataFlywheelBlock;
import com.ixtano.content.flywheel.DualMassFlywheelBlock;
import com.ixtano.engine.FlywheelSpec;
import com.ixtano.engine.sim.SpringPack;
import com.ixtano.registry.CEDataMaps;
import com.simibubi.create.AllBlocks;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.simpleRelays.encased.EncasedCogwheelBlock;
import com.simibubi.create.content.kinetics.simpleRelays.encased.EncasedShaftBlock;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The shafts, cogs and flywheels turning with the crankshaft at crank speed, found over
 * the same propagation graph {@link CrankCoupling} walks.
 */
final class EngineDriveline {

    /** The most positions one walk visits. */
    static final int MAX_WALK = 64;

    /**
     * Same tolerance as CrankCoupling, so both walks agree on what counts as a ratio of one.
     */
    private static final float TOLERANCE = 1e-3f;

    record Found(Set<BlockPos> carriers, Set<BlockPos> flywheels) {}

    private EngineDriveline() {}

    static boolean isCarrier(BlockState state) {
        return AllBlocks.SHAFT.has(state) || AllBlocks.COGWHEEL.has(state) || AllBlocks.LARGE_COGWHEEL.has(state)
            || state.getBlock() instanceof EncasedShaftBlock || state.getBlock() instanceof EncasedCogwheelBlock;
    }

    static boolean isFlywheel(BlockState state) {
        return AllBlocks.FLYWHEEL.has(state) || state.getBlock() instanceof CastFlywheelBlock;
    }

    /**
     * Adds one flywheel's primary inertia, secondary inertia and secondary stiffness term
     * to {@code sums[0]}, {@code sums[1]} and {@code sums[2]}.
     * @return whether {@code state} was a flywheel at all.
     */
    static boolean addMass(Level level, BlockState state, BlockPos pos, double[] sums) {
        if (AllBlocks.FLYWHEEL.has(state)) {
            sums[0] += CEConfig.FLYWHEEL_INERTIA.get();
        } else if (state.getBlock() instanceof DualMassFlywheelBlock) {
            // Uses setting 4 when the block entity is missing or of another type.
            int setting = level.getBlockEntity(pos) instanceof CastFlywheelBlockEntity be ? be.springPackSetting() : 4;
            // The secondary mass scales with the spring pack setting.
            double secondary = CEConfig.DUAL_MASS_SECONDARY_INERTIA.get() * SpringPack.massFactor(setting);
            sums[0] += CEConfig.DUAL_MASS_PRIMARY_INERTIA.get();
            sums[1] += secondary;
            sums[2] += secondary * SpringPack.resonanceFactor(setting);
        } else if (state.getBlock() instanceof DataFlywheelBlock own) {
            FlywheelSpec spec = CEDataMaps.flywheel(own);
            sums[0] += spec.primaryInertia();
            sums[1] += spec.secondaryInertia();
            // The stiffness term equals the secondary inertia, as a resonance factor of one would
            // give.
            sums[2] += spec.secondaryInertia();
        } else if (state.getBlock() instanceof CastFlywheelBlock) {
            // A block that matches an earlier branch never reaches this one.
            sums[0] += CEConfig.CAST_FLYWHEEL_INERTIA.get();
        } else {
            return false;
        }
        return true;
    }

    /** Carriers and flywheels reachable from the crank, following only links that keep a speed ratio of 1 or -1. */
    static Found find(Level level, Collection<BlockPos> crank) {
        // Insertion-ordered sets keep the results in the order the walk found them.
        Set<BlockPos> carriers = new LinkedHashSet<>();
        Set<BlockPos> flywheels = new LinkedHashSet<>();
        Map<BlockPos, Float> ratio = new HashMap<>();
        Deque<KineticBlockEntity> queue = new ArrayDeque<>();

        for (BlockPos pos : crank) {
            if (level.getBlockEntity(pos) instanceof KineticBlockEntity be) {
                ratio.put(pos.immutable(), 1f);
                queue.add(be);
            }
        }

        // The cap counts the crank positions themselves.
        while (!queue.isEmpty() && ratio.size() < MAX_WALK) {
            KineticBlockEntity be = queue.poll();
            float speed = ratio.get(be.getBlockPos());
            // Do not expand a node whose surrounding chunks are not all loaded.
            if (!CrankCoupling.surroundingsLoaded(level, be.getBlockPos())) continue;
            for (KineticBlockEntity next : CrankCoupling.neighbours(be)) {
                // Made immutable once here because the same position goes into the map, the queue
                // and the result sets.
                BlockPos pos = next.getBlockPos().immutable();
                if (ratio.containsKey(pos)) continue;
                float to = speed * CrankCoupling.modifier(be, next);
                // Unlike CrankCoupling, a link that leaves plus or minus one is never crossed: a
                // 2:1 step followed by a 1:2 step back is not followed.
                if (Math.abs(Math.abs(to) - 1f) > TOLERANCE) continue;
                BlockState state = level.getBlockState(pos);
                // The walk continues only through carriers and flywheels.
                if (isCarrier(state)) carriers.add(pos);
                else if (isFlywheel(state)) flywheels.add(pos);
                else continue;
                ratio.put(pos, to);
                queue.add(next);
            }
        }

        return new Found(carriers, flywheels);
    }
}
