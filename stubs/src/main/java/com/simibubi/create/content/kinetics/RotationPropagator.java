// Stand-in for Create's RotationPropagator: spreads speed from a network's source through connected kinetic blocks.
package com.simibubi.create.content.kinetics;

import com.simibubi.create.content.kinetics.base.IRotate;
import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.content.kinetics.simpleRelays.ICogWheel;
import com.simibubi.create.content.kinetics.transmission.SplitShaftBlockEntity;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Speeds are kept per connected group of kinetic blocks. Whenever a block joins, leaves or a
 * generator changes, its group is worked out again: the fastest generator drives, each link
 * multiplies the speed by its ratio (shafts 1, meshing cogs -1, large to small cog -2, split
 * shafts their face modifier), and blocks reached twice at different speeds, or generators pushed
 * against their own direction, break.
 */
public class RotationPropagator {
    private static final int MAX_GROUP = 4096;
    private static final float EPSILON = 1e-3f;
    private static final Map<LevelAccessor, Map<Long, KineticNetwork>> NETWORKS = new WeakHashMap<>();

    private enum Link { NONE, SHAFT, GEAR, LARGE_TO_SMALL, SMALL_TO_LARGE }

    /** A block joined (placed, loaded or re-attached): its group is driven again. */
    public static void handleAdded(Level level, BlockPos pos, KineticBlockEntity be) {
        if (level == null || level.isClientSide || be == null || be.isRemoved())
            return;
        recompute(level, List.of(be), null);
    }

    /**
     * A block leaves its group: what it was connected to is driven again without it. A removed block stops; one
     * still in the level keeps its own speed and source until it is added again (the mod detaches a gearbox,
     * changes its ratio and reads its own speed before re-adding it).
     */
    public static void handleRemoved(Level level, BlockPos pos, KineticBlockEntity be) {
        if (level == null || level.isClientSide || be == null)
            return;
        List<KineticBlockEntity> neighbours = getConnectedNeighbours(be);
        forget(level, be.network);
        if (be.isRemoved())
            be.clearKineticInformation();
        recompute(level, neighbours, be);
    }

    /** Whether the two blocks are linked by a shaft or by meshing cogs. */
    public static boolean isConnected(KineticBlockEntity from, KineticBlockEntity to) {
        return link(from, to) != Link.NONE;
    }

    /** The network a block entity belongs to, made empty if it is not known (yet). */
    public static KineticNetwork getOrCreateNetworkFor(KineticBlockEntity be) {
        if (be.network == null || be.getLevel() == null)
            return new KineticNetwork(null);
        Map<Long, KineticNetwork> networks = NETWORKS.computeIfAbsent(be.getLevel(), l -> new HashMap<>());
        KineticNetwork network = networks.get(be.network);
        if (network == null) {
            network = new KineticNetwork(be.network);
            networks.put(be.network, network);
        }
        if (!network.members.containsKey(be))
            network.add(be);
        return network;
    }

    private static void forget(Level level, Long id) {
        if (id == null)
            return;
        Map<Long, KineticNetwork> networks = NETWORKS.get(level);
        if (networks != null)
            networks.remove(id);
    }

    /** Works out every group that holds one of the seeds, leaving out the excluded block. */
    private static void recompute(Level level, Collection<KineticBlockEntity> seeds, KineticBlockEntity excluded) {
        Set<KineticBlockEntity> done = new LinkedHashSet<>();
        List<KineticBlockEntity> broken = new ArrayList<>();
        for (KineticBlockEntity seed : seeds) {
            if (seed == excluded || seed.isRemoved() || done.contains(seed))
                continue;
            Set<KineticBlockEntity> group = collect(seed, excluded);
            done.addAll(group);
            solve(level, group, broken);
        }
        for (KineticBlockEntity be : broken)
            if (!be.isRemoved() && be.getLevel() != null)
                be.getLevel().destroyBlock(be.getBlockPos(), true);
    }

    /** Everything linked to the seed, whatever the ratios. */
    private static Set<KineticBlockEntity> collect(KineticBlockEntity seed, KineticBlockEntity excluded) {
        Set<KineticBlockEntity> group = new LinkedHashSet<>();
        ArrayDeque<KineticBlockEntity> queue = new ArrayDeque<>();
        group.add(seed);
        queue.add(seed);
        while (!queue.isEmpty() && group.size() < MAX_GROUP) {
            KineticBlockEntity current = queue.poll();
            for (KineticBlockEntity next : getConnectedNeighbours(current)) {
                if (next == excluded || next.isRemoved() || !group.add(next))
                    continue;
                queue.add(next);
            }
        }
        return group;
    }

    /** Drives the group from its fastest generator; parts no generator reaches stop. */
    private static void solve(Level level, Set<KineticBlockEntity> group, List<KineticBlockEntity> broken) {
        Map<KineticBlockEntity, Float> previous = new HashMap<>();
        for (KineticBlockEntity be : group) {
            previous.put(be, be.getTheoreticalSpeed());
            forget(level, be.network);
            be.source = null;
        }

        Set<KineticBlockEntity> remaining = new LinkedHashSet<>(group);
        Map<KineticBlockEntity, Float> speeds = new LinkedHashMap<>();
        Map<KineticBlockEntity, BlockPos> sources = new HashMap<>();
        Map<KineticBlockEntity, Long> networks = new HashMap<>();

        while (!remaining.isEmpty()) {
            KineticBlockEntity root = null;
            for (KineticBlockEntity be : remaining) {
                if (!be.isSource() || be.getGeneratedSpeed() == 0)
                    continue;
                if (root == null || Math.abs(be.getGeneratedSpeed()) > Math.abs(root.getGeneratedSpeed())
                        || Math.abs(be.getGeneratedSpeed()) == Math.abs(root.getGeneratedSpeed())
                            && be.getBlockPos().asLong() < root.getBlockPos().asLong())
                    root = be;
            }
            if (root == null)
                break;

            Long id = root.getBlockPos().asLong();
            Set<KineticBlockEntity> reached = new LinkedHashSet<>();
            ArrayDeque<KineticBlockEntity> queue = new ArrayDeque<>();
            speeds.put(root, root.getGeneratedSpeed());
            reached.add(root);
            queue.add(root);
            while (!queue.isEmpty()) {
                KineticBlockEntity current = queue.poll();
                float speed = speeds.get(current);
                for (KineticBlockEntity next : getConnectedNeighbours(current)) {
                    if (!remaining.contains(next))
                        continue;
                    boolean known = reached.contains(next);
                    // A block not reached yet is asked as if it were driven from here.
                    BlockPos saved = next.source;
                    if (!known)
                        next.source = current.getBlockPos();
                    float modifier = getRotationSpeedModifier(current, next);
                    next.source = saved;
                    if (modifier == 0)
                        continue;
                    // No speed limit is checked here, unlike Create, which breaks a block that
                    // would be driven faster than its configured maximum rotation speed.
                    float wanted = speed * modifier;
                    if (known) {
                        if (Math.abs(wanted - speeds.get(next)) > EPSILON * Math.max(1, Math.abs(wanted)) && !broken.contains(next))
                            broken.add(next);
                        continue;
                    }
                    if (next.isSource() && next.getGeneratedSpeed() != 0 && wanted != 0
                            && Math.signum(next.getGeneratedSpeed()) != Math.signum(wanted) && !broken.contains(next))
                        broken.add(next);
                    speeds.put(next, wanted);
                    sources.put(next, current.getBlockPos());
                    next.source = current.getBlockPos();
                    reached.add(next);
                    queue.add(next);
                }
            }
            for (KineticBlockEntity be : reached)
                networks.put(be, id);
            remaining.removeAll(reached);
        }

        Map<Long, KineticNetwork> built = new LinkedHashMap<>();
        for (KineticBlockEntity be : group) {
            Float speed = speeds.get(be);
            Long id = networks.get(be);
            be.setSpeed(speed == null ? 0 : speed);
            be.source = sources.get(be);
            be.network = id;
            if (id == null) {
                be.stress = 0;
                be.capacity = 0;
                be.updateFromNetwork(0, 0, 0);
                continue;
            }
            built.computeIfAbsent(id, KineticNetwork::new).add(be);
        }
        Map<Long, KineticNetwork> registry = NETWORKS.computeIfAbsent(level, l -> new HashMap<>());
        for (KineticNetwork network : built.values()) {
            registry.put(network.id, network);
            network.updateNetwork();
        }
        for (KineticBlockEntity be : group) {
            float before = previous.get(be);
            if (before != be.getTheoreticalSpeed())
                be.onSpeedChanged(before);
            else
                be.sendData();
        }
    }

    /** The kinetic blocks linked to this one by a shaft or a meshing cog. */
    private static List<KineticBlockEntity> getConnectedNeighbours(KineticBlockEntity be) {
        List<KineticBlockEntity> neighbours = new ArrayList<>();
        Level level = be.getLevel();
        BlockState state = be.getBlockState();
        if (level == null || !(state.getBlock() instanceof IRotate rotate))
            return neighbours;
        List<BlockPos> candidates = new ArrayList<>();
        for (Direction d : Direction.values())
            candidates.add(be.getBlockPos().relative(d));
        be.addPropagationLocations(rotate, state, candidates);
        for (BlockPos pos : candidates) {
            if (!level.isLoaded(pos))
                continue;
            BlockEntity other = level.getBlockEntity(pos);
            if (other instanceof KineticBlockEntity kinetic && kinetic != be && !kinetic.isRemoved() && isConnected(be, kinetic))
                neighbours.add(kinetic);
        }
        return neighbours;
    }

    /** The ratio of the speed of {@code to} to that of {@code from}; 0 when they do not drive each other. */
    private static float getRotationSpeedModifier(KineticBlockEntity from, KineticBlockEntity to) {
        Link link = link(from, to);
        float modifier = switch (link) {
            case NONE -> 0;
            case SHAFT -> 1;
            case GEAR -> -1;
            case LARGE_TO_SMALL -> -2;
            case SMALL_TO_LARGE -> -.5f;
        };
        if (link != Link.SHAFT)
            return modifier;
        Direction direction = faceBetween(from.getBlockPos(), to.getBlockPos());
        if (from instanceof SplitShaftBlockEntity split)
            modifier *= split.getRotationSpeedModifier(direction);
        if (to instanceof SplitShaftBlockEntity split) {
            float into = split.getRotationSpeedModifier(direction.getOpposite());
            if (into == 0)
                return 0;
            modifier /= into;
        }
        return modifier;
    }

    /**
     * Only shafts and cogwheels link blocks here, unlike Create, which also lets block entities
     * declare custom connections and treats speed controllers as a special case.
     */
    private static Link link(KineticBlockEntity from, KineticBlockEntity to) {
        Level level = from.getLevel();
        BlockState stateFrom = from.getBlockState();
        BlockState stateTo = to.getBlockState();
        if (!(stateFrom.getBlock() instanceof IRotate a) || !(stateTo.getBlock() instanceof IRotate b))
            return Link.NONE;
        BlockPos posFrom = from.getBlockPos(), posTo = to.getBlockPos();
        Direction face = faceBetween(posFrom, posTo);
        if (face != null) {
            if (a.hasShaftTowards(level, posFrom, stateFrom, face) && b.hasShaftTowards(level, posTo, stateTo, face.getOpposite()))
                return Link.SHAFT;
            if (isCog(a, level, posFrom, stateFrom) && isCog(b, level, posTo, stateTo) && !isLargeCog(a) && !isLargeCog(b)) {
                Direction.Axis axis = a.getRotationAxis(stateFrom);
                if (axis == b.getRotationAxis(stateTo) && face.getAxis() != axis)
                    return Link.GEAR;
            }
            return Link.NONE;
        }
        int dx = posTo.getX() - posFrom.getX(), dy = posTo.getY() - posFrom.getY(), dz = posTo.getZ() - posFrom.getZ();
        if (Math.abs(dx) > 1 || Math.abs(dy) > 1 || Math.abs(dz) > 1 || Math.abs(dx) + Math.abs(dy) + Math.abs(dz) != 2)
            return Link.NONE;
        if (!isCog(a, level, posFrom, stateFrom) || !isCog(b, level, posTo, stateTo))
            return Link.NONE;
        Direction.Axis axis = a.getRotationAxis(stateFrom);
        if (axis != b.getRotationAxis(stateTo))
            return Link.NONE;
        int along = switch (axis) {
            case X -> dx;
            case Y -> dy;
            case Z -> dz;
        };
        if (along != 0)
            return Link.NONE;
        boolean largeFrom = isLargeCog(a), largeTo = isLargeCog(b);
        if (largeFrom && !largeTo)
            return Link.LARGE_TO_SMALL;
        if (!largeFrom && largeTo)
            return Link.SMALL_TO_LARGE;
        return Link.NONE;
    }

    private static boolean isCog(IRotate block, Level level, BlockPos pos, BlockState state) {
        return block instanceof ICogWheel || block.hasIntegratedCogwheel(level, pos, state);
    }

    private static boolean isLargeCog(IRotate block) {
        return block instanceof ICogWheel cog && cog.isLargeCog();
    }

    private static Direction faceBetween(BlockPos from, BlockPos to) {
        int dx = to.getX() - from.getX(), dy = to.getY() - from.getY(), dz = to.getZ() - from.getZ();
        for (Direction d : Direction.values())
            if (d.getStepX() == dx && d.getStepY() == dy && d.getStepZ() == dz)
                return d;
        return null;
    }
}
