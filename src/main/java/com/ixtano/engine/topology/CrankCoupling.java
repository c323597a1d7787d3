/*
 * Finds the crankshafts that turn in lockstep with a set of starting positions by walking Create's
 * kinetic neighbour graph breadth-first and multiplying the speed modifier of each link along the
 * way. Two private RotationPropagator methods are turned into method handles once, when the class
 * loads. If either handle is missing, find returns an empty map. Each thread reuses one map and
 * one queue, which find clears after every call, so walk always starts from empty collections.
 */
package com.ixtano.engine.topology;

import com.ixtano.IxtaNo;
import com.ixtano.content.crankshaft.CrankshaftBlock;
import com.simibubi.create.content.kinetics.RotationPropagator;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/** Coupled crankshafts, read through Create's own propagation logic. */
final class CrankCoupling {

    private static final Logger LOGGER = IxtaNo.LOGGER;
    /**
     * A ratio passes when its magnitude is within 0.001 of one: 0.9995 is kept, 1.01 is not.
     */
    private static final float TOLERANCE = 1e-3f;

    /** Private methods of {@link RotationPropagator}, resolved once; when either is missing, coupled crankshafts are switched off. */
    @Nullable
    private static final MethodHandle NEIGHBOURS = handle("getConnectedNeighbours", MethodType.methodType(List.class, KineticBlockEntity.class));
    @Nullable
    private static final MethodHandle MODIFIER = handle("getRotationSpeedModifier", MethodType.methodType(float.class, KineticBlockEntity.class, KineticBlockEntity.class));

    /** Reused per thread so a walk does not allocate a new map and queue each time. */
    private static final class Scratch {
        final Map<BlockPos, Float> ratio = new HashMap<>();
        final Deque<KineticBlockEntity> queue = new ArrayDeque<>();
    }

    /**
     * The collections are per thread, so walks running on different threads never share them.
     */
    private static final ThreadLocal<Scratch> SCRATCH = ThreadLocal.withInitial(Scratch::new);

    private CrankCoupling() {}

    @Nullable
    private static MethodHandle handle(String name, MethodType type) {
        try {
            Method method = RotationPropagator.class.getDeclaredMethod(name, type.parameterArray());
            method.setAccessible(true);
            // asType fixes the handle's exact type, which the invokeExact calls below must match
            // with their casts and arguments.
            return MethodHandles.lookup().unreflect(method).asType(type);
        } catch (ReflectiveOperationException | RuntimeException e) {
            LOGGER.warn("Create's RotationPropagator.{} is not available ({}); coupled crankshafts are switched off", name, e.toString());
            return null;
        }
    }

    /** The crankshafts reachable from {@code from} at a speed ratio of one, each with its direction (1 or -1), walked over Create's own propagation graph. */
    static Map<BlockPos, Integer> find(Level level, Collection<BlockPos> from, int limit) {
        Map<BlockPos, Integer> found = new HashMap<>();
        if (NEIGHBOURS == null || MODIFIER == null) return found;
        Scratch scratch = SCRATCH.get();
        try {
            walk(level, from, limit, scratch.ratio, scratch.queue, found);
        } finally {
            scratch.ratio.clear();
            scratch.queue.clear();
        }
        return found;
    }

    private static void walk(Level level, Collection<BlockPos> from, int limit, Map<BlockPos, Float> ratio, Deque<KineticBlockEntity> queue, Map<BlockPos, Integer> found) {
        for (BlockPos pos : from) {
            if (level.getBlockEntity(pos) instanceof KineticBlockEntity be) {
                ratio.put(pos.immutable(), 1f);
                queue.add(be);
            }
        }

        // limit caps the number of discovered positions, not expanded ones, so nodes can remain
        // queued when the walk stops.
        while (!queue.isEmpty() && ratio.size() < limit) {
            KineticBlockEntity be = queue.poll();
            // Every entity is given a ratio before it is queued, so this lookup has a value to
            // unbox.
            float speed = ratio.get(be.getBlockPos());
            // Do not expand a node whose surrounding chunks are not all loaded.
            if (!surroundingsLoaded(level, be.getBlockPos())) continue;
            for (KineticBlockEntity next : neighbours(be)) {
                BlockPos pos = next.getBlockPos();
                // The first ratio found for a position wins; later paths to it are never compared.
                if (ratio.containsKey(pos)) continue;
                float modifier = modifier(be, next);
                // A modifier of zero is read as no rotational link, so the neighbour is neither
                // recorded nor expanded.
                if (modifier == 0f) continue;
                // For example, speed 1 across a link of -1 gives -1, and a further link of 2 gives
                // -2, which the final filter rejects.
                ratio.put(pos.immutable(), speed * modifier);
                queue.add(next);
            }
        }

        for (var entry : ratio.entrySet()) {
            float speed = entry.getValue();
            // Starting positions are never reported, even when they turn at a ratio of one.
            if (from.contains(entry.getKey()) || Math.abs(Math.abs(speed) - 1f) > TOLERANCE) continue;
            // The sign of the ratio becomes the direction: -1 means the crank turns opposite to
            // the start.
            if (level.getBlockState(entry.getKey()).getBlock() instanceof CrankshaftBlock) found.put(entry.getKey(), speed > 0f ? 1 : -1);
        }
    }

    /** Whether the chunks at the four diagonal corners around {@code pos} are loaded. */
    static boolean surroundingsLoaded(Level level, BlockPos pos) {
        // Only the four horizontal diagonals one block away are checked, at the same height as
        // pos.
        return level.hasChunkAt(pos.offset(-1, 0, -1)) && level.hasChunkAt(pos.offset(1, 0, 1))
            && level.hasChunkAt(pos.offset(-1, 0, 1)) && level.hasChunkAt(pos.offset(1, 0, -1));
    }

    @SuppressWarnings("unchecked")
    static List<KineticBlockEntity> neighbours(KineticBlockEntity be) {
        if (NEIGHBOURS == null) return List.of();
        try {
            return (List<KineticBlockEntity>) NEIGHBOURS.invokeExact(be);
        } catch (VirtualMachineError e) {
            throw e;
        } catch (Throwable t) {
            return List.of();
        }
    }

    static float modifier(KineticBlockEntity from, KineticBlockEntity to) {
        if (MODIFIER == null) return 0f;
        try {
            return (float) MODIFIER.invokeExact(from, to);
        } catch (VirtualMachineError e) {
            throw e;
        } catch (Throwable t) {
            // A failed call returns zero, which the walk treats as no link.
            return 0f;
        }
    }
}
