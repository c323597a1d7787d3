/*
 * Immutable snapshot of one assembled engine: crank segments, cylinders, port networks, cam lines
 * and attached parts, plus the position sets used to look members up. portCells maps block
 * positions to indexes into ports, which networkAt resolves for a cell or its neighbours. The
 * shorter PortNetwork constructors fill trailing fields with defaults, and its methods turn
 * openings, outlets, heads and bore into a flow figure.
 */
package com.ixtano.engine.topology;

import com.ixtano.content.airflow.PortKind;
import com.ixtano.engine.sim.CrankType;
import com.ixtano.engine.sim.IntakeAir;
import com.ixtano.engine.sim.PipeBore;
import com.ixtano.engine.sim.PortFlow;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

/**
 * Record equality over every component decides whether a rescanned engine counts as changed, so a
 * difference in any component, even a single double, makes EngineTopology re-index it.
 */
public record EngineLayout(
        BlockPos primary,
        Direction.Axis axis,
        List<Segment> segments,
        List<Cylinder> cylinders,
        List<PortNetwork> ports,
        List<CamLine> camLines,
        List<BlockPos> starters,
        List<BlockPos> batteries,
        List<BlockPos> alternators,
        List<BlockPos> sumps,
        List<BlockPos> radiators,
        List<BlockPos> governors,
        List<BlockPos> heads,
        List<Turbo> turbos,
        List<Inline> superchargers,
        List<Inline> intercoolers,
        List<Inline> vaporisers,
        double flywheelInertia,
        double isolatedInertia,
        double isolatedResonanceFactor,
        int lines,
        Set<BlockPos> members,
        Map<BlockPos, Integer> portCells,
        boolean incomplete,
        boolean broken
) {
    /**
     * Returns the index into ports of a network of the given kind at pos or, failing that, at one
     * of its six face neighbours; -1 for a null pos or no match.
     */
    public int networkAt(@Nullable BlockPos pos, PortKind kind) {
        if (pos == null) return -1;

        var here = portCells.get(pos);
        // The cell itself wins over its neighbours.
        if (here != null && ports.get(here).kind() == kind) return here;

        // Neighbours are tried in Direction.values() order, so with two matching neighbours the
        // first in that order is returned.
        for (var side : Direction.values()) {
            var next = portCells.get(pos.relative(side));
            if (next != null && ports.get(next).kind() == kind) return next;
        }
        return -1;
    }

    public record Turbo(BlockPos pos, int intake, int exhaust, boolean intakeParallel, boolean exhaustParallel) {
    }

    public record Inline(BlockPos pos, int intake, boolean parallel) {
    }

    /**
     * EngineGearing splits the segment list into runs wherever consecutive entries are not
     * adjacent, so the order of this list matters.
     */
    public record Segment(BlockPos pos, boolean isThrow, double throwAngle, int sense, CrankType type) {
    }

    public record Cylinder(
            BlockPos pos, BlockPos throwPos, Direction bore, double tdcAngle,
            @Nullable BlockPos head, @Nullable BlockPos lobe, int camLine, double lobeAngle,
            int intake, int exhaust, int faults, boolean sparkPlug, int precision,
            int sense, double lobeLeaderTdc, int chamber,
            List<String> effects, boolean injectorAssist, boolean ignitionCoil
    ) {
        /** A cylinder with no effects, no injector assist and no ignition coil. */
        public Cylinder(BlockPos pos, BlockPos throwPos, Direction bore, double tdcAngle,
                        @Nullable BlockPos head, @Nullable BlockPos lobe, int camLine,
                        double lobeAngle, int intake, int exhaust, int faults,
                        boolean sparkPlug, int precision, int sense,
                        double lobeLeaderTdc, int chamber) {
            this(pos, throwPos, bore, tdcAngle, head, lobe, camLine,
                    lobeAngle, intake, exhaust, faults, sparkPlug, precision, sense, lobeLeaderTdc, chamber,
                    List.of(), false, false);
        }

        /**
         * A chamber of zero or above makes the cylinder rotary; any negative value means it is
         * not.
         */
        public boolean rotary() {
            return chamber >= 0;
        }

        public @Nullable BlockPos head() {
            return head;
        }

        public @Nullable BlockPos lobe() {
            return lobe;
        }
    }

    /**
     * One network of a single port kind, with counts of openings, flooded cells and heads, and the
     * positions of its parts; parallel holds parts that count as bypassed.
     */
    public record PortNetwork(PortKind kind, int openings, int flooded, int heads,
                              List<BlockPos> outlets, List<BlockPos> throttles, List<BlockPos> sensors,
                              List<BlockPos> turbos, List<BlockPos> superchargers, List<BlockPos> intercoolers,
                              Set<BlockPos> parallel, List<BlockPos> mufflers, List<BlockPos> traps, int run,
                              List<BlockPos> airFilters, List<BlockPos> exhaustBrakes, List<BlockPos> vaporisers,
                              PipeBore bore, List<BlockPos> pipes) {
        /**
         * Each shorter constructor supplies one more trailing default and chains to the next
         * longer one: empty lists for the later part lists and pipes, and PipeBore.THIN for bore.
         */
        public PortNetwork(PortKind kind, int openings, int flooded, int heads,
                           List<BlockPos> outlets, List<BlockPos> throttles, List<BlockPos> sensors,
                           List<BlockPos> turbos, List<BlockPos> superchargers, List<BlockPos> intercoolers,
                           Set<BlockPos> parallel, List<BlockPos> mufflers, List<BlockPos> traps, int run,
                           List<BlockPos> airFilters, List<BlockPos> exhaustBrakes, List<BlockPos> vaporisers) {
            this(kind, openings, flooded, heads, outlets, throttles, sensors, turbos, superchargers, intercoolers,
                    parallel, mufflers, traps, run, airFilters, exhaustBrakes, vaporisers, PipeBore.THIN, List.of());
        }

        public PortNetwork(PortKind kind, int openings, int flooded, int heads,
                           List<BlockPos> outlets, List<BlockPos> throttles, List<BlockPos> sensors,
                           List<BlockPos> turbos, List<BlockPos> superchargers, List<BlockPos> intercoolers,
                           Set<BlockPos> parallel, List<BlockPos> mufflers, List<BlockPos> traps, int run,
                           List<BlockPos> airFilters, List<BlockPos> exhaustBrakes) {
            this(kind, openings, flooded, heads, outlets, throttles, sensors, turbos, superchargers, intercoolers,
                    parallel, mufflers, traps, run, airFilters, exhaustBrakes, List.of());
        }

        public PortNetwork(PortKind kind, int openings, int flooded, int heads,
                           List<BlockPos> outlets, List<BlockPos> throttles, List<BlockPos> sensors,
                           List<BlockPos> turbos, List<BlockPos> superchargers, List<BlockPos> intercoolers,
                           Set<BlockPos> parallel, List<BlockPos> mufflers, List<BlockPos> traps, int run,
                           List<BlockPos> airFilters) {
            this(kind, openings, flooded, heads, outlets, throttles, sensors, turbos, superchargers, intercoolers,
                    parallel, mufflers, traps, run, airFilters, List.of());
        }

        public PortNetwork(PortKind kind, int openings, int flooded, int heads,
                           List<BlockPos> outlets, List<BlockPos> throttles, List<BlockPos> sensors,
                           List<BlockPos> turbos, List<BlockPos> superchargers, List<BlockPos> intercoolers,
                           Set<BlockPos> parallel, List<BlockPos> mufflers, List<BlockPos> traps, int run) {
            this(kind, openings, flooded, heads, outlets, throttles, sensors, turbos, superchargers, intercoolers,
                    parallel, mufflers, traps, run, List.of());
        }

        public PortNetwork(PortKind kind, int openings, int flooded, int heads,
                           List<BlockPos> outlets, List<BlockPos> throttles, List<BlockPos> sensors,
                           List<BlockPos> turbos, List<BlockPos> superchargers, List<BlockPos> intercoolers,
                           Set<BlockPos> parallel, List<BlockPos> mufflers, List<BlockPos> traps) {
            // run defaults to the outlet count but never below 1, so a network with no outlets
            // gets 1.
            this(kind, openings, flooded, heads, outlets, throttles, sensors, turbos, superchargers, intercoolers,
                    parallel, mufflers, traps, Math.max(1, outlets.size()));
        }

        /**
         * NONE with no filters, BYPASSED when every filter sits in the parallel set, INLINE when
         * at least one does not.
         */
        public IntakeAir.Filter filtering() {
            if (airFilters.isEmpty()) return IntakeAir.Filter.NONE;
            return parallel.containsAll(airFilters) ? IntakeAir.Filter.BYPASSED : IntakeAir.Filter.INLINE;
        }

        /**
         * The flow factor scaled by the bore's capacity; zero whenever flowFactor is zero.
         */
        public double breathing() {
            return flowFactor() * bore.capacity();
        }

        public double flowFactor() {
            // With no openings or no heads the network does not flow, and PortFlow is not called.
            if (openings == 0 || heads == 0) return 0;
            // The crowded count is passed to PortFlow.effective with the openings and outlet
            // total, and the result is then combined with the head count.
            return PortFlow.factor(PortFlow.effective(openings, outlets.size(), crowdedOutlets()), heads);
        }

        /**
         * Counts outlets that have at least one other outlet in the surrounding 3×3×3 cube,
         * diagonals included; outlets at (0,0,0), (1,1,0) and (5,0,0) give 2. Only indexes are
         * compared, so two entries at the same position count each other. The cost grows with the
         * square of the outlet count.
         */
        public int crowdedOutlets() {
            int crowded = 0;
            for (int i = 0; i < outlets.size(); i++) {
                var a = outlets.get(i);
                for (int j = 0; j < outlets.size(); j++) {
                    var b = outlets.get(j);
                    if (i != j && Math.abs(a.getX() - b.getX()) <= 1 && Math.abs(a.getY() - b.getY()) <= 1
                            && Math.abs(a.getZ() - b.getZ()) <= 1) {
                        crowded++;
                        // Stopping at the first close neighbour counts each outlet at most once.
                        break;
                    }
                }
            }
            return crowded;
        }
    }

    /**
     * EngineGearing links each cam line to the crank train through its segments list.
     */
    public record CamLine(Direction.Axis axis, List<BlockPos> segments, boolean broken) {
    }
}
