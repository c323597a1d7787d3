/*
 * Builds an EngineLayout by scanning outward from a crankshaft seed, one new scanner per scan so
 * that its sets, lists and flags start empty. run walks the seed's crank line, adds coupled lines
 * and sorts them by start position. It then puts every throw's sense relative to the first line
 * and adds driveline mass, then gathers electrics, starters, cylinders or rotor chambers, heads,
 * radiators and alternator chains before building the cylinders. All cell reads go through
 * state(), so reaching an unloaded cell anywhere flags the layout incomplete. The traced cells
 * accumulate in members, and ports, camLines and their index maps assign the network and cam-line
 * numbers that the cylinders refer to.
 */
package com.ixtano.engine.topology;

import com.ixtano.compat.sable.SableCompat;
import com.ixtano.config.CEConfig;
import com.ixtano.content.airflow.PortKind;
import com.ixtano.content.alternator.AlternatorBlock;
import com.ixtano.content.battery.BatteryBlock;
import com.ixtano.content.camshaft.CamLobeBlock;
import com.ixtano.content.camshaft.CamshaftBlock;
import com.ixtano.content.camshaft.CamshaftBlockEntity;
import com.ixtano.content.crankshaft.CrankshaftBlock;
import com.ixtano.content.crankshaft.CrankshaftBlockEntity;
import com.ixtano.content.cylinder.CylinderBlock;
import com.ixtano.content.cylinder.CylinderSeat;
import com.ixtano.content.governor.GovernorBlock;
import com.ixtano.content.head.CylinderHeadBlock;
import com.ixtano.content.radiator.RadiatorBlock;
import com.ixtano.content.rotor.RotorHousingBlock;
import com.ixtano.content.rotor.RotorHousingBlockEntity;
import com.ixtano.content.starter.StarterBlock;
import com.ixtano.content.sump.SumpBlock;
import com.ixtano.engine.CrankGeometry;
import com.ixtano.engine.sim.Tuning;
import com.ixtano.registry.CEDataMaps;
import com.simibubi.create.AllBlocks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * Derives an {@link EngineLayout} by walking the engine structure outward from a crankshaft:
 * the crank lines and the flywheel mass beyond them, cylinders and rotor housings on the
 * radial sides of the crank segments, their heads, cam lines and port networks, and the
 * batteries, alternators, sumps, governors, radiators and starters attached to them.
 */
public final class EngineScanner {

    /**
     * Upper bound on the shaft cells traced beyond either end of a crank or cam line.
     */
    static final int MAX_SHAFT_WALK = 16;

    /**
     * One row of colinear crank shafts starting from a single seed. A line's segments are contiguous along its axis.
     */
    private static final class Line {
        final Direction.Axis axis;
        final BlockPos start;
        final List<EngineLayout.Segment> segments = new ArrayList<>();
        /**
         * Sum of the first entries of the two end walks in walk, the mass found beyond the line.
         */
        double flywheelInertia;
        /**
         * Sum of the second entries of the two end walks.
         */
        double isolatedInertia;
        /**
         * Sum of the third entries of the two end walks; run divides the engine-wide total of
         * these by the isolated inertia.
         */
        double isolatedResonance;
        /**
         * Rotation sense given to walk: 1 for the seed line, or the coupling's value for a coupled
         * line. relativeTo rescales it.
         */
        int sense;

        Line(Direction.Axis axis, BlockPos start, int sense) {
            this.axis = axis;
            this.start = start;
            this.sense = sense;
        }

        /**
         * Re-expresses every throw relative to another line's rotation sense.
         */
        void relativeTo(int base) {
            // Each segment gets the line's new sense, not its old sense times base. For example,
            // base -1 and line sense 1 give -1 on every segment.
            sense *= base;
            segments.replaceAll(s -> new EngineLayout.Segment(s.pos(), s.isThrow(), s.throwAngle(), sense,
                    s.type()));
        }
    }


    /**
     * Orders lines by start x, then y, then z, so the first line (the layout origin and the base
     * sense) doesn't depend on which crank was the seed.
     */
    private static final Comparator<Line> BY_POSITION =
            Comparator.comparingInt((Line line) -> line.start.getX())
                    .thenComparingInt(line -> line.start.getY())
                    .thenComparingInt(line -> line.start.getZ());

    final Level level;
    /**
     * Every block traced as part of the engine.
     */
    final Set<BlockPos> members = new LinkedHashSet<>();
    /**
     * Mass-bearing cells found past the crank ends, plus driveline flywheels and carriers; run
     * also picks up alternators beside them, and addDriveline skips flywheels already here so
     * their mass isn't counted twice.
     */
    private final Set<BlockPos> flywheelBlocks = new LinkedHashSet<>();
    /**
     * Port networks in creation order; the indices returned by tracer.portNetwork, stored in a
     * draft's intake and exhaust, index into this list.
     */
    final List<EngineLayout.PortNetwork> ports = new ArrayList<>();
    /**
     * Per port kind, the index of the port network each port cell belongs to.
     */
    final Map<PortKind, Map<BlockPos, Integer>> portIndex = new EnumMap<>(PortKind.class);
    /**
     * Cam lines in trace order, indexed by the values camLine returns and stores in camIndex.
     */
    private final List<EngineLayout.CamLine> camLines = new ArrayList<>();
    /**
     * Which cam line each traced camshaft segment belongs to, so a line is traced once and cylinders can look it up.
     */
    private final Map<BlockPos, Integer> camIndex = new HashMap<>();

    /**
     * Insertion-ordered sets, so a block reached from several neighbours is recorded and added to
     * members only once.
     */
    private final Set<BlockPos> sumps = new LinkedHashSet<>();
    private final Set<BlockPos> radiators = new LinkedHashSet<>();
    private final Set<BlockPos> governors = new LinkedHashSet<>();
    /**
     * The tracer gets this scanner, which gives it the shared state and the ports and portIndex it
     * fills.
     */
    final PortTracer tracer = new PortTracer(this);
    /**
     * Set by state() whenever a read cell is unloaded, and passed through to the layout.
     */
    private boolean incomplete;
    /**
     * Set by flywheelInertia when the walk past a crank end meets another crank on the same axis
     * after at least one cell.
     */
    private boolean brokenCrank;

    private EngineScanner(Level level) {
        this.level = level;
    }

    /**
     * Scans the engine around the crank at {@code seed}, or returns null when the seed isn't a crank.
     */
    @Nullable
    public static EngineLayout scan(Level level, BlockPos seed) {
        // A fresh scanner per call, so members, ports and the flags never carry over between
        // scans.
        return new EngineScanner(level).run(seed);
    }

    public static Set<BlockPos> crankSeeds(Level level, BlockPos pos) {
        return CrankSeeds.crankSeeds(level, pos);
    }

    /**
     * Like {@code level.getBlockState}, but an unloaded cell reads as air and marks the scan incomplete.
     */
    BlockState state(BlockPos pos) {
        // An unloaded cell reads as air, which is neither crank, cam nor shaft, so every walk
        // stops at the loaded boundary.
        if (!level.isLoaded(pos)) {
            incomplete = true;
            return Blocks.AIR.defaultBlockState();
        }
        return level.getBlockState(pos);
    }

    /**
     * Whether {@code state} is a crankshaft on the given axis.
     */
    static boolean isCrank(BlockState state, Direction.Axis axis) {
        // The AXIS value is read only after the instanceof check passes, so non-crank states
        // without that property are safe to test.
        return state.getBlock() instanceof CrankshaftBlock && state.getValue(BlockStateProperties.AXIS) == axis;
    }

    /**
     * Walks back to the start of the straight crank line through {@code seed}, then forward along it, collecting
     * crank segments with each throw's angle and crank type, and the flywheel mass beyond both ends.
     */
    private Line walk(BlockPos seed, int sense) {
        // The seed must be a crankshaft: run checks this for the first line, and coupled lines
        // come from CrankCoupling's positions.
        Direction.Axis axis = state(seed).getValue(BlockStateProperties.AXIS);
        Direction back = Direction.fromAxisAndDirection(axis, Direction.AxisDirection.NEGATIVE);
        Direction forward = back.getOpposite();
        int maxSegments = CEConfig.MAX_CRANK_SEGMENTS.get();
        BlockPos start = seed;
        // The backward step is capped at maxSegments. On a crank row longer than the cap, start
        // can therefore stop inside the row, and the forward pass also stops after maxSegments
        // segments.
        for (int i = 0; i < maxSegments && isCrank(state(start.relative(back)), axis); i++) {
            start = start.relative(back);
        }
        Line line = new Line(axis, start.immutable(), sense);
        BlockPos cursor = start;
        while (line.segments.size() < maxSegments) {
            BlockState state = state(cursor);
            if (!isCrank(state, axis)) break;
            boolean isThrow = ((CrankshaftBlock) state.getBlock()).isThrow();
            // Only throws read an angle from their block entity; plain segments, or a throw
            // without a CrankshaftBlockEntity, use 0.
            double throwAngle = isThrow && level.getBlockEntity(cursor) instanceof CrankshaftBlockEntity be
                ? be.throwAngle() : 0;
            line.segments.add(new EngineLayout.Segment(cursor.immutable(), isThrow, throwAngle, sense,
                ((CrankshaftBlock) state.getBlock()).crankType()));
            members.add(cursor.immutable());
            cursor = cursor.relative(forward);
        }
        // The end walks begin at the first cell past each end: one step behind start, and cursor,
        // which is the first cell that failed the crank test or the cell after the cap.
        double[] behind = flywheelInertia(start.relative(back), back, axis);
        double[] ahead = flywheelInertia(cursor, forward, axis);
        // Each walk returns {inertia, isolated inertia, isolated resonance}, and the two ends are
        // added index by index.
        line.flywheelInertia = behind[0] + ahead[0];
        line.isolatedInertia = behind[1] + ahead[1];
        line.isolatedResonance = behind[2] + ahead[2];
        return line;
    }

    /**
     * Appends the crank lines coupled to the first one, up to the configured count, each walked at the sense
     * the coupling reports for it.
     */
    private void addCoupledLines(List<Line> lines) {
        int limit = CEConfig.MAX_COUPLED_LINES.get();
        // A limit of 1 or less keeps the engine to the seed line alone.
        if (limit <= 1) return;
        Set<BlockPos> known = new HashSet<>();
        // The first line's segment positions seed the coupling search and mark cells that must not
        // start another line.
        for (EngineLayout.Segment segment : lines.getFirst().segments) known.add(segment.pos());
        int max = CEConfig.MAX_COUPLING_WALK.get();
        Map<BlockPos, Integer> coupled = CrankCoupling.find(level, known, max);
        List<BlockPos> found = new ArrayList<>(coupled.keySet());
        // Sorting by x, y, z makes the choice of which coupled lines fit under the limit
        // independent of the map's iteration order.
        found.sort(Comparator.<BlockPos>comparingInt(p -> p.getX())
            .thenComparingInt(p -> p.getY())
            .thenComparingInt(p -> p.getZ()));
        for (BlockPos pos : found) {
            if (lines.size() >= limit) break;
            // Positions already inside a walked line are skipped, so a line that coupling reaches
            // at several cells is walked only once.
            if (known.contains(pos)) continue;
            Line line = walk(pos, coupled.get(pos));
            lines.add(line);
            for (EngineLayout.Segment segment : line.segments) known.add(segment.pos());
        }
    }

    @Nullable
    private EngineLayout run(BlockPos seed) {
        // Only a crankshaft block can seed a scan; anything else yields null.
        if (!(state(seed).getBlock() instanceof CrankshaftBlock)) return null;

        List<Line> lines = new ArrayList<>();
        lines.add(walk(seed, 1));
        addCoupledLines(lines);
        lines.sort(BY_POSITION);
        // All senses are taken relative to the lowest-positioned line, which ends up with sense
        // base times base.
        int base = lines.getFirst().sense;
        List<EngineLayout.Segment> segments = new ArrayList<>();
        double flywheelInertia = 0;
        double isolatedInertia = 0;
        double isolatedResonance = 0;
        for (Line line : lines) {
            line.relativeTo(base);
            segments.addAll(line.segments);
            flywheelInertia += line.flywheelInertia;
            isolatedInertia += line.isolatedInertia;
            isolatedResonance += line.isolatedResonance;
        }
        // Driveline mass is gathered separately in the same {inertia, isolated, resonance} layout,
        // then added to the line totals.
        double[] geared = new double[3];
        addDriveline(segments, geared);
        flywheelInertia += geared[0];
        isolatedInertia += geared[1];
        isolatedResonance += geared[2];
        // Mean resonance per unit of isolated inertia, for example 6 over 4 gives 1.5; with no
        // isolated inertia it falls back to 1 and avoids dividing by zero.
        double resonanceFactor = isolatedInertia > 0 ? isolatedResonance / isolatedInertia : 1;

        Set<BlockPos> batteries = new LinkedHashSet<>();
        Set<BlockPos> alternators = new LinkedHashSet<>();
        for (EngineLayout.Segment segment : segments) {
            addElectricsAround(segment.pos(), batteries, alternators);
        }
        // Flywheel cells only attract alternators, not batteries, sumps or governors.
        for (BlockPos flywheel : flywheelBlocks) {
            for (Direction direction : Direction.values()) {
                BlockPos neighbour = flywheel.relative(direction);
                if (state(neighbour).getBlock() instanceof AlternatorBlock
                    && alternators.add(neighbour.immutable())) {
                    members.add(neighbour.immutable());
                }
            }
        }
        List<CylinderDraft> drafts = new ArrayList<>();
        List<BlockPos> starters = new ArrayList<>();
        // Segments are read per line so each cylinder uses its own line's axis rather than the
        // layout axis.
        for (Line line : lines) for (EngineLayout.Segment segment : line.segments) {
            BlockState cell = state(segment.pos());
            // A crank cell that is itself a rotor housing yields rotor chambers and no radial
            // piston cylinders, but it can still take starters.
            boolean rotor = cell.getBlock() instanceof RotorHousingBlock;
            if (rotor) {
                drafts.addAll(scanRotor(line.axis, segment, cell));
            }
            for (Direction side : Direction.values()) {
                // Sides along the crank axis lead to neighbouring segments or shafts, not to
                // seats.
                if (side.getAxis() == line.axis) continue;
                BlockPos neighbour = segment.pos().relative(side);
                BlockState state = state(neighbour);
                if (!rotor && CylinderSeat.straight(state, side)) {
                    drafts.add(scanCylinder(line.axis, segment, side, neighbour, state));
                } else if (state.getBlock() instanceof StarterBlock
                    && state.getValue(StarterBlock.FACING) == side.getOpposite()) {
                    starters.add(neighbour);
                    members.add(neighbour);
                }
            }
            // Offset seats are found through this::state, so unloaded cells there also mark the
            // scan incomplete.
            if (!rotor) CylinderSeat.forEachOffset(this::state, segment.pos(), line.axis,
                (bore, pos) -> drafts.add(scanCylinder(line.axis, segment, bore, pos, state(pos))));
        }

        // Rotor drafts use the housing as their head, so a housing's three chambers add one head
        // to this set.
        Set<BlockPos> heads = new LinkedHashSet<>();
        for (CylinderDraft draft : drafts) {
            if (draft.head != null) heads.add(draft.head);
        }
        // Batteries, alternators, sumps and governors are also collected around heads, and
        // radiators around segments, cylinders and heads.
        for (BlockPos head : heads) addElectricsAround(head, batteries, alternators);
        for (EngineLayout.Segment segment : segments) addRadiatorsAround(segment.pos());
        for (CylinderDraft draft : drafts) addRadiatorsAround(draft.pos);
        for (BlockPos head : heads) addRadiatorsAround(head);
        // Runs after every directly attached alternator is known, so chains grow from all of them.
        addAlternatorChain(alternators);
        List<EngineLayout.Cylinder> cylinders = new ArrayList<>();
        Map<BlockPos, CylinderDraft> lobeLeaders = new HashMap<>();
        for (CylinderDraft draft : drafts) {
            // NO_BATTERY is applied only here, once batteries from segments and heads are all
            // collected.
            if (draft.sparkPlug && batteries.isEmpty()) draft.faults |= CylinderFault.NO_BATTERY.bit();
            // The first enabled draft to claim a lobe leads it; later drafts on the same lobe
            // record the leader's TDC angle, and leaders and lone drafts keep NaN.
            if (draft.lobe != null && !CylinderFault.disables(draft.faults)) {
                CylinderDraft leader = lobeLeaders.putIfAbsent(draft.lobe, draft);
                if (leader != null) draft.lobeLeaderTdc = leader.tdcAngle;
            }
            cylinders.add(draft.build());
        }
        // The layout is anchored at the first sorted line's start and axis.
        Line first = lines.getFirst();
        return new EngineLayout(first.start, first.axis, List.copyOf(segments),
            List.copyOf(cylinders), List.copyOf(ports), List.copyOf(camLines), List.copyOf(starters),
            List.copyOf(batteries), List.copyOf(alternators), List.copyOf(sumps),
            List.copyOf(radiators), List.copyOf(governors), List.copyOf(heads),
            turbos(), inlines(Inlines.SUPERCHARGERS), inlines(Inlines.INTERCOOLERS),
            inlines(Inlines.VAPORISERS), flywheelInertia, isolatedInertia, resonanceFactor,
            lines.size(), Set.copyOf(members),
            portCells(), incomplete, brokenCrank);
    }

    /**
     * Every traced port cell mapped to its port network index, across all port kinds.
     */
    private Map<BlockPos, Integer> portCells() {
        Map<BlockPos, Integer> cells = new HashMap<>();
        // EnumMap iterates in kind order and putAll overwrites, so a cell indexed under two kinds
        // keeps the later kind's index.
        for (Map<BlockPos, Integer> index : portIndex.values()) cells.putAll(index);
        return Map.copyOf(cells);
    }

    private enum Inlines { SUPERCHARGERS, INTERCOOLERS, VAPORISERS }

    /**
     * Every inline air device of one kind across the port networks, with its network index and whether it sits in parallel.
     */
    private List<EngineLayout.Inline> inlines(Inlines kind) {
        List<EngineLayout.Inline> found = new ArrayList<>();
        // The loop index is the network's position in ports, the same number cylinders store.
        for (int i = 0; i < ports.size(); i++) {
            EngineLayout.PortNetwork network = ports.get(i);
            List<BlockPos> list = switch (kind) {
                case SUPERCHARGERS -> network.superchargers();
                case INTERCOOLERS -> network.intercoolers();
                case VAPORISERS -> network.vaporisers();
            };
            // Each device is flagged as parallel when its network's parallel set contains it.
            for (BlockPos pos : list) found.add(new EngineLayout.Inline(pos, i, network.parallel().contains(pos)));
        }
        return found;
    }

    /**
     * Every turbocharger across the port networks, keyed by position so the intake and exhaust networks it joins
     * are folded into one entry together with their parallel flags.
     */
    private List<EngineLayout.Turbo> turbos() {
        // Each entry holds {intake index, exhaust index, intake parallel, exhaust parallel}, with
        // -1 where no network of that side holds the turbo.
        Map<BlockPos, int[]> joins = new LinkedHashMap<>();
        for (int i = 0; i < ports.size(); i++) {
            EngineLayout.PortNetwork network = ports.get(i);
            for (BlockPos pos : network.turbos()) {
                int[] join = joins.computeIfAbsent(pos, key -> new int[] { -1, -1, 0, 0 });
                // Any kind other than INTAKE fills the exhaust slot; a second network of the same
                // side overwrites the earlier one.
                int side = network.kind() == PortKind.INTAKE ? 0 : 1;
                join[side] = i;
                join[2 + side] = network.parallel().contains(pos) ? 1 : 0;
            }
        }
        List<EngineLayout.Turbo> turbos = new ArrayList<>();
        // The LinkedHashMap keeps turbos in the order they were first met across the networks.
        joins.forEach((pos, join) -> turbos.add(new EngineLayout.Turbo(pos, join[0], join[1],
            join[2] == 1, join[3] == 1)));
        return turbos;
    }

    /**
     * Checks the six neighbours of p. A new battery starts a flood fill of its connected bank, and
     * a new alternator, sump or governor is recorded; the set add() calls short-circuit so each
     * block joins members once.
     */
    private void addElectricsAround(BlockPos p, Set<BlockPos> batteries, Set<BlockPos> alternators) {
        for (Direction d : Direction.values()) {
            BlockPos n = p.relative(d);
            Block b = state(n).getBlock();
            if (b instanceof BatteryBlock && batteries.add(n.immutable())) {
                members.add(n.immutable());
                addBank(n, batteries);
            } else if ((b instanceof AlternatorBlock && alternators.add(n.immutable()))
                || (b instanceof SumpBlock && sumps.add(n.immutable()))
                || (b instanceof GovernorBlock && governors.add(n.immutable()))) {
                members.add(n.immutable());
            }
        }
    }

    /**
     * Adds any radiator on the six faces of p that isn't already recorded.
     */
    private void addRadiatorsAround(BlockPos p) {
        for (Direction d : Direction.values()) {
            BlockPos n = p.relative(d);
            if (state(n).getBlock() instanceof RadiatorBlock && radiators.add(n.immutable())) {
                members.add(n.immutable());
            }
        }
    }

    /**
     * Breadth-first fill over face-adjacent alternators. The queue starts with a copy of the set,
     * and each cell is queued only when the set accepts it, so the fill ends once no new
     * alternator touches the chain.
     */
    private void addAlternatorChain(Set<BlockPos> alternators) {
        Deque<BlockPos> queue = new ArrayDeque<>(alternators);
        while (!queue.isEmpty()) {
            BlockPos p = queue.poll();
            for (Direction d : Direction.values()) {
                BlockPos n = p.relative(d);
                if (state(n).getBlock() instanceof AlternatorBlock && alternators.add(n.immutable())) {
                    members.add(n.immutable());
                    queue.add(n.immutable());
                }
            }
        }
    }

    /**
     * Breadth-first fill over face-adjacent batteries from seed, reading cells through
     * CrankSeeds.loadedState rather than state().
     */
    private void addBank(BlockPos seed, Set<BlockPos> batteries) {
        Deque<BlockPos> queue = new ArrayDeque<>();
        queue.add(seed.immutable());
        while (!queue.isEmpty()) {
            BlockPos p = queue.poll();
            for (Direction d : Direction.values()) {
                BlockPos n = p.relative(d);
                if (CrankSeeds.loadedState(level, n).getBlock() instanceof BatteryBlock
                    && batteries.add(n.immutable())) {
                    members.add(n.immutable());
                    queue.add(n.immutable());
                }
            }
        }
    }

    /**
     * Walks up to MAX_SHAFT_WALK cells from first, accumulating {inertia, isolated, resonance}
     * through EngineDriveline.addMass while cells lie on the crank axis.
     */
    private double[] flywheelInertia(BlockPos first, Direction direction, Direction.Axis axis) {
        double[] sums = new double[3];
        BlockPos cursor = first;
        for (int i = 0; i < MAX_SHAFT_WALK; i++) {
            BlockState cell = state(cursor);
            boolean onAxis = cell.hasProperty(BlockStateProperties.AXIS)
                    && cell.getValue(BlockStateProperties.AXIS) == axis;
            // A cell that is off-axis, or that adds no mass, ends the walk unless it is a plain
            // shaft on the axis.
            if (!onAxis || !EngineDriveline.addMass(level, cell, cursor, sums)) {
                // Another same-axis crank past the first cell means the walk reached a second
                // crank line; the scan is flagged broken and the mass found so far is returned.
                if (i > 0 && isCrank(cell, axis)) {
                    brokenCrank = true;
                    return sums;
                }
                // a plain shaft on the axis adds no mass but the walk goes on past it
                if (!onAxis || !AllBlocks.SHAFT.has(cell)) break;
            }
            // Plain shafts become members but not flywheel cells, so alternators beside them
            // aren't picked up in run.
            if (!AllBlocks.SHAFT.has(cell)) flywheelBlocks.add(cursor.immutable());
            members.add(cursor.immutable());
            cursor = cursor.relative(direction);
        }
        return sums;
    }

    private void addDriveline(List<EngineLayout.Segment> segments, double[] sums) {
        EngineDriveline.Found found = EngineDriveline.find(level, segments.stream()
            .map(EngineLayout.Segment::pos).toList());
        // Only flywheels not already traced add mass, and addMass accumulates into the caller's
        // geared array.
        for (BlockPos flywheel : found.flywheels()) {
            if (flywheelBlocks.add(flywheel)) {
                EngineDriveline.addMass(level, state(flywheel), flywheel, sums);
                members.add(flywheel);
            }
        }
        // Carriers join flywheelBlocks and members but contribute no mass here.
        flywheelBlocks.addAll(found.carriers());
        members.addAll(found.carriers());
    }

    private final class CylinderDraft {
        BlockPos pos, throwPos;
        Direction bore;
        double tdcAngle;
        /**
         * head and lobe stay null when missing or dropped; camLine, intake, exhaust and chamber
         * use -1 for none.
         */
        @Nullable BlockPos head, lobe;
        int camLine = -1;
        double lobeAngle;
        int intake = -1, exhaust = -1;
        /**
         * Bitmask of CylinderFault bits; any disabling bit excludes the draft from lobe leadership
         * in run.
         */
        int faults;
        boolean sparkPlug;
        /**
         * Bits: 1 precision cylinder, 2 precision head, 4 forged piston, 8 fine injector, plus
         * compression, make and ring bits from the block state.
         */
        int precision;
        int sense;
        double lobeLeaderTdc = Double.NaN;
        int chamber = -1;
        boolean injectorAssist, ignitionCoil;
        /**
         * Starts as the shared empty list and is swapped for a mutable one on the first added
         * effect.
         */
        List<String> effects = List.of();

        void addEffect(Block block) {
            String id = CEDataMaps.partEffect(block);
            // Blocks without a part-effect id, and ids already listed, are ignored.
            if (id == null || effects.contains(id)) return;
            if (effects.isEmpty()) effects = new ArrayList<>(2);
            effects.add(id);
        }

        EngineLayout.Cylinder build() {
            return new EngineLayout.Cylinder(pos, throwPos, bore, tdcAngle, head, lobe, camLine,
                lobeAngle, intake, exhaust, faults, sparkPlug, precision, sense, lobeLeaderTdc, chamber,
                List.copyOf(effects), injectorAssist, ignitionCoil);
        }

        /**
         * Copies every field except lobeLeaderTdc, which stays NaN; the effects list reference is
         * shared, and build copies it.
         */
        CylinderDraft copyAsChamber(int chamber) {
            CylinderDraft copy = new CylinderDraft();
            copy.pos = pos; copy.throwPos = throwPos; copy.bore = bore;
            copy.tdcAngle = tdcAngle; copy.head = head; copy.lobe = lobe;
            copy.camLine = camLine; copy.lobeAngle = lobeAngle;
            copy.intake = intake; copy.exhaust = exhaust; copy.faults = faults;
            copy.sparkPlug = sparkPlug; copy.precision = precision; copy.sense = sense; copy.chamber = chamber;
            copy.effects = effects;
            copy.injectorAssist = injectorAssist; copy.ignitionCoil = ignitionCoil;
            return copy;
        }
    }

    /**
     * The housing acts as cylinder, throw and head at once; faults and ports are read from its own
     * state and radial sides, then the draft is split into chambers.
     */
    private List<CylinderDraft> scanRotor(Direction.Axis axis, EngineLayout.Segment segment, BlockState state) {
        BlockPos position = segment.pos();
        CylinderDraft draft = new CylinderDraft();
        draft.pos = position.immutable();
        draft.throwPos = position.immutable();
        draft.head = position.immutable();
        Vector3f mark = CrankGeometry.restDirection(axis);
        // The bore is the axis direction nearest to the crank's rest direction.
        draft.bore = Direction.getNearest(mark.x, mark.y, mark.z);
        draft.sense = segment.sense();
        // The sense sign flips the TDC angle for lines that turn opposite to the base line.
        draft.tdcAngle = draft.sense * CrankGeometry.topDeadCentreAngle(axis, segment.throwAngle(), draft.bore);
        draft.sparkPlug = state.getValue(RotorHousingBlock.HAS_SPARK_PLUG);
        draft.injectorAssist = (boolean) state.getValue(RotorHousingBlock.HAS_INJECTOR)
            && level.getBlockEntity(position) instanceof RotorHousingBlockEntity housing && housing.hasAssist();
        draft.ignitionCoil = draft.sparkPlug && (boolean) state.getValue(RotorHousingBlock.HAS_COIL);
        if (state.getValue(RotorHousingBlock.FINE_INJECTOR)) draft.precision |= 8;
        draft.precision |= state.getValue(RotorHousingBlock.COMPRESSION).bits()
            | state.getValue(RotorHousingBlock.MAKE).bits();
        if (!Tuning.rotaryEngines) draft.faults |= CylinderFault.ROTARY_DISABLED.bit();
        if (!(boolean) state.getValue(RotorHousingBlock.HAS_ROTOR)) {
            draft.faults |= CylinderFault.NO_ROTOR.bit();
        }
        if (!(boolean) state.getValue(RotorHousingBlock.HAS_INJECTOR)) {
            draft.faults |= CylinderFault.NO_INJECTOR.bit();
        }
        if (!draft.sparkPlug) draft.faults |= CylinderFault.NO_PLUG.bit();
        for (Direction side : Direction.values()) {
            if (side.getAxis() == axis) continue;
            BlockPos neighbour = position.relative(side);
            PortKind kind = PortTracer.portKindFacing(state(neighbour), side);
            // The first intake and first exhaust found are kept, and later ports of the same kind
            // are ignored.
            if (kind == PortKind.INTAKE && draft.intake < 0) {
                draft.intake = tracer.portNetwork(neighbour, kind);
            } else if (kind == PortKind.EXHAUST && draft.exhaust < 0) {
                draft.exhaust = tracer.portNetwork(neighbour, kind);
            }
        }
        draft.faults |= portFaults(draft);
        List<CylinderDraft> chambers = new ArrayList<>();
        // A housing without a rotor, or with rotaries disabled, gives one chamber; otherwise three
        // copies with chamber indices 0, 1 and 2 share the same angle and faults.
        int count = CylinderFault.NO_ROTOR.in(draft.faults)
            || CylinderFault.ROTARY_DISABLED.in(draft.faults) ? 1 : 3;
        for (int i = 0; i < count; i++) chambers.add(draft.copyAsChamber(i));
        return chambers;
    }

    /**
     * Builds a piston cylinder on a seat beside segment, then checks its head, ports and cam, and
     * records each missing part as a fault bit.
     */
    private CylinderDraft scanCylinder(Direction.Axis axis, EngineLayout.Segment segment,
                                       Direction bore, BlockPos position, BlockState state) {
        members.add(position.immutable());
        CylinderDraft d = new CylinderDraft();
        d.pos = position.immutable();
        d.throwPos = segment.pos();
        d.bore = bore;
        // The TDC angle comes from CylinderSeat and is signed by the segment's sense.
        d.sense = segment.sense();
        d.tdcAngle = d.sense * CylinderSeat.topDeadCentre(axis, segment.throwAngle(), segment.pos(),
            position, state);
        if (!segment.isThrow()) d.faults |= CylinderFault.NOT_ON_THROW.bit();
        if (!(boolean) state.getValue(CylinderBlock.HAS_PISTON)) {
            d.faults |= CylinderFault.NO_PISTON.bit();
        }
        if (!(boolean) state.getValue(CylinderBlock.HAS_ROD)) {
            d.faults |= CylinderFault.NO_ROD.bit();
        }
        if (((CylinderBlock) state.getBlock()).precision()) {
            d.precision |= 1;
        }
        d.addEffect(state.getBlock());
        if (state.getValue(CylinderBlock.FORGED_PISTON)) d.precision |= 4;
        d.precision |= state.getValue(CylinderBlock.COMPRESSION).bits();
        // withRings folds the ring state into the precision bits after the other bits are set.
        d.precision = PrecisionParts.withRings(d.precision, state.getValue(CylinderBlock.RINGS));
        BlockPos headPos = position.relative(bore);
        BlockState head = state(headPos);
        // The head must face along the bore; otherwise the draft returns with NO_HEAD before the
        // port, cam and submersion checks, so none of those faults are set.
        if (!(head.getBlock() instanceof CylinderHeadBlock)
            || head.getValue(CylinderHeadBlock.FACING) != bore) {
            d.faults |= CylinderFault.NO_HEAD.bit();
            return d;
        }
        d.head = headPos.immutable();
        members.add(d.head);
        if (!(boolean) head.getValue(CylinderHeadBlock.HAS_INJECTOR)) {
            d.faults |= CylinderFault.NO_INJECTOR.bit();
        }
        d.sparkPlug = head.getValue(CylinderHeadBlock.HAS_SPARK_PLUG);
        d.injectorAssist = (boolean) head.getValue(CylinderHeadBlock.HAS_INJECTOR)
            && (boolean) head.getValue(CylinderHeadBlock.HAS_ASSIST);
        d.ignitionCoil = d.sparkPlug && (boolean) head.getValue(CylinderHeadBlock.HAS_COIL);
        if (((CylinderHeadBlock) head.getBlock()).precision()) d.precision |= 2;
        d.addEffect(head.getBlock());
        if (head.getValue(CylinderHeadBlock.FINE_INJECTOR)) d.precision |= 8;
        // Every head face except the one back toward the cylinder is searched for a cam lobe and
        // for ports.
        for (Direction side : Direction.values()) {
            if (side == bore.getOpposite()) continue;
            BlockPos neighbour = headPos.relative(side);
            BlockState neighbourState = state(neighbour);
            // A lobe counts only when its shaft runs across the side it sits on. Once a lobe is
            // found, further lobe cells fall through to the port check.
            if (d.lobe == null && neighbourState.getBlock() instanceof CamLobeBlock
                && neighbourState.getValue(BlockStateProperties.AXIS) != side.getAxis()) {
                d.lobe = neighbour.immutable();
            } else {
                PortKind kind = PortTracer.portKindFacing(neighbourState, side);
                if (kind == PortKind.INTAKE && d.intake < 0) {
                    d.intake = tracer.portNetwork(neighbour, kind);
                } else if (kind == PortKind.EXHAUST && d.exhaust < 0) {
                    d.exhaust = tracer.portNetwork(neighbour, kind);
                }
            }
        }
        // A lobe beside the cylinder block is the fallback when none touches the head.
        if (d.lobe == null) d.lobe = LobeBesideBlock.find(this::state, position, bore);
        if (d.lobe == null) {
            d.faults |= CylinderFault.NO_CAM.bit();
        } else {
            d.camLine = camLine(d.lobe);
            // A broken cam line drops both the lobe and the line index, so this cylinder never
            // leads or follows a lobe.
            if (camLines.get(d.camLine).broken()) {
                d.faults |= CylinderFault.BROKEN_CAM.bit();
                d.camLine = -1;
                d.lobe = null;
            } else if (level.getBlockEntity(d.lobe) instanceof CamshaftBlockEntity be) {
                d.lobeAngle = be.lobeAngle();
            }
        }
        d.faults |= portFaults(d);
        return d;
    }

    /**
     * Wet when any face touches a non-empty fluid state, or when SableCompat reports the position
     * wet.
     */
    private boolean wet(BlockPos position) {
        for (Direction side : Direction.values()) {
            if (!state(position.relative(side)).getFluidState().isEmpty()) return true;
        }
        return SableCompat.wetInWorld(level, position);
    }

    /**
     * Faults from submersion and from the cylinder's intake and exhaust port networks.
     */
    private int portFaults(CylinderDraft d) {
        int faults = 0;
        // Submersion of either the cylinder or its head marks the whole cylinder.
        if (wet(d.pos) || (d.head != null && wet(d.head))) {
            faults |= CylinderFault.SUBMERGED.bit();
        }
        if (d.intake < 0) {
            faults |= CylinderFault.NO_INTAKE.bit();
        } else if (ports.get(d.intake).openings() == 0) {
            faults |= (ports.get(d.intake).flooded() > 0
                ? CylinderFault.INTAKE_FLOODED : CylinderFault.INTAKE_BLOCKED).bit();
        }
        if (d.exhaust < 0) {
            faults |= CylinderFault.NO_EXHAUST.bit();
        } else if (ports.get(d.exhaust).openings() == 0) {
            faults |= (ports.get(d.exhaust).flooded() > 0
                ? CylinderFault.EXHAUST_FLOODED : CylinderFault.EXHAUST_BLOCKED).bit();
        }
        return faults;
    }

    /**
     * Returns the lobe's cam line index, tracing and caching the whole line on first use so every
     * lobe on it maps to the same index.
     */
    private int camLine(BlockPos lobePos) {
        Integer known = camIndex.get(lobePos);
        if (known != null) return known;
        Direction.Axis axis = state(lobePos).getValue(BlockStateProperties.AXIS);
        Direction back = Direction.fromAxisAndDirection(axis, Direction.AxisDirection.NEGATIVE);
        BlockPos start = lobePos;
        // Cam lines share the crank segment cap for both the backward and forward steps.
        int max = CEConfig.MAX_CRANK_SEGMENTS.get();
        for (int i = 0; i < max && isCam(state(start.relative(back)), axis); i++) {
            start = start.relative(back);
        }
        List<BlockPos> segments = new ArrayList<>();
        BlockPos c = start;
        while (segments.size() < max && isCam(state(c), axis)) {
            segments.add(c.immutable());
            c = c.relative(back.getOpposite());
        }
        Direction forward = back.getOpposite();
        // A line is broken when plain shafts from either end lead to another cam on the same axis.
        boolean broken = shaftBeyond(start.relative(back), back, axis)
            || shaftBeyond(segments.getLast().relative(forward), forward, axis);
        int index = camLines.size();
        camLines.add(new EngineLayout.CamLine(axis, List.copyOf(segments), broken));
        for (BlockPos pos : segments) {
            camIndex.put(pos, index);
            members.add(pos);
        }
        return index;
    }

    static boolean isCam(BlockState state, Direction.Axis axis) {
        return state.getBlock() instanceof CamshaftBlock && state.getValue(BlockStateProperties.AXIS) == axis;
    }

    /**
     * Walks plain same-axis shafts from start for at most MAX_SHAFT_WALK cells. For example cam,
     * shaft, shaft, cam returns true at the third step; any other block ends the walk with false.
     */
    private boolean shaftBeyond(BlockPos start, Direction direction, Direction.Axis axis) {
        BlockPos c = start;
        for (int i = 0; i < MAX_SHAFT_WALK; i++) {
            BlockState state = state(c);
            // A cam at the first cell doesn't count, so only a cam separated from the line by at
            // least one shaft marks it broken.
            if (i > 0 && isCam(state, axis)) return true;
            if (!state.hasProperty(BlockStateProperties.AXIS)
                || state.getValue(BlockStateProperties.AXIS) != axis
                || !AllBlocks.SHAFT.has(state)) return false;
            c = c.relative(direction);
        }
        return false;
    }
}
