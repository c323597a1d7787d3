/*
 * Keeps, for each level, the engine layouts found so far and an index from member positions to the
 * engines that own them, and rebuilds both on the server tick. Block, fluid, wear and gearing
 * events only queue work into dirty and rebuilds. Each tick runs forced rebuilds, marks a
 * staggered share of engines dirty, and rescans engines touching dirty positions. It then
 * re-indexes members, carries motion into replacement engines, releases vanished ones and hands
 * new layouts to their crankshafts.
 */
package com.ixtano.engine.topology;

import com.ixtano.content.EngineGlow;
import com.ixtano.content.airflow.ExhaustManifoldBlock;
import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.engine.EngineController;
import com.ixtano.engine.EngineProviders;
import com.ixtano.engine.LoadedBlocks;
import com.simibubi.create.content.kinetics.base.IRotate;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.createmod.catnip.data.WorldAttached;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.jetbrains.annotations.Nullable;

public final class EngineTopology {

    /**
     * One instance per level, created on first use and dropped when the level unloads.
     */
    private static final WorldAttached<EngineTopology> TOPOLOGIES =
            new WorldAttached<>(level -> new EngineTopology());

    private static final int REVALIDATE_INTERVAL = 100;
    private static final int GEARING_REACH = 64;

    /**
     * Positions changed since the last tick; drained at every tick.
     */
    private final Set<BlockPos> dirty = new HashSet<>();
    /**
     * Primaries whose crankshafts are asked to rebuild on the next tick.
     */
    private final Set<BlockPos> rebuilds = new HashSet<>();
    /**
     * Member position to the primary of every engine that claims it; a position may belong to
     * several engines, and empty sets are removed.
     */
    private final Map<BlockPos, Set<BlockPos>> enginesByMember = new HashMap<>();
    private final Map<BlockPos, EngineLayout> layouts = new HashMap<>();
    private int ticks;

    /**
     * Client levels are ignored, so the sets fill only on the server; the copy is immutable so a
     * mutable position cannot change inside the hash set.
     */
    public static void markDirty(@Nullable LevelAccessor level, BlockPos pos) {
        if (level == null || level.isClientSide()) return;
        TOPOLOGIES.get(level).dirty.add(pos.immutable());
    }

    public static void fluidMoved(Level level, BlockPos pos, Block changed, BlockPos neighbour) {
        // Only changes involving a fluid, either in the changed block or in the neighbour, mark
        // the position.
        if (changed instanceof LiquidBlock || !level.getFluidState(neighbour).isEmpty()) markDirty(level, pos);
    }

    private static final int WEAR_REACH = 16;

    /**
     * Marks the position and also queues a full rebuild of every engine with a segment within 16
     * blocks on each axis.
     */
    public static void wearChanged(@Nullable Level level, BlockPos pos) {
        if (level == null || level.isClientSide()) return;
        markDirty(level, pos);
        rebuildNear(level, pos, WEAR_REACH);
    }

    public static void rebuild(Level level, BlockPos primary) {
        if (level.isClientSide()) return;
        TOPOLOGIES.get(level).rebuilds.add(primary.immutable());
    }

    public static void rebuildNear(Level level, BlockPos pos, int reach) {
        if (level.isClientSide()) return;

        var topology = TOPOLOGIES.get(level);
        for (var layout : topology.layouts.values()) {
            for (var segment : layout.segments()) {
                // Each axis is checked separately, so the area is a cube of side 2*reach+1; at
                // reach 16, a segment 16 off on both x and z still counts.
                if (Math.abs(segment.pos().getX() - pos.getX()) > reach
                        || Math.abs(segment.pos().getY() - pos.getY()) > reach
                        || Math.abs(segment.pos().getZ() - pos.getZ()) > reach) continue;
                topology.rebuilds.add(layout.primary());
                // One near segment is enough for its engine.
                break;
            }
        }
    }

    /**
     * Accessors that are not a Level skip the provider notice but still reach the gearing check.
     */
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel() instanceof Level level) {
            EngineProviders.blockChanged(level, event.getPos(), event.getPlacedBlock());
        }
        gearingChanged(event.getLevel(), event.getPos(), event.getPlacedBlock());
    }

    public static void onBlockBroken(BlockEvent.BreakEvent event) {
        if (event.getLevel() instanceof Level level) {
            EngineProviders.blockChanged(level, event.getPos(), event.getState());
        }
        gearingChanged(event.getLevel(), event.getPos(), event.getState());
    }

    /**
     * Only rotating blocks matter; every known engine whose primary lies within 64 blocks in
     * straight-line distance, squared distance up to 4096, is rescanned.
     */
    public static void gearingChanged(LevelAccessor level, BlockPos pos, BlockState state) {
        if (level.isClientSide() || !(state.getBlock() instanceof IRotate)) return;

        var topology = TOPOLOGIES.get(level);
        for (var primary : topology.layouts.keySet()) {
            if (primary.distSqr(pos) <= (double) GEARING_REACH * GEARING_REACH) topology.dirty.add(primary);
        }
    }

    public static void onLevelTick(LevelTickEvent.Post event) {
        if (event.getLevel() instanceof ServerLevel level) TOPOLOGIES.get(level).tick(level);
    }

    public static void onLevelUnload(LevelEvent.Unload event) {
        WorldAttached.invalidateWorld(event.getLevel());
    }

    private void tick(ServerLevel level) {
        if (!rebuilds.isEmpty()) {
            // Copied and cleared before the loop, so requests added while it runs wait for the
            // next tick.
            var due = new HashSet<>(rebuilds);
            rebuilds.clear();
            for (var primary : due) {
                // Only loaded cranks that already have a controller are rebuilt.
                if (LoadedBlocks.blockEntity(level, primary) instanceof CrankshaftBlockEntity crank
                        && crank.controller() != null) {
                    crank.rebuildEngine();
                }
            }
        }

        // Each known engine is marked dirty once per 100 ticks, at the tick whose count mod 100
        // matches its primary's hash mod 100; floorMod keeps negative hashes in range, so a hash
        // of -7 gives phase 93.
        int phase = ++ticks % REVALIDATE_INTERVAL;
        for (var primary : layouts.keySet()) {
            if (Math.floorMod(primary.hashCode(), REVALIDATE_INTERVAL) == phase) dirty.add(primary);
        }

        if (dirty.isEmpty()) return;

        var changed = new HashSet<>(dirty);
        dirty.clear();

        var affected = new HashSet<BlockPos>();
        var seeds = new Seeds();
        // A change touches the engines that own the position or any of its six neighbours, and may
        // seed new crank lines found by the scanner.
        for (var pos : changed) {
            collectEngines(pos, affected);
            for (var direction : Direction.values()) collectEngines(pos.relative(direction), affected);
            EngineScanner.crankSeeds(level, pos).forEach(seeds::add);
        }

        var previous = new HashMap<BlockPos, EngineLayout>();
        // Retiring drops the layout from layouts, keeps the first copy in previous and queues all
        // its segments as seeds for rescanning.
        for (var primary : affected) retire(primary, previous, seeds);

        var rebuilt = new LinkedHashMap<BlockPos, EngineLayout>();
        var covered = new HashSet<BlockPos>();
        // Cells already covered by a layout found this tick are skipped, so each engine is scanned
        // once.
        while (!seeds.queue.isEmpty()) {
            var seed = seeds.queue.poll();
            if (covered.contains(seed) || !level.isLoaded(seed)) continue;

            var layout = EngineScanner.scan(level, seed);
            if (layout == null) continue;

            for (var segment : layout.segments()) {
                covered.add(segment.pos());
                var owners = enginesByMember.get(segment.pos());
                if (owners == null) continue;
                // An existing engine that shares a segment with the new scan is retired too, which
                // adds its seeds and spreads the rescan across merged engines.
                for (var owner : owners) retire(owner, previous, seeds);
            }
            rebuilt.put(layout.primary(), layout);
        }

        for (var old : previous.entrySet()) {
            // Layouts rebuilt unchanged keep their index entries; all others are removed before
            // the new entries are added below.
            if (!old.getValue().equals(rebuilt.get(old.getKey()))) unindex(old.getKey(), old.getValue());
        }

        for (var layout : rebuilt.values()) {
            layouts.put(layout.primary(), layout);
            // An unchanged layout is still indexed, so adding its members again is skipped.
            if (layout.equals(previous.get(layout.primary()))) continue;
            for (var member : layout.members()) {
                enginesByMember.computeIfAbsent(member, key -> new HashSet<>()).add(layout.primary());
            }
        }

        // Motion is captured here, before the release loop below, so it can be handed to
        // adoptLayout for the replacing engine.
        var carried = new HashMap<BlockPos, EngineController.Motion>();
        for (var layout : rebuilt.values()) {
            // A crank whose controller already holds exactly this layout needs no carried motion.
            if (LoadedBlocks.blockEntity(level, layout.primary()) instanceof CrankshaftBlockEntity host
                    && host.controller() != null
                    && host.controller().layout().equals(layout)) continue;

            var segments = new HashSet<BlockPos>();
            layout.segments().forEach(segment -> segments.add(segment.pos()));

            // The donor is the first old engine that shares a segment position and yields a
            // motion; with several candidates, HashMap iteration order decides.
            for (var old : previous.entrySet()) {
                if (old.getValue().segments().stream().noneMatch(s -> segments.contains(s.pos()))
                        || !(LoadedBlocks.blockEntity(level, old.getKey()) instanceof CrankshaftBlockEntity be)) continue;

                var motion = be.captureMotion();
                if (motion == null) continue;

                carried.put(layout.primary(), motion);
                break;
            }
        }

        for (var old : previous.entrySet()) {
            // Only primaries that no longer head an engine are released.
            if (!rebuilt.containsKey(old.getKey())
                    && LoadedBlocks.blockEntity(level, old.getKey()) instanceof CrankshaftBlockEntity be) {
                be.releaseEngine();
            }

            for (var member : old.getValue().members()) {
                // Members still claimed by some engine keep their state; the rest are switched off
                // and detached.
                if (enginesByMember.containsKey(member)) continue;

                EngineGlow.set(level, member, false);
                ExhaustManifoldBlock.setHot(level, member, false);
                // The load check comes first, so getBlockEntity is only called on loaded
                // positions.
                if (level.isLoaded(member) && level.getBlockEntity(member) instanceof EngineMember engineMember) {
                    engineMember.detachFromEngine();
                }
            }
        }

        for (var layout : rebuilt.values()) {
            if (LoadedBlocks.blockEntity(level, layout.primary()) instanceof CrankshaftBlockEntity be) {
                // Adopted in scan order; the motion is null when nothing was carried.
                be.adoptLayout(layout, carried.get(layout.primary()));
            }
        }
    }

    private void collectEngines(BlockPos pos, Set<BlockPos> into) {
        var owners = enginesByMember.get(pos);
        if (owners != null) into.addAll(owners);
    }

    /**
     * Queue that accepts each position once per tick, even after it was polled, so retiring cannot
     * re-seed a position forever.
     */
    private static final class Seeds {
        final Deque<BlockPos> queue = new ArrayDeque<>();
        final Set<BlockPos> seen = new HashSet<>();

        void add(BlockPos pos) {
            if (seen.add(pos)) queue.add(pos);
        }
    }

    /**
     * Does nothing for a primary that is not a known engine, such as one already retired this
     * tick.
     */
    private void retire(BlockPos primary, Map<BlockPos, EngineLayout> previous, Seeds seeds) {
        var old = layouts.remove(primary);
        if (old == null) return;

        previous.putIfAbsent(primary, old);
        old.segments().forEach(s -> seeds.add(s.pos()));
    }

    /**
     * Drops this primary from each member's owners and removes sets that become empty, so a
     * present key always means the member is owned.
     */
    private void unindex(BlockPos primary, EngineLayout old) {
        for (var member : old.members()) {
            var owners = enginesByMember.get(member);
            if (owners == null) continue;
            owners.remove(primary);
            if (owners.isEmpty()) enginesByMember.remove(member);
        }
    }
}
