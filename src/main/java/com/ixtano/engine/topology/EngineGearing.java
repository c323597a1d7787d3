/*
 * Finds the outside gearing blocks that tie an engine's separate crank runs, and its cam lines,
 * back to the crank train, and counts the targets it cannot reach. A breadth-first walk over
 * coupled kinetic blocks records each reached block's parent. The chain from a reached target cell
 * back to a start gives a candidate path, and the shortest belt-free candidate per target is kept.
 */
package com.ixtano.engine.topology;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.belt.BeltBlock;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class EngineGearing {

    /**
     * blocks holds the positions on every kept path; unlinked counts the crank runs and cam lines
     * for which no path was found.
     */
    public record Result(Set<BlockPos> blocks, int unlinked) {
        static final Result NONE = new Result(Set.of(), 0);
    }

    private EngineGearing() {
    }

    public static Result find(Level level, EngineLayout layout, int limit) {
        var lines = crankLines(layout);
        // With no segments there is nothing to link, and a single run with no cam lines has
        // nothing to link to.
        if (lines.isEmpty() || lines.size() == 1 && layout.camLines().isEmpty()) return Result.NONE;

        var engine = layout.members();
        var blocks = new HashSet<BlockPos>();
        int unlinked = 0;

        // Every run after the first must reach the first run; each run without a path adds one to
        // unlinked.
        if (lines.size() > 1) {
            var parent = walk(level, lines.getFirst(), limit);
            for (var line : lines.subList(1, lines.size())) {
                var path = shortest(level, line, parent, engine);
                if (path == null) {
                    unlinked++;
                    continue;
                }
                blocks.addAll(path);
            }
        }

        if (!layout.camLines().isEmpty()) {
            var all = new ArrayList<BlockPos>();
            for (var line : lines) all.addAll(line);
            // Cam lines may connect to any crank run, so this walk starts from every run at once.
            var parent = walk(level, all, limit);

            for (var cam : layout.camLines()) {
                var path = shortest(level, cam.segments(), parent, engine);
                if (path == null) {
                    unlinked++;
                    continue;
                }
                blocks.addAll(path);
            }
        }

        return new Result(Collections.unmodifiableSet(blocks), unlinked);
    }

    private static List<List<BlockPos>> crankLines(EngineLayout layout) {
        var lines = new ArrayList<List<BlockPos>>();
        BlockPos previous = null;
        for (var segment : layout.segments()) {
            // A new run starts whenever a segment is not one step from the one before it in list
            // order; positions x=0,1,2,5,6 give runs [0,1,2] and [5,6].
            if (previous == null || previous.distManhattan(segment.pos()) != 1) lines.add(new ArrayList<>());
            lines.getLast().add(segment.pos());
            previous = segment.pos();
        }
        return lines;
    }

    /**
     * Maps every reached position to the one it was reached from, with start positions mapping to
     * themselves.
     */
    private static Map<BlockPos, BlockPos> walk(Level level, Collection<BlockPos> from, int limit) {
        var parent = new HashMap<BlockPos, BlockPos>();
        var queue = new ArrayDeque<KineticBlockEntity>();

        for (var pos : from) {
            // Starts without a kinetic block entity are left out, and putIfAbsent keeps a repeated
            // start from being queued twice.
            if (level.getBlockEntity(pos) instanceof KineticBlockEntity be && parent.putIfAbsent(pos, pos) == null) queue.add(be);
        }

        // The limit is checked only before each poll, so one expansion can push the map past it.
        while (!queue.isEmpty() && parent.size() < limit) {
            var be = queue.poll();
            // A block whose surroundings are not loaded stays in the map, but its neighbours are
            // not explored.
            if (!CrankCoupling.surroundingsLoaded(level, be.getBlockPos())) continue;

            for (var next : CrankCoupling.neighbours(be)) {
                var pos = next.getBlockPos();
                // A modifier of zero means the two blocks do not pass rotation, so that neighbour
                // is no link.
                if (parent.containsKey(pos) || CrankCoupling.modifier(be, next) == 0) continue;
                parent.put(pos.immutable(), be.getBlockPos());
                queue.add(next);
            }
        }
        return parent;
    }

    /**
     * Follows parents from each reached target cell back to a start and returns the shortest list,
     * or null if none qualifies; a chain end→A→B→start where A is an engine member yields [B].
     */
    private static List<BlockPos> shortest(Level level, List<BlockPos> target, Map<BlockPos, BlockPos> parent, Set<BlockPos> engine) {
        List<BlockPos> best = null;

        for (var end : target) {
            if (!parent.containsKey(end)) continue;

            var path = new ArrayList<BlockPos>();
            boolean belt = false;
            var cursor = parent.get(end);
            // guard caps the steps at one more than the map size, so a chain that never meets a
            // start cannot loop forever.
            int guard = parent.size() + 1;
            for (; guard-- > 0; cursor = parent.get(cursor)) {
                // A start is its own parent, which ends the chain; the start itself is never
                // added.
                if (cursor.equals(parent.get(cursor))) break;
                // Engine blocks and cells of the target are not gearing, but the chain continues
                // through them.
                if (engine.contains(cursor) || target.contains(cursor)) continue;
                path.add(cursor);
                belt |= level.getBlockState(cursor).getBlock() instanceof BeltBlock;
            }
            // A negative guard means the walk never reached a root
            if (guard < 0 || belt || (best != null && path.size() >= best.size())) continue;
            // Only a strictly shorter path replaces the best, so among equal lengths the earliest
            // target cell wins.
            best = path;
        }
        return best;
    }
}
